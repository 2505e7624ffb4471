/*
 * Read-only approval idea; ApproveIdeaImpl keys these by getName.
 */
package com.fenrivan.workflow.pvm.internal.task;

/**
 * 审批信息接口
 */
public interface IApproveIdea {
	String getName();

	String getValue();

	String getDescription();
}
