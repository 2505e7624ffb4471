/*
 * Task definition that adds a strategy type string and a strategy value Expression, the same pair
 * SignTaskDefinitionImpl has, without that class's other settings or its fixed getSkipWhileSame.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.pvm.internal.el.Expression;

public class CustomTaskDefinitionImpl extends TaskDefinitionImpl {

	private static final long serialVersionUID = 1L;
	
	protected String strategyType;
	protected Expression strategyValue;

	public String getStrategyType() {
		return strategyType;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	public Expression getStrategyValue() {
		return strategyValue;
	}

	public void setStrategyValue(Expression strategyValue) {
		this.strategyValue = strategyValue;
	}
	
}
