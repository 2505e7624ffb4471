/*
 * Mutable bean for an extension service's id and implementation class name;
 * ExtendServiceImpl.addService keys on the id, so set it before registering.
 */
package com.fenrivan.workflow.pvm.internal.sys;

public class ExtendService implements IExtendService {

	private String id;
	private String implClass;

	public void setId(String id) {
		this.id = id;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String getId() {
		return id;
	}

	public String getImplClass() {
		return implClass;
	}

}
