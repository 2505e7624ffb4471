/*
 * Read-only link from a proxy record, referenced by its Long id, to one process key.
 */
package com.fenrivan.workflow.pvm.internal.task;

import java.io.Serializable;

public interface IWFProxyProcess extends Serializable{
	public String getId();

	public Long getProxyId();

	public String getProcessKey();
}
