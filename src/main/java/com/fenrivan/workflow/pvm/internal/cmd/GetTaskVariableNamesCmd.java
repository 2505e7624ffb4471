/*
 * Returns the names of the variables held by a task, loaded through the DbSession by its numeric
 * id.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.Set;

public class GetTaskVariableNamesCmd extends AbstractCommand<Set<String>> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(GetTaskVariableNamesCmd.class.getName());

	private String taskId;

	public GetTaskVariableNamesCmd(String taskId) {
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
	}

	public Set<String> execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// Long.parseLong throws NumberFormatException for a non-numeric id.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		// The key set comes from the task itself; execute does not call showParameter, so nothing
		// goes to the debug log.
		return task.getVariableKeys();
	}

	@Override
	public void showParameter() {
		// The debug message is built only when debug logging is enabled.
		if (log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("GetTaskVariableNamesCmd : {").append("TaskId=").append(taskId).append("}");
			log.debug(parameters.toString());
		}
	}
}
