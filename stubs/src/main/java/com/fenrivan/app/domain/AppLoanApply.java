/*
 * Stand-in for the host application's business object com.fenrivan.app.domain.AppLoanApply, which
 * cannot be had: a loan application that a task carries as a process object.
 */
package com.fenrivan.app.domain;

import java.io.Serializable;

public class AppLoanApply implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
