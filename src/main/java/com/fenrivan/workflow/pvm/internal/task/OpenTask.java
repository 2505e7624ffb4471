/*
 * Task that is also Assignable and exposes its execution, sub-task creation with or without an
 * assignee, a signalling flag and deletion with a reason.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.api.model.OpenExecution;
import com.fenrivan.workflow.api.task.Assignable;
import com.fenrivan.workflow.api.task.Task;

public interface OpenTask extends Task, Assignable {

	// execution 相关信息
	OpenExecution getExecution();

	OpenTask createSubTask();

	/**
	 * 创建子任务
	 * 
	 * @param assignee
	 */
	OpenTask createSubTask(String assignee);

	boolean isSignalling();

	void setSignalling(boolean signalling);

	/**
	 * Delete a task instance.
	 */
	void delete(String deleteReason);

}
