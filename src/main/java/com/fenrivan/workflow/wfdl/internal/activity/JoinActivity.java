/*
 * Synchronizes concurrent children at a join node. Each arrival marks itself as waiting, and only
 * the arrival that finds every active sibling waiting at this same join ends them all and resumes
 * the parent.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

/**
 * 汇聚节点: 并发子执行到此等待, 全部到齐后结束它们, 由父执行沿缺省连线继续
 */
public class JoinActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		ActivityImpl join = execution.getActivity();
		ExecutionImpl concurrentRoot = execution.getParent();
		// An execution without a parent has nothing to wait for, so it passes straight through.
		if (concurrentRoot == null) {
			execution.takeDefaultTransition();
			return;
		}
		execution.setState(Execution.STATE_INACTIVE_JOIN);
		for (ExecutionImpl child : concurrentRoot.getActiveExecutions()) {
			// Any active child that is not yet waiting at this join is still on its way, so this
			// arrival only waits.
			if (!Execution.STATE_INACTIVE_JOIN.equals(child.getState()) || !join.getName().equals(child.getActivityName())) {
				return;
			}
		}
		for (ExecutionImpl child : concurrentRoot.getActiveExecutions()) {
			child.end();
		}
		// The parent becomes active again at the join node, so the default transition it takes is
		// the join's.
		concurrentRoot.setState(Execution.STATE_ACTIVE_ROOT);
		concurrentRoot.setActivity(join);
		concurrentRoot.takeDefaultTransition();
	}
}
