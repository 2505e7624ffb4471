/*
 * Read-only form; its desc keys the form registries and, with its url, feeds
 * TaskDefinitionImpl.getFormsValue.
 */
package com.fenrivan.workflow.pvm.internal.task;

public interface IForm {
	String getDesc();

	String getUrl();
	
	String getApptype();
}
