package com.fenrivan.workflow.api.task;

import com.fenrivan.workflow.api.model.OpenExecution;

import java.io.Serializable;

/**
 * 
 *         分配处理者
 */
public interface AssignmentHandler extends Serializable {
	/**
	 * 分派
	 */
	void assign(Assignable assignable, OpenExecution openExecution) throws Exception;
}
