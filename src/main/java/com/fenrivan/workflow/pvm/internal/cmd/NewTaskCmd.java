/*
 * Creates a task object that is not yet saved: a plain new task, or a subtask of the given task.
 * Saving is left to a later command such as SaveTaskCmd.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 新建一个(尚未保存的)任务; 给了上级任务时作为它的子任务
 */
public class NewTaskCmd extends AbstractCommand<Task> {

	private static final long serialVersionUID = 1L;

	private String parentTaskId;

	public NewTaskCmd(String parentTaskId) {
		this.parentTaskId = parentTaskId;
	}

	public Task execute(Environment environment) {
		// Only the subtask case reads the database, to load the parent task.
		return parentTaskId == null ? new TaskImpl() : getTask(environment, parentTaskId).createSubTask();
	}
}
