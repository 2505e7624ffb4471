/*
 * Finds the outgoing transition with the given name from the activity the task's execution is in,
 * using the activity's own lookup.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

/**
 * 任务所在节点该名称的出口连线
 */
public class GetTransitionByNameCommand extends AbstractCommand<TransitionImpl> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String transitionName;

	public GetTransitionByNameCommand(String taskId, String transitionName) {
		this.taskId = taskId;
		this.transitionName = transitionName;
	}

	public TransitionImpl execute(Environment environment) {
		return getTask(environment, taskId).getExecution().getActivity().findOutgoingTransition(transitionName);
	}
}
