/*
 * Wraps one expression and turns its value, computed against an execution, into a yes or no
 * answer.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.pvm.internal.el.Expression;

import java.io.Serializable;

/**
 * 连线或决策上的条件, 表达式的结果为真时成立
 */
public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	protected Expression expression;

	public Condition(Expression expression) {
		this.expression = expression;
	}

	public Expression getExpression() {
		return expression;
	}

	public boolean evaluate(ExecutionImpl execution) {
		Object result = expression.evaluate(execution);
		// Only Boolean.TRUE or the exact string "true" count as true, so "TRUE", 1 or null all
		// give false.
		return Boolean.TRUE.equals(result) || "true".equals(result);
	}
}
