/*
 * An immutable name and description pair for a process variable, fixed in the constructor and
 * exposed only through getters.
 */
package com.fenrivan.workflow.pvm.internal.model;

import java.io.Serializable;

/**
 * 流程定义声明的、启动时必须给出的流程变量
 */
public class VariableDefinitionImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String description;

	public VariableDefinitionImpl(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
