package com.fenrivan.workflow.api.task;

/**
 * 
 *         可分配接口
 */
public interface Assignable {
	/**
	 * 设置分配人员
	 */
	void setAssignee(String assignee);

	/**
	 * 设置分配人员姓名
	 */
	void setAssigneeName(String assigneeName);

	/**
	 * 获取分配人员姓名
	 */
	String getAssigneeName();

	/**
	 * 添加候选用户
	 */
	void addCandidateUser(String userId);

	/**
	 * 添加候选组
	 */
	void addCandidateGroup(String groupId);

	/**
	 * 添加候选组
	 */
	void addCandidateGroup(String groupId, String type);
}
