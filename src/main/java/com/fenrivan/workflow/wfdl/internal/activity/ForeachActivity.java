/*
 * Turns the value of the collection expression into a sequence of elements, makes the current
 * execution a concurrent root, and creates one child per element, each holding its element in a
 * variable. Every child is created before any of them moves.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 循环节点: 集合表达式的每个元素各由一个并发子执行走缺省连线, 元素放在名为 var 的变量里
 */
public class ForeachActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	private String variableName;
	private Expression collection;

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		Object value = collection.evaluate(execution);
		Collection<?> elements;
		// A Collection is used as it is, and an object array is wrapped as a fixed list view.
		if (value instanceof Collection) {
			elements = (Collection<?>) value;
		} else if (value instanceof Object[]) {
			elements = Arrays.asList((Object[]) value);
		} else {
			// Any other value is split on commas and whitespace. Example: "a, b c" gives three
			// elements. A null value gives the single element "null", and a leading separator
			// gives an empty first element.
			elements = Arrays.asList(String.valueOf(value).split("[,\\s]+"));
		}
		execution.setState(Execution.STATE_INACTIVE_CONCURRENT_ROOT);
		List<ExecutionImpl> children = new ArrayList<ExecutionImpl>();
		// Creating every child before moving any means each child starts while all its siblings
		// already exist. An empty collection creates no children, and the parent is left inactive.
		for (Object element : elements) {
			ExecutionImpl child = execution.createExecution();
			child.createVariable(variableName, element);
			children.add(child);
		}
		for (ExecutionImpl child : children) {
			child.takeDefaultTransition();
		}
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public void setCollection(Expression collection) {
		this.collection = collection;
	}
}
