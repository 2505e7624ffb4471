/*
 * Looks up the process definition id for one process instance id by passing it to the DbSession
 * taken from the execution environment. The constructor rejects a null id with a
 * WorkflowException, so execute never sends a null id to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class GetProcDefIdFromQueryCmd extends AbstractCommand<String>{

	private static final long serialVersionUID = 1L;
	
	protected String processInstanceId;

	public GetProcDefIdFromQueryCmd(String processInstanceId){
		if(processInstanceId == null) throw new WorkflowException("processInstanceId is null");
		this.processInstanceId = processInstanceId;
	}

	@Override
	public String execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		return dbSession.getProcDefIdFromQuery(processInstanceId);
	}

}
