/*
 * Reassigns a task to a user and records the handover as a TaskTake history event.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskTake;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 把任务转派给一个用户
 */
public class AssignTaskCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String userId;

	public AssignTaskCmd(String taskId, String userId) {
		this.taskId = taskId;
		this.userId = userId;
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		// The user's display name is looked up so the task and the history event both carry it.
		User user = environment.get(IdentitySession.class).findUserById(userId);
		// An unknown user id still assigns the task, only with a null name.
		String userName = user == null ? null : user.getName();
		task.setAssignee(userId, userName, false);
		// Fired after setAssignee so the event is built from the task with its new assignee in
		// place.
		HistoryEvent.fire(new TaskTake(task, userId, userName));
		return null;
	}
}
