/*
 * Base class for engine commands: showParameter is a no-op hook for logging a command's
 * parameters, and getTask loads the task a command works on from the DbSession of the given
 * environment.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 命令的基类: 命令可把自己的参数写进调试日志
 */
public abstract class AbstractCommand<T> implements Command<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Does nothing here; a command overrides it to log its own arguments.
	 */
	public void showParameter() {
	}

	/** 按编号取待办任务, 没有时抛出异常 */
	protected TaskImpl getTask(Environment environment, String taskId) {
		// A null or empty id fails with a message key before any database access.
		if (taskId == null || taskId.length() == 0) {
			throw new WorkflowException("com.fenrivan.workflow.taskid.empty");
		}
		// Task ids are numeric; a non-numeric id throws NumberFormatException rather than
		// WorkflowException.
		TaskImpl task = environment.get(DbSession.class).get(TaskImpl.class, Long.parseLong(taskId));
		if (task == null) {
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}
		return task;
	}
}
