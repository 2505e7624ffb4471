/*
 * Holds the execution whose expression is being evaluated; EnvironmentImpl stores contexts by
 * name, so with the fixed name execution only one is registered at a time.
 */
package com.fenrivan.workflow.pvm.internal.env;

import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

/**
 * 环境中名为"execution"的上下文: 当前正在计算表达式的执行
 */
public class ExecutionContext {

	public static final String NAME = "execution";

	private ExecutionImpl execution;

	public ExecutionContext(ExecutionImpl execution) {
		this.execution = execution;
	}

	public String getName() {
		return NAME;
	}

	public ExecutionImpl getExecution() {
		return execution;
	}
}
