/*
 * Returns the comments attached to a task's history record, found by the task id as dbid, as a new
 * list. A missing history task raises WorkflowException.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务上的意见(回复挂在各自的意见下)
 */
public class GetTaskCommentsCmd extends AbstractCommand<List<HistoryComment>> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetTaskCommentsCmd(String taskId) {
		this.taskId = taskId;
	}

	public List<HistoryComment> execute(Environment environment) {
		// The history task is looked up, not the open task, so comments can be read after the task
		// has been completed.
		HistoryTaskImpl historyTask = environment.get(DbSession.class).get(HistoryTaskImpl.class, Long.parseLong(taskId));
		if (historyTask == null) {
			throw new WorkflowException("task " + taskId + " doesn't exist");
		}
		// Returns the task's details only; replies hang under their own comments. The copy keeps
		// callers from changing the mapped collection.
		return new ArrayList<HistoryComment>(historyTask.getDetails());
	}
}
