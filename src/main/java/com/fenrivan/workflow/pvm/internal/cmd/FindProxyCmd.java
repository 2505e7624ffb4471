/*
 * Loads a proxy record by its id through the DbSession held in the given environment.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.IWFProxy;
import com.fenrivan.workflow.pvm.internal.task.WFProxy;

public class FindProxyCmd extends AbstractCommand<IWFProxy> {
	private static final long serialVersionUID = 1L;

	protected String proxyId;
	
	public FindProxyCmd(String proxyId) {
		if (proxyId == null)
            throw new WorkflowException("proxyId is null");
		this.proxyId = proxyId;
	}
	
	@Override
	public IWFProxy execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// The string id is parsed as a long first, so a non-numeric id fails with
		// NumberFormatException before any query runs.
		return dbSession.get(WFProxy.class, Long.parseLong(proxyId));
	}

	@Override
	public void showParameter() {
	}

}
