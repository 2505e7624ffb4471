/*
 * Read-only view of an extension service: an id, used as the registry key, and an implementation
 * class name.
 */
package com.fenrivan.workflow.pvm.internal.sys;

public interface IExtendService {
	String getId();
	String getImplClass();
}
