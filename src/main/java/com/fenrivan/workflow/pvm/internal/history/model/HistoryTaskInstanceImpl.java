/*
 * Activity record for a task activity that also points at the history task created with it;
 * TaskActivityStart builds both, and TaskComplete ends this record with the outcome.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

/**
 * 任务节点上的历史活动, 连着它的历史任务
 */
public class HistoryTaskInstanceImpl extends HistoryActivityInstanceImpl {

	private static final long serialVersionUID = 1L;

	private HistoryTaskImpl historyTask;

	public HistoryTaskInstanceImpl() {
	}

	public HistoryTaskInstanceImpl(ExecutionImpl execution, HistoryTaskImpl historyTask) {
		super(execution);
		this.historyTask = historyTask;
	}

	public HistoryTaskImpl getHistoryTask() {
		return historyTask;
	}
}
