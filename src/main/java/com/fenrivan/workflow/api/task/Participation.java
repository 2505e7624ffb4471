/*
 * Read-only participation record with a user id, group id, branch id and a type; the constants
 * name the participation types.
 */
package com.fenrivan.workflow.api.task;

/**
 * 
 *         参与接口
 */
public interface Participation {
	String CANDIDATE = "candidate";
	String OWNER = "owner";
	String CLIENT = "client";
	String VIEWER = "viewer";
	// 替换分配人员
	String REPLACED_ASSIGNEE ="replaced-assignee";

	String getId();

	String getUserId();

	String getGroupId();

	String getType();

	String getBranchId();
}
