/*
 * Returns a new proxy task query created by the DbSession taken from the environment. It holds no
 * fields, so each run just delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.ProxyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateProxyTaskQueryCmd implements Command<ProxyTaskQueryImpl> {

	private static final long serialVersionUID = 1L;

	public ProxyTaskQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createProxyTaskQuery();
	}

}
