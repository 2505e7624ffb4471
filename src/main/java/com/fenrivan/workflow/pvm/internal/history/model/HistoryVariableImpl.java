/*
 * History of one variable on a process instance, keyed by instance id and name, with the value
 * kept as text.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import java.io.Serializable;

/**
 * 流程实例上设过的一个变量的历史
 */
public class HistoryVariableImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String processInstanceId;
	private String variableName;
	private String value;

	public HistoryVariableImpl() {
	}

	public HistoryVariableImpl(String processInstanceId, String variableName, Object value) {
		this.processInstanceId = processInstanceId;
		this.variableName = variableName;
		// The value goes through String.valueOf, so its type is lost: the Integer 42 is stored as
		// "42", and null stays null rather than the text "null".
		this.value = value == null ? null : String.valueOf(value);
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getVariableName() {
		return variableName;
	}

	public String getValue() {
		return value;
	}
}
