/*
 * Clears the assignee id and name on the task's history when the task returns to unclaimed,
 * undoing what TaskTake wrote; the record is found by the task's dbid.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 任务退回待签收: 历史任务去掉办理人
 */
public class TaskUnTake extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	private TaskImpl task;

	public TaskUnTake(TaskImpl task) {
		this.task = task;
	}

	public void process() {
		HistoryTaskImpl historyTask = getDbSession().get(HistoryTaskImpl.class, task.getDbid());
		historyTask.setAssignee(null);
		historyTask.setAssigneeName(null);
	}
}
