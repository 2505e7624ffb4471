/*
 * A value for one participant of a task. The constructor takes the owning TaskImpl, a user id or a
 * group id with its branch, and a type; TaskImpl passes Participation.CANDIDATE or
 * Participation.OWNER as that type. After construction only getters follow.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.api.task.Participation;

import java.io.Serializable;

/**
 * 任务的参与者: 一个用户或一个(机构下的)组, 及参与的方式
 */
public class ParticipationImpl implements Participation, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets dbid, so getId gives "0" until an id is assigned from outside.
	 */
	private long dbid;
	/**
	 * Holds the owning task itself, so the task and its participations refer to each other. The
	 * class overrides neither equals nor hashCode, so two participations with the same values are
	 * still distinct set members.
	 */
	private TaskImpl task;
	private String userId;
	private String groupId;
	private String branchId;
	private String type;

	public ParticipationImpl() {
	}

	public ParticipationImpl(TaskImpl task, String userId, String groupId, String branchId, String type) {
		this.task = task;
		this.userId = userId;
		this.groupId = groupId;
		this.branchId = branchId;
		this.type = type;
	}

	public String getId() {
		return String.valueOf(dbid);
	}

	public TaskImpl getTask() {
		return task;
	}

	public String getUserId() {
		return userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getBranchId() {
		return branchId;
	}

	public String getType() {
		return type;
	}
}
