/*
 * Ends the whole process instance, whichever execution reaches the end node.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

/**
 * 结束节点: 结束整个流程实例
 */
public class EndActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	public void execute(ActivityExecution execution) {
		ExecutionImpl processInstance = ((ExecutionImpl) execution).getProcessInstance();
		// Copies the end node onto the process instance first, so the instance records where it
		// ended even when a child execution arrived here.
		processInstance.setActivity(((ExecutionImpl) execution).getActivity());
		processInstance.end();
	}
}
