/*
 * Picks the transition a decision node takes by evaluating its route's conditions in list order.
 * The conditions are evaluated against the outermost process execution, while the transition is
 * taken by the execution that reached this node.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.model.ComplexCondition;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;

/**
 * 决策节点: 在最上层流程实例上判断路由的条件, 沿第一个成立的条件所指的连线离开
 */
public class DecisionRouteActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	private DecisionRoute decisionRoute = new DecisionRoute();

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		ExecutionImpl root = execution;
		// Follows super-process links upward, so inside a sub-process the conditions see the
		// top-level execution rather than the local one.
		while (root.getSuperProcessExecution() != null) {
			root = root.getSuperProcessExecution();
		}
		for (Condition condition : decisionRoute.getConditions()) {
			// Null entries are skipped. A condition that holds must be a ComplexCondition, because
			// its result is the name of the transition to take.
			if (condition != null && condition.evaluate(root)) {
				TransitionImpl transition = execution.getActivity().findOutgoingTransition(((ComplexCondition) condition).getResult());
				// If the result names no outgoing transition, this is an error; the loop does not
				// fall through to the next condition.
				if (transition == null) {
					throw new WorkflowException("com.fenrivan.workflow.decision.transition.notfound");
				}
				execution.take(transition);
				return;
			}
		}
		// Reached when the list is empty or when no condition holds.
		throw new WorkflowException("com.fenrivan.workflow.decision.transition.isempty");
	}

	public DecisionRoute getDecisionRoute() {
		return decisionRoute;
	}
}
