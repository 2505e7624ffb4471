/*
 * Returns a new custom task query created by the DbSession taken from the environment. It has no
 * fields and no checks, so every run does the same thing.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.CustomTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateCustomTaskQueryCmd implements Command<CustomTaskQueryImpl>{

	private static final long serialVersionUID = 1L;

	public CustomTaskQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createCustomTaskQuery();
	}

}
