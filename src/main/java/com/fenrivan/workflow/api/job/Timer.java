package com.fenrivan.workflow.api.job;

/**
 * 
 *         定时器
 */
public interface Timer extends Job {
	/** 信号名称 */
	String getSignalName();

	/** 事件名称 */
	String getEventName();

	/** 重复 */
	String getRepeat();

}
