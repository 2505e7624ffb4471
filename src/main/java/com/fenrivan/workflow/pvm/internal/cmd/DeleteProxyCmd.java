/*
 * Deletes one proxy record, found by its numeric database id through the DbSession, and returns
 * null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.WFProxy;

public class DeleteProxyCmd extends AbstractCommand<Void>  {
	
	private static final long serialVersionUID = 1L;
	
	protected long proxyDbid;
	
	/**
	 * The id is parsed at construction, so a null or non-numeric id throws NumberFormatException
	 * before the command ever runs.
	 */
	public DeleteProxyCmd(String proxyId){
		this.proxyDbid = Long.parseLong(proxyId);
	}

	public Void execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		WFProxy proxy = dbSession.get(WFProxy.class, this.proxyDbid);
		// A missing proxy is reported as a WorkflowException naming the id, not silently ignored.
		if(proxy!=null){
			dbSession.delete(proxy);
		} else {
			throw new WorkflowException(new StringBuilder("proxy ").append(this.proxyDbid).append(" doesn't exist").toString());
		}
		return null;
	}

	/**
	 * No parameters are logged.
	 */
	@Override
	public void showParameter() {
		
	}

}
