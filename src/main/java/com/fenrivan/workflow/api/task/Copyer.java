package com.fenrivan.workflow.api.task;

/**
 * 
 *         抄送人员接口
 */
public interface Copyer {
	/**
	 * 获得抄送人员的 ID
	 */
	String getId();

	/**
	 * 获得用户的 ID
	 */
	String getUserId();

	/**
	 * 获得组的 ID
	 */
	String getGroupId();

	/**
	 * 获得机构代码
	 */
	String getBranchId();
}
