/*
 * Mutable holder for a task's approval-idea strings, built either with all four values at once or
 * empty and filled through setters.
 */
package com.fenrivan.workflow.pvm.internal.task;

public class WFApproveIdea implements IWFApproveIdea {
	private String values;
	private String descriptions;
	/**
	 * TaskDefinitionImpl.getDefaultApproveIdea reads this as comma-separated value:description
	 * pairs, and only from the first idea in its list.
	 */
	private String full;
	private String condition;

	public WFApproveIdea() {
	}

	public WFApproveIdea(String values, String descriptions, String full,
			String condition) {
		this.values = values;
		this.descriptions = descriptions;
		this.full = full;
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}

	public String getDescriptions() {
		return descriptions;
	}

	public String getFull() {
		return full;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public void setDescriptions(String descriptions) {
		this.descriptions = descriptions;
	}

	public void setFull(String full) {
		this.full = full;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
