package com.fenrivan.workflow.api.listener;

import com.fenrivan.workflow.api.model.OpenExecution;
import com.fenrivan.workflow.api.task.Assignable;

import java.io.Serializable;

/**
 * 
 *         消息提醒监听器
 */
public interface NoticeListener extends Serializable {

	/**
	 * 提醒数据对象内容
	 */
	void notice(Assignable assignable, OpenExecution openExecution) throws Exception;

}
