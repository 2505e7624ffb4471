/*
 * Mutable bean tying a proxy record to one process key, holding both the numeric proxyId and an
 * optional WFProxy object.
 */
package com.fenrivan.workflow.pvm.internal.task;

import java.io.Serializable;

public class WFProxyProcess implements Serializable, IWFProxyProcess {
	private static final long serialVersionUID = 1L;

	protected String id;
	protected Long proxyId;
	protected String processKey;
	
	/**
	 * Set separately from proxyId, so nothing here keeps the two consistent; IWFProxyProcess does
	 * not expose it.
	 */
	protected WFProxy wfProxy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Long getProxyId() {
		return proxyId;
	}

	public void setProxyId(Long proxyId) {
		this.proxyId = proxyId;
	}

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public WFProxy getWfProxy() {
		return wfProxy;
	}

	public void setWfProxy(WFProxy wfProxy) {
		this.wfProxy = wfProxy;
	}

}
