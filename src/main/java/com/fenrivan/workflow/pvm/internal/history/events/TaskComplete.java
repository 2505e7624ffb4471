/*
 * Closes a task's history on completion: the history task gets the final assignee, result,
 * comment, outcome and end time, and its activity record is ended with the outcome. A history task
 * that is missing or already has an end time is left untouched, so firing this twice changes
 * nothing.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskInstanceImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 任务办理完毕: 历史任务记下出口、结果、意见、办理人与结束时间, 历史活动随之结束;
 * 历史已由别的事件结束时不再改写
 */
public class TaskComplete extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	private TaskImpl task;
	private String outcome;

	public TaskComplete(TaskImpl task, String outcome) {
		this.task = task;
		this.outcome = outcome;
	}

	public void process() {
		HistoryTaskImpl historyTask = getDbSession().get(HistoryTaskImpl.class, task.getDbid());
		// A set end time means the history was already closed, for example by an earlier
		// completion.
		if (historyTask == null || historyTask.getEndTime() != null) {
			return;
		}
		historyTask.complete(task, outcome, stateOf(task.getResult()));
		HistoryTaskInstanceImpl instance = getDbSession().findHistoryTaskInstance(historyTask);
		if (instance != null) {
			instance.end(outcome);
		}
	}

	/** 按办理结果得出历史任务的状态 */
	private static String stateOf(String result) {
		// Four results map to their own states, and any other result, including null, counts as
		// completed; for example refuse gives STATE_REFUSE, while null or any other text gives
		// STATE_COMPLETED.
		if ("refuse".equals(result)) {
			return HistoryTask.STATE_REFUSE;
		} else if ("rollback".equals(result)) {
			return HistoryTask.STATE_ROLLBACK;
		} else if ("sendback".equals(result)) {
			return HistoryTask.STATE_SENDBACK;
		} else if ("recall".equals(result)) {
			return HistoryTask.STATE_RECALL;
		}
		return HistoryTask.STATE_COMPLETED;
	}
}
