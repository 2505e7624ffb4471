/*
 * Keeps the outgoing transitions whose condition is absent or true, chooses the execution that
 * will own the children, and creates every child before sending each one down its transition. A
 * fork reached by a concurrent child ends that child and reuses the child's parent, so forking
 * again from inside a branch does not add another level of nesting.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 分支节点: 每条条件成立的出口连线各由一个并发子执行走下去, 父执行等它们在汇聚节点会合
 */
@SuppressWarnings("unchecked")
public class ForkActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		List<TransitionImpl> transitions = new ArrayList<TransitionImpl>();
		// Conditions are evaluated against the execution that reached the fork, before any child
		// exists.
		for (TransitionImpl transition : (List<TransitionImpl>) execution.getActivity().getOutgoingTransitions()) {
			if (transition.getComplexCondition() == null || transition.getComplexCondition().evaluate(execution)) {
				transitions.add(transition);
			}
		}
		ExecutionImpl concurrentRoot = execution;
		// Example: a child of root R reaches this fork. The child ends, R stays the root, and the
		// new children become siblings under R.
		if (execution.getParent() != null) {
			concurrentRoot = execution.getParent();
			execution.end();
		}
		concurrentRoot.setState(Execution.STATE_INACTIVE_CONCURRENT_ROOT);
		List<ExecutionImpl> children = new ArrayList<ExecutionImpl>();
		for (TransitionImpl transition : transitions) {
			// Each child is named after the transition it will take.
			children.add(concurrentRoot.createExecution(transition.getName()));
		}
		// Stops launching children if the root has ended while earlier children ran ahead, for
		// example when a branch reaches an end node that ends the process instance.
		for (int i = 0; i < children.size() && !concurrentRoot.isEnded(); i++) {
			// The child starts at the fork node so that it takes the transition from there.
			children.get(i).setActivity(execution.getActivity());
			children.get(i).take(transitions.get(i));
		}
	}
}
