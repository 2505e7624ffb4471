/*
 * Reuses the suspend command but sets the task back to the open state.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.task.Task;

/**
 * 恢复挂起的任务
 */
public class ResumeTaskCmd extends SuspendTaskCmd {

	private static final long serialVersionUID = 1L;

	public ResumeTaskCmd(String taskId) {
		super(taskId);
	}

	protected String newState() {
		return Task.STATE_OPEN;
	}
}
