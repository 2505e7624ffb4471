/*
 * Read-only approval-idea strings; TaskDefinitionImpl parses only getFull, and only from the first
 * entry.
 */
package com.fenrivan.workflow.pvm.internal.task;

public interface IWFApproveIdea {
	public String getValues();

	public String getDescriptions();
	
	public String getFull();
	
	public String getCondition();
}
