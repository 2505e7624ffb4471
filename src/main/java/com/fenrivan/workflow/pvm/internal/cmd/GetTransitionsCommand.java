/*
 * Lists the outgoing transitions of the task's current activity whose type is forward.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务所在节点向前的出口连线
 */
@SuppressWarnings("unchecked")
public class GetTransitionsCommand extends AbstractCommand<List<Transition>> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetTransitionsCommand(String taskId) {
		this.taskId = taskId;
	}

	public List<Transition> execute(Environment environment) {
		List<Transition> transitions = new ArrayList<Transition>();
		for (TransitionImpl transition : (List<TransitionImpl>) getTask(environment, taskId).getExecution().getActivity().getOutgoingTransitions()) {
			// Constant first, so a transition with a null type is skipped rather than throwing.
			if (Transition.TYPE_FORWARD.equals(transition.getType())) {
				transitions.add(transition);
			}
		}
		return transitions;
	}
}
