/*
 * Records a task's creation as a history task and an activity record that links the execution to
 * it.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskInstanceImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 任务创建: 生成与任务同号的历史任务, 以及执行在该节点的历史活动
 */
public class TaskActivityStart extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	private TaskImpl task;

	public TaskActivityStart(TaskImpl task) {
		this.task = task;
	}

	public void process() {
		HistoryTaskImpl historyTask = new HistoryTaskImpl(task);
		// The history task is saved first, because the activity record built next refers to it.
		getDbSession().save(historyTask);
		HistoryTaskInstanceImpl historyTaskInstance = new HistoryTaskInstanceImpl(execution, historyTask);
		getDbSession().save(historyTaskInstance);
		// Read after saving, so the execution keeps the id the activity record received on save,
		// and later events can reach the open activity.
		execution.setHistoryActivityInstanceDbid(historyTaskInstance.getDbid());
	}
}
