/*
 * Loads a history task by database id, attaches a new comment holding the message to it, saves the
 * comment through the DbSession and returns it.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.HistoryComment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryCommentImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
 * 添加Task的回复意见comment cmd
 */
public class AddTaskCommentCmd extends AbstractCommand<HistoryComment> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(AddTaskCommentCmd.class.getName());

	protected Long taskDbid;
	
	protected String message;
	
	public AddTaskCommentCmd(String taskId, String message) {
		// Parsed eagerly, so a null or non-numeric task id fails with NumberFormatException when
		// the command is built, before execute ever runs.
		this.taskDbid = Long.parseLong(taskId);
		this.message = message;
	}

	@Override
	public HistoryComment execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		HistoryTaskImpl historyTask = dbSession.get(HistoryTaskImpl.class, taskDbid);
		// An unknown id raises WorkflowException, so no comment is created without a task.
		if (historyTask == null) {
			throw new WorkflowException("task " + taskDbid
					+ " doesn't exist");
		}
		// The guard avoids building the message string when debug logging is off.
		if (log.isDebugEnabled()) {
			log.debug("AddTaskCommentCmd : Message=" + message);
		}
		HistoryCommentImpl comment = new HistoryCommentImpl(message);
		historyTask.addDetail(comment);
		dbSession.save(comment);
		return comment;
	}

	@Override
	public void showParameter() {

	}
}
