/*
 * Saves a new process-instance history built from the fired execution; the execution must be
 * passed with fire because process reads it.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryProcessInstanceImpl;

/**
 * 流程实例启动: 生成它的历史记录
 */
public class ProcessInstanceCreate extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	public void process() {
		getDbSession().save(new HistoryProcessInstanceImpl(execution));
	}
}
