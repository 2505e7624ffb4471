/*
 * Looks up a deployed process definition by id through the RepositorySession, and throws a
 * WorkflowException naming the id when none is found, so callers never receive null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

public class GetProcessDefinitionCmd extends VariablesCmd<ProcessDefinitionImpl> {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor does not check this for null; it is passed straight to
     * findProcessDefinitionById.
     */
    protected String processDefinitionId;
    
    public GetProcessDefinitionCmd(String processDefinitionId) {
      this.processDefinitionId = processDefinitionId;
    }

    public ProcessDefinitionImpl execute(Environment environment) throws Exception {
      RepositorySession repositorySession = environment.get(RepositorySession.class);
      ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionById(processDefinitionId);
      if (processDefinition == null) {
        throw new WorkflowException("no process definition with id '"+processDefinitionId+"'");
      }
      return processDefinition;
    }

    /**
     * Writes nothing to the debug log.
     */
    @Override
    public void showParameter() {
    }

}
