/*
 * execute looks up the sub-process definition through the current environment's repository
 * session, creates an instance that is given this execution, copies this execution's variables
 * into it and starts it. The execution then stays at this node. signal later resumes it,
 * optionally writing the given parameters into its variables and taking the transition named by
 * the signal.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessInstance;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

import java.util.Map;

/**
 * 子流程节点: 以该key最新的流程定义启动子流程实例, 带上本执行的变量; 子流程结束时
 * 本执行收到信号, 沿出口离开
 */
public class SubProcessActivity extends WfdlExternalActivity {

	private static final long serialVersionUID = 1L;

	private String subProcessKey;

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		ProcessDefinitionImpl subProcessDefinition = EnvironmentImpl.getFromCurrent(RepositorySession.class).findProcessDefinitionByKey(subProcessKey);
		// An empty or unknown key fails here, before any instance is created.
		if (subProcessDefinition == null) {
			throw new WorkflowException("no sub process definition with key '" + subProcessKey + "'");
		}
		ClientProcessInstance subProcessInstance = subProcessDefinition.createProcessInstance(null, execution);
		// Variables are set before start, so the first nodes of the sub-process can already read
		// them.
		subProcessInstance.setVariables(execution.getVariables());
		subProcessInstance.start();
	}

	public void signal(ActivityExecution activityExecution, String signalName, Map<String, ?> parameters) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		if (parameters != null) {
			// Signal parameters are merged into this execution's variables before it leaves.
			execution.setVariables(parameters);
		}
		// A null or unmatched signal name falls back to the default transition.
		TransitionImpl transition = signalName == null ? null : execution.getActivity().findOutgoingTransition(signalName);
		if (transition != null) {
			execution.take(transition);
		} else {
			execution.takeDefaultTransition();
		}
	}

	public String getSubProcessKey() {
		return subProcessKey;
	}

	public void setSubProcessKey(String subProcessKey) {
		this.subProcessKey = subProcessKey;
	}
}
