/*
 * Unchecked exception of the workflow engine, so commands and configuration reading can throw it
 * without declaring it; the constructors mirror RuntimeException's.
 */
package com.fenrivan.workflow.api;

/**
 * 工作流引擎的运行时异常
 */
public class WorkflowException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WorkflowException() {
	}

	public WorkflowException(String message) {
		super(message);
	}

	public WorkflowException(String message, Throwable cause) {
		super(message, cause);
	}

	public WorkflowException(Throwable cause) {
		super(cause);
	}
}
