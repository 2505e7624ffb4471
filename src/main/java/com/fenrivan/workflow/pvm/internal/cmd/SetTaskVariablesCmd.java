/*
 * Sets the variables gathered in VariablesCmd on one task.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;

/**
 * 设置任务上的变量
 */
public class SetTaskVariablesCmd extends VariablesCmd<Void> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public SetTaskVariablesCmd(String taskId) {
		this.taskId = taskId;
	}

	public Void execute(Environment environment) {
		getTask(environment, taskId).setVariables(variables);
		return null;
	}
}
