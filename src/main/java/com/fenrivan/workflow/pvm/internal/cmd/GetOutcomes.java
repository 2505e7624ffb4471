/*
 * Lists the outcome names a task can be completed with: the names of the outgoing transitions of
 * the activity its execution is in.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

import java.util.List;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 办理任务可选的出口: 所在节点出口连线的名称
 */
@SuppressWarnings("unchecked")
public class GetOutcomes extends AbstractCommand<Set<String>> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetOutcomes(String taskId) {
		this.taskId = taskId;
	}

	public Set<String> execute(Environment environment) {
		// LinkedHashSet keeps the transitions' order and keeps a repeated name once.
		Set<String> outcomes = new LinkedHashSet<String>();
		for (TransitionImpl transition : (List<TransitionImpl>) getTask(environment, taskId).getExecution().getActivity().getOutgoingTransitions()) {
			// Unnamed transitions give no outcome and are skipped.
			if (transition.getName() != null) {
				outcomes.add(transition.getName());
			}
		}
		return outcomes;
	}
}
