/*
 * Deletes an open task and updates its history record, which is looked up under the same dbid as
 * the task. Without cascade the history task keeps its row and gets the reason as its state. With
 * cascade the history row is deleted as well. The task is then deleted with the reason.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 删除任务; 历史任务记下删除的原因, 连带删除时历史任务也删去
 */
public class DeleteTaskCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	/**
	 * Default reason when none is given; the cascade constructor also keeps it.
	 */
	private String reason = "deleted";
	private boolean cascade;

	public DeleteTaskCmd(String taskId) {
		this.taskId = taskId;
	}

	public DeleteTaskCmd(String taskId, String reason) {
		this.taskId = taskId;
		this.reason = reason;
	}

	public DeleteTaskCmd(String taskId, boolean cascade) {
		this.taskId = taskId;
		this.cascade = cascade;
	}

	public Void execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = getTask(environment, taskId);
		// The history task shares the open task's dbid, so no separate id is needed.
		HistoryTaskImpl historyTask = dbSession.get(HistoryTaskImpl.class, task.getDbid());
		// A task without a history row is still deleted below.
		if (historyTask != null) {
			if (cascade) {
				dbSession.delete(historyTask);
			} else {
				historyTask.setState(reason);
			}
		}
		// Runs in both branches, after the history row has been handled.
		task.delete(reason);
		return null;
	}
}
