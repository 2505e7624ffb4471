/*
 * Returns a new deployment query created by the DbSession taken from the environment. It holds no
 * state, so each execute simply delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.DeploymentQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateDeploymentQueryCmd implements Command<DeploymentQueryImpl> {

	private static final long serialVersionUID = 1L;

	public DeploymentQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createDeploymentQuery();
	}

}
