/*
 * Read-only service description made of a name, a description text and a URL.
 */
package com.fenrivan.workflow.pvm.internal.task;

public interface IService {
	String getName();
	
	String getDescription();

	String getUrl();
}
