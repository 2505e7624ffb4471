/*
 * Returns a new job query created by the DbSession taken from the environment. It holds no state,
 * so each execute simply delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.JobQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateJobQueryCmd implements Command<JobQueryImpl>{

	private static final long serialVersionUID = 1L;

	public JobQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createJobQuery();
	}

}
