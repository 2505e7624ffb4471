/*
 * Returns a new process definition query. Unlike the other query commands here, it obtains the
 * query from the RepositorySession rather than the DbSession, so that session must be present in
 * the environment.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.ProcessDefinitionQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

public class CreateProcessDefinitionQueryCmd implements Command<ProcessDefinitionQueryImpl> {

	private static final long serialVersionUID = 1L;

	public ProcessDefinitionQueryImpl execute(Environment environment) throws Exception {
		return environment.get(RepositorySession.class).createProcessDefinitionQuery();
	}

}
