/*
 * Returns the task definition attached to a stored task, looked up by the task's numeric id
 * through the DbSession after the id has been written to the debug log.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

public class GetTaskDefinitionCmd extends AbstractCommand<TaskDefinitionImpl> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(GetTaskDefinitionCmd.class.getName());
	protected String taskId;

	public GetTaskDefinitionCmd(String taskId) {
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
	}

	/**
	 * The id must be numeric. A missing task is logged at debug level and refused.
	 */
	public TaskDefinitionImpl execute(Environment environment) throws Exception {
		// Logging comes first, so the id is recorded even when parsing or the lookup fails
		// afterwards.
		showParameter();
		DbSession dbSession = environment.get(DbSession.class);
		// A non-numeric id surfaces as NumberFormatException from Long.parseLong, not as a
		// WorkflowException.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		// log if no task found
		if (task == null) {
			log.debug("任务编号[" + taskId + "]不存在.");
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}

		// return the task definition
		return task.getTaskDefinition();
	}

	@Override
	public void showParameter() {
		// The message is assembled only when debug output is enabled.
		if (log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("GetTaskDefinitionCmd : {").append("TaskId=").append(taskId).append("}");

			log.debug(parameters.toString());
		}

	}
}
