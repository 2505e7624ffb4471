/*
 * Serializable read-only view of an organisation branch: its id, its name, and one string for each
 * ancestor level, from one to five levels up.
 */
package com.fenrivan.workflow.api.identity;

import java.io.Serializable;

/**
 * 
 *         机构接口
 */
public interface Branch extends Serializable {
	/**
	 * 获得机构的 ID
	 */
	String getId();

	/**
	 * 获得机构的名称
	 */
	String getName();

	/**
	 * 获得上一级机构
	 */
	String getUpOneBranch();

	/**
	 * 获得上两级机构
	 */
	String getUpTwoBranch();

	String getUpThreeBranch();

	String getUpFourBranch();

	String getUpFiveBranch();
}
