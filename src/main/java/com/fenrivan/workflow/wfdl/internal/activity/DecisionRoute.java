/*
 * Holds the mutable, ordered list of conditions for a decision node. The list is filled in place
 * through the getter and is never replaced.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.pvm.internal.model.Condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 决策节点的路由: 依次判断的条件, 第一个成立的条件选中它所指的连线
 */
public class DecisionRoute implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An ArrayList keeps insertion order, and that order is the order in which the conditions are
	 * tried.
	 */
	private List<Condition> conditions = new ArrayList<Condition>();

	public List<Condition> getConditions() {
		return conditions;
	}
}
