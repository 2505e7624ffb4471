package com.fenrivan.workflow.api.identity;

/**
 * 
 *         用户接口
 */
public interface User {
	/**
	 * 获得用户的 ID
	 */
	String getId();

	/**
	 * 获得用户的名称
	 */
	String getName();

	/**
	 * 获得用户的邮箱地址
	 */
	String getEmail();
}
