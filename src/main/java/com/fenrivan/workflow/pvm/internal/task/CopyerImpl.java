/*
 * A value for one copy recipient of a task. The constructor fills the task number and the user,
 * group and branch ids, and after that the class offers only getters, so none of these can be
 * changed through the class's own methods.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.api.task.Copyer;

import java.io.Serializable;

/**
 * 任务的抄送人: 一个用户, 或某机构下的一个组; task 为历史任务的编号
 */
public class CopyerImpl implements Copyer, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class sets dbid, so getId returns "0" for a copyer built with either
	 * constructor.
	 */
	private long dbid;
	/**
	 * The task is kept as a number rather than a TaskImpl reference, and it has no getter.
	 */
	private long task;
	private String userId;
	private String groupId;
	private String branchId;

	public CopyerImpl() {
	}

	public CopyerImpl(long task, String userId, String groupId, String branchId) {
		this.task = task;
		this.userId = userId;
		this.groupId = groupId;
		this.branchId = branchId;
	}

	public String getId() {
		return String.valueOf(dbid);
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
}
