/*
 * Records that a user took a task by writing the user's id and name onto its history task, which
 * is found by the task's dbid because both share it.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 任务被签收: 历史任务记下办理人
 */
public class TaskTake extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	private TaskImpl task;
	private String userId;
	private String userName;

	public TaskTake(TaskImpl task, String userId, String userName) {
		this.task = task;
		this.userId = userId;
		this.userName = userName;
	}

	public void process() {
		// Expects the history task created by TaskActivityStart to exist.
		HistoryTaskImpl historyTask = getDbSession().get(HistoryTaskImpl.class, task.getDbid());
		historyTask.setAssignee(userId);
		historyTask.setAssigneeName(userName);
	}
}
