/*
 * A mutable bean of three strings with no behaviour. Name, value and description are given either
 * together through the constructor or one at a time through the setters, and none of them is
 * checked.
 */
package com.fenrivan.workflow.pvm.internal.task;

/**
 * 一条审批意见: 名称、取值、描述
 */
public class ApproveIdea implements IApproveIdea {
	private String name;
	private String value;
	private String description;

	/**
	 * Leaves name, value and description null.
	 */
	public ApproveIdea() {
	}

	public ApproveIdea(String name, String value, String description) {
		this.name = name;
		this.value = value;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
