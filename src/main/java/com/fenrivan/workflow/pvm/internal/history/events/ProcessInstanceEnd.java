/*
 * Ends the saved history of the execution's process instance with the given state, the current
 * activity name and the transitions taken.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryProcessInstanceImpl;

/**
 * 流程实例结束: 历史记录记下结束状态、结束节点与走过的连线
 */
public class ProcessInstanceEnd extends HistoryEvent {

	private static final long serialVersionUID = 1L;

	private String endState;

	public ProcessInstanceEnd(String endState) {
		this.endState = endState;
	}

	public void process() {
		// The history is found by the execution id; when no record exists, nothing is written.
		HistoryProcessInstanceImpl historyProcessInstance = getDbSession().findHistoryProcessInstanceById(execution.getId());
		if (historyProcessInstance != null) {
			historyProcessInstance.end(endState, execution.getActivityName(), execution.getTransitions());
		}
	}
}
