/*
 * Returns a new task query created by the DbSession taken from the environment. It holds no state,
 * so each execute simply delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.TaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateTaskQueryCmd implements Command<TaskQueryImpl>{

	private static final long serialVersionUID = 1L;

	public TaskQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createTaskQuery();
	}

}
