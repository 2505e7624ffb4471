/*
 * Finds who handled the task before the given one. The current task is loaded by numeric id, its
 * last-task id is read, and the assignee of the matching history task is returned. The id is
 * logged at debug level first. A missing current task throws, while an empty last-task id returns
 * null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 根据当前任务，获取上一次任务的操作人
 */
public class GetLastTaskOperatorCmd extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;
	private static final Log log = Log.getLog(GetLastTaskOperatorCmd.class.getName());

	protected String taskId;

	public GetLastTaskOperatorCmd(String taskId) {
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
	}

	public String execute(Environment environment) throws Exception {
		showParameter();
		DbSession dbSession = environment.get(DbSession.class);
		
		Task task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		if (task == null) {
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}
		// The previous task is stored here as a string id.
		String lastTaskId = task.getLastTaskId();
		if(StringUtil.isEmpty(lastTaskId)){
			return null;
		}
		
		// The previous task is read from the history task table, not the live task table.
		HistoryTaskImpl historyTask = dbSession.get(HistoryTaskImpl.class, Long.parseLong(lastTaskId));
		return historyTask.getAssignee();
	}

	@Override
	public void showParameter() {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("GetLastTaskOperatorCmd : {TaskId=").append(taskId).append("}").toString());
		}
	}
}
