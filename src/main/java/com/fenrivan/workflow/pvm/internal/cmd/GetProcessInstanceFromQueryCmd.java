/*
 * Fetches a process instance through a DbSession query by its id and returns it as a Map; anything
 * that is not a Map yields the shared empty map from Collections, which cannot be modified.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

import java.util.Collections;
import java.util.Map;

public class GetProcessInstanceFromQueryCmd extends AbstractCommand<Map> {

    private static final long serialVersionUID = 1L;
    private static final Log log = Log.getLog(GetProcessInstanceFromQueryCmd.class
            .getName());

    protected String processInstanceId;

    public GetProcessInstanceFromQueryCmd(String processInstanceId) {
        if (processInstanceId == null) {
            throw new WorkflowException("processInstanceId is null");
        }
        this.processInstanceId = processInstanceId;
    }

    public Map execute(Environment environment) throws Exception {
        DbSession dbSession = environment.get(DbSession.class);
        Object obj = dbSession.getProcessInstanceFromQuery(processInstanceId);
        // instanceof is false for null, so a query that finds nothing also falls through to the
        // empty map.
        if (obj instanceof Map)
            return (Map) obj;
        return Collections.EMPTY_MAP;
    }

    @Override
    public void showParameter() {
        // The message is built only when debug logging is on, which keeps the StringBuilder work
        // off the normal path.
        if (log.isDebugEnabled()) {
            StringBuilder parameters = new StringBuilder();
            parameters.append("GetProcessInstanceFromQueryCmd : {");
            parameters.append("ProcessInstanceId=").append(processInstanceId);
            parameters.append("}");
            log.debug(parameters.toString());
        }
    }
}
