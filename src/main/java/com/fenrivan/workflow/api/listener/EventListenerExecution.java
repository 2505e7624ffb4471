package com.fenrivan.workflow.api.listener;

import com.fenrivan.workflow.api.model.OpenExecution;

/**
 * 
 *         事件监听器执行过程
 */
public interface EventListenerExecution extends OpenExecution {
	/**
	 * 设置优先权
	 */
	void setPriority(int priority);
}
