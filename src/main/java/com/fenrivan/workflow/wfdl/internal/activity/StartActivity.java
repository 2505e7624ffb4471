/*
 * Does no work at the start node and moves the execution along its default outgoing transition at
 * once.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.activity.ActivityExecution;

/**
 * 开始节点: 沿缺省连线离开
 */
public class StartActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	public void execute(ActivityExecution execution) {
		execution.takeDefaultTransition();
	}
}
