/*
 * Implements the execution service by wrapping each call's arguments in a command and running it
 * through the inherited CommandService, then returning the command's result. Starting, finding,
 * querying, suspending and ending process instances all follow this path.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.ProcessInstanceQuery;
import com.fenrivan.workflow.pvm.internal.cmd.CancelProcessInstance;
import com.fenrivan.workflow.pvm.internal.cmd.CreateProcessInstanceQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CustomStartProcessInstanceInLatestCmd;
import com.fenrivan.workflow.pvm.internal.cmd.FindExecutionByAppIdCmd;
import com.fenrivan.workflow.pvm.internal.cmd.FindExecutionByTaskIdCmd;
import com.fenrivan.workflow.pvm.internal.cmd.FindExecutionCmd;
import com.fenrivan.workflow.pvm.internal.cmd.FindProcessInstanceIdByAppIdCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetProcDefIdFromQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetProcessInstanceFromQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.ProcessInstanceCmd;
import com.fenrivan.workflow.pvm.internal.query.ProcessInstanceQueryImpl;

import java.util.Map;

public class ExecutionServiceImpl extends AbstractServiceImpl implements ExecutionService {

	/**
	 * Delegates with ownFirstTask set to false.
	 */
	public ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String executionKey, String operator, Map<String, ?> variables) {
		return startProcessInstanceByKey(processDefinitionKey, executionKey, operator, false, variables);
	}

	public ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String executionKey, String operator, boolean ownFirstTask, Map<String, ?> variables) {
		return commandService.execute(new CustomStartProcessInstanceInLatestCmd(processDefinitionKey, executionKey, operator, ownFirstTask, variables));
	}

	public ProcessInstanceQuery createProcessInstanceQuery() {
		// The query is created inside a command but used by the caller after that command returns,
		// so it is given the command service here.
		ProcessInstanceQueryImpl query = commandService.execute(new CreateProcessInstanceQueryCmd());
		query.setCommandService(commandService);
		return query;
	}

	public ProcessInstance findProcessInstanceById(String processInstanceId) {
		Execution execution = commandService.execute(new FindExecutionCmd(processInstanceId));
		// Only a top-level process instance is returned; an execution with a parent, or one that
		// is not a ProcessInstance, gives null.
		return execution instanceof ProcessInstance && execution.getParent() == null ? (ProcessInstance) execution : null;
	}

	public Execution findExecutionById(String executionId) {
		// Unlike findProcessInstanceById, this returns any execution, child executions included.
		return commandService.execute(new FindExecutionCmd(executionId));
	}

	public Execution findExecutionByAppId(String appId) {
		return commandService.execute(new FindExecutionByAppIdCmd(appId));
	}

	public Execution findExecutionByTaskId(String taskId) {
		return commandService.execute(new FindExecutionByTaskIdCmd(taskId));
	}

	public String findProcessInstanceIdByAppId(String appId) {
		return commandService.execute(new FindProcessInstanceIdByAppIdCmd(appId));
	}

	@SuppressWarnings("rawtypes")
	public Map getProcessInstanceFromQuery(String processInstanceId) {
		return commandService.execute(new GetProcessInstanceFromQueryCmd(processInstanceId));
	}

	public String getProcDefIdFromQuery(String processInstanceId) {
		return commandService.execute(new GetProcDefIdFromQueryCmd(processInstanceId));
	}

	public void suspend(String processInstanceId) {
		// Suspend, resume and cascade delete all use ProcessInstanceCmd, each with a different
		// operation constant.
		commandService.execute(new ProcessInstanceCmd(processInstanceId, ProcessInstanceCmd.SUSPEND));
	}

	public void resume(String processInstanceId) {
		commandService.execute(new ProcessInstanceCmd(processInstanceId, ProcessInstanceCmd.RESUME));
	}

	public void end(String processInstanceId, String reason) {
		// "cancel".equals is false for null, so a null reason goes to ProcessInstanceCmd like any
		// other reason; only the exact text cancel runs CancelProcessInstance.
		if ("cancel".equals(reason)) {
			commandService.execute(new CancelProcessInstance(processInstanceId));
		} else {
			commandService.execute(new ProcessInstanceCmd(processInstanceId, reason));
		}
	}

	public void deleteCascade(String processInstanceId) {
		commandService.execute(new ProcessInstanceCmd(processInstanceId, ProcessInstanceCmd.DELETE_CASCADE));
	}
}
