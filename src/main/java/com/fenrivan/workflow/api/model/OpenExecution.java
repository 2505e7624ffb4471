/*
 * An execution whose variables can be read and written and whose current activity is visible;
 * getParent narrows the parent type.
 */
package com.fenrivan.workflow.api.model;

import com.fenrivan.workflow.api.Execution;

import java.util.Map;
import java.util.Set;

/**
 * 可读写变量、可见当前节点的执行
 */
public interface OpenExecution extends Execution {

	Activity getActivity();

	OpenExecution getParent();

	Object getVariable(String key);

	void setVariable(String key, Object value);

	void setVariables(Map<String, ?> variables);

	boolean hasVariable(String key);

	Set<String> getVariableKeys();

	Map<String, Object> getVariables();
}
