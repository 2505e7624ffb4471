/*
 * Sets a task's state to the value from newState, suspended here.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;

/**
 * 挂起任务: 挂起的任务不能办理
 */
public class SuspendTaskCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	protected String taskId;

	public SuspendTaskCmd(String taskId) {
		this.taskId = taskId;
	}

	public Void execute(Environment environment) {
		getTask(environment, taskId).setState(newState());
		return null;
	}

	/**
	 * Hook for subclasses; ResumeTaskCmd returns the open state instead.
	 */
	protected String newState() {
		return Task.STATE_SUSPENDED;
	}
}
