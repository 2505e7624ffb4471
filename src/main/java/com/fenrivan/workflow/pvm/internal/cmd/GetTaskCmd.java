/*
 * Looks up an open task by numeric id.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 按编号取待办任务, 没有时为null
 */
public class GetTaskCmd extends AbstractCommand<Task> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetTaskCmd(String taskId) {
		this.taskId = taskId;
	}

	public Task execute(Environment environment) {
		// Returns whatever the db session gives for that dbid, with no existence check here; a
		// non-numeric id throws NumberFormatException.
		return environment.get(DbSession.class).get(TaskImpl.class, Long.parseLong(taskId));
	}
}
