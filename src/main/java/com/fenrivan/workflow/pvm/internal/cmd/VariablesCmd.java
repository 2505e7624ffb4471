/*
 * Base for commands that carry a map of process variables, which subclasses read through the
 * protected field or the getter.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import java.util.Map;

/**
 * 带流程变量的命令
 */
public abstract class VariablesCmd<T> extends AbstractCommand<T> {

	private static final long serialVersionUID = 1L;

	protected Map<String, ?> variables;

	public void setVariables(Map<String, ?> variables) {
		this.variables = variables;
	}

	public Map<String, ?> getVariables() {
		return variables;
	}
}
