/*
 * Read-only view of a group: its id, name and a type string.
 */
package com.fenrivan.workflow.api.identity;

/**
 * 
 *         组接口
 */
public interface Group {

	/**
	 * 得到组的ID
	 */
	String getId();

	/**
	 * 得到组的名字
	 */
	String getName();

	String getType();

}
