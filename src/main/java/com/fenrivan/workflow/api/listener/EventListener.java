package com.fenrivan.workflow.api.listener;

import java.io.Serializable;

/**
 * 
 *         事件监听器
 */
public interface EventListener extends Serializable {
	/** 通知 */
	void notify(EventListenerExecution execution) throws Exception;
}
