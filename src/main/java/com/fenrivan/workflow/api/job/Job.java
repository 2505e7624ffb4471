package com.fenrivan.workflow.api.job;

import com.fenrivan.workflow.api.Execution;

import java.util.Date;

/**
 * 
 *         作业
 */
public interface Job {
	/** 标识 */
	String getId();

	/** 锁的拥有者 */
	String getLockOwner();

	/** 到期时间 */
	Date getDueDate();

	/**
	 * Deprecated. Use getDueDate, the camel-case getter for the due time.
	 */
	@Deprecated
	Date getDuedate();

	/** 异常 */
	String getException();

	/** 重试 */
	int getRetries();

	/** 独占的 */
	boolean isExclusive();

	/** 执行 */
	Execution getExecution();

	/** 关联的流程实例 */
	Execution getProcessInstance();

	/** 锁过期时间 */
	Date getLockExpirationTime();

}
