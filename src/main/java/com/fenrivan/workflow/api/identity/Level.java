package com.fenrivan.workflow.api.identity;

/**
 * 岗位级别
 */
public interface Level {
	/**
	 * 获得岗位级别
	 */
	String getLevel();

}
