/*
 * Fetches the process definition for a key from the RepositorySession and turns a miss into a
 * WorkflowException instead of returning null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

/**
 * 根据流程定义key获取最新版本的流程定义
 */
public class GetLatestProcessDefinitionCmd extends VariablesCmd<ProcessDefinitionImpl> {

	private static final long serialVersionUID = 1L;
	protected String processDefinitionKey;
	
	public GetLatestProcessDefinitionCmd(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}
	
	@Override
	public ProcessDefinitionImpl execute(Environment environment) throws Exception {
		RepositorySession repositorySession = environment.get(RepositorySession.class);
		// Which definition is chosen when several share the key is decided by
		// findProcessDefinitionByKey.
		ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionByKey(processDefinitionKey);
	    if(processDefinition == null) {
	      throw new WorkflowException("no process definition with key '" + processDefinitionKey  + "'");
	    }
	    
	    return processDefinition;
	}
	
	@Override
	public void showParameter() {
	}

}
