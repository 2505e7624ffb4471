package com.fenrivan.workflow.pvm.internal.task;

/**
 * Hands a task to its executor and completes it.
 */
public interface TaskExecution {

	/**
	 *将任务给到指定的执行人
	 */
	void decouple();

	/**
	 * 完成任务
	 */
	void complete();

	/**
	 * 完成任务(同步或异步)
	 * 
	 * @param isSynchronized
	 */
	void complete(boolean isSynchronized);

}
