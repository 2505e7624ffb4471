/*
 * Holds the name, description and owning process definition that subclasses share, as plain
 * mutable fields. Nothing here validates or links them, so callers set each one directly.
 */
package com.fenrivan.workflow.pvm.internal.model;

import java.io.Serializable;

/**
 * 流程定义与节点的共同部分: 名称、描述、所属流程定义
 */
public abstract class ScopeElementImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String name;
	protected String description;
	/**
	 * Set only through the setter. No back-reference is added to the process definition here.
	 */
	protected ProcessDefinitionImpl processDefinition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ProcessDefinitionImpl getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinitionImpl processDefinition) {
		this.processDefinition = processDefinition;
	}
}
