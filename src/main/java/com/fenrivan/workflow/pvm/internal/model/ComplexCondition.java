/*
 * Adds to the base condition's boolean test a fixed result string, which callers read with
 * getResult after evaluate returns true.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.pvm.internal.el.Expression;

/**
 * 成立时选中一条连线的条件; result 为连线名称
 */
public class ComplexCondition extends Condition {

	private static final long serialVersionUID = 1L;

	private String result;

	public ComplexCondition(Expression expression, String result) {
		super(expression);
		this.result = result;
	}

	public String getResult() {
		return result;
	}
}
