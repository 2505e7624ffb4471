/*
 * Returns a new process instance query created by the DbSession taken from the environment. It
 * holds no fields, so each run just delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.ProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateProcessInstanceQueryCmd implements Command<ProcessInstanceQueryImpl> {

	private static final long serialVersionUID = 1L;

	public ProcessInstanceQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createProcessInstanceQuery();
	}

}
