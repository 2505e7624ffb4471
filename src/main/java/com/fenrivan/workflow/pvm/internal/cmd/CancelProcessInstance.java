/*
 * Cancels a process instance by finding it through the DbSession by id, setting its result to
 * "cancel" and ending it with that same value, then returns null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CancelProcessInstance extends AbstractCommand<Object> {

  private static final long serialVersionUID = 1L;
  /** the Log. */
  private static final Log log = Log.getLog(CancelProcessInstance.class.getName());
  
  protected String processInstanceId;

  public CancelProcessInstance(String processInstanceId) {
    this.processInstanceId = processInstanceId;
  }

  public Object execute(Environment environment) throws Exception {

    DbSession dbSession = environment.get(DbSession.class);

    if (log.isDebugEnabled()) {
      log.debug("CancelProcessInstance: {ProcessInstanceId="
          + processInstanceId + "}");
    }

    // An unknown id raises WorkflowException instead of silently doing nothing.
    ExecutionImpl processInstance = dbSession.findProcessInstanceById(processInstanceId);
    if (processInstance == null) {
      throw new WorkflowException("process instance [" + processInstanceId + "] not found");
    }
    // The result is set before end is called, so it is already in place while ending runs.
    processInstance.setResult("cancel");
    processInstance.end("cancel");

    return null;
  }

  @Override
  public void showParameter() {

  }
}
