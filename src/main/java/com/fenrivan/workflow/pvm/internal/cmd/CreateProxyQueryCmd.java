/*
 * Returns a new proxy query created by the DbSession taken from the environment. It holds no
 * state, so each execute simply delegates to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.ProxyQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateProxyQueryCmd implements Command<ProxyQueryImpl> {
	
	private static final long serialVersionUID = 1L;

	public ProxyQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createProxyQuery();
	}

}
