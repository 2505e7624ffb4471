/*
 * Adds one participation of a user or a group, of the given type, to an existing task loaded
 * through getTask.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.ParticipationImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 给任务加一个参与的用户或组; 组在任务所在的机构下参与
 */
public class AddParticipationCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	protected String taskId;
	/**
	 * Stored but not used by execute.
	 */
	protected String swimlaneId;
	protected String userId;
	protected String groupId;
	protected String type;

	public AddParticipationCmd(String taskId, String swimlaneId, String userId, String groupId, String type) {
		this.taskId = taskId;
		this.swimlaneId = swimlaneId;
		this.userId = userId;
		this.groupId = groupId;
		this.type = type;
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		// Only a group participation carries the task's branch id; a user participation gets null.
		// Example: groupId "g1" on a task in branch "b2" records (g1, b2), while userId "u1" alone
		// records (u1, null).
		task.addParticipation(new ParticipationImpl(task, userId, groupId, groupId == null ? null : task.getBranchId(), type));
		return null;
	}
}
