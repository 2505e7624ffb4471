/*
 * Records in history that a task was rolled back. It loads the task-instance history row of the
 * execution's current history activity and stamps its end time and the "rollback" transition. It
 * then fills the linked history task's outcome, state, result, approval idea and proxy user from
 * the execution. A missing assignee and a missing branch are filled in, and the instance is
 * updated in the Hibernate session.
 */
package com.fenrivan.workflow.pvm.internal.history.events;

import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskInstanceImpl;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.util.Clock;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import org.hibernate.Session;

/**
 * 退回前节点事件
 *
 */
public class TaskCompleteToNode extends HistoryEvent{

	private static final long serialVersionUID = 1L;

	@Override
	public void process() {
		Session session = EnvironmentImpl.getFromCurrent(Session.class);
		Long historyActivityInstanceDbId = this.execution.getHistoryActivityInstanceDbid();
		// Hibernate load may return a proxy, so a missing row only surfaces as an exception when a
		// field is first touched.
		HistoryTaskInstanceImpl historyTaskInstance = (HistoryTaskInstanceImpl)session.load(HistoryTaskInstanceImpl.class, historyActivityInstanceDbId);
		historyTaskInstance.setEndTime(Clock.getTime());
		historyTaskInstance.setTransitionName("rollback");

		HistoryTaskImpl historyTask = historyTaskInstance.getHistoryTask();
		// The operator is used as assignee when none is recorded. This has to happen before the
		// branch lookup below, which reads the assignee.
		if(StringUtil.isEmpty(historyTask.getAssignee())){
			historyTask.setAssignee(this.execution.getOperator());
		}

		historyTask.setOutcome("rollback");
		historyTask.setEndTime(Clock.getTime());
		historyTask.setState("completed");
		historyTask.setResult("pass");// 默认通过
		historyTask.setLastResult("pass");
		historyTask.setApproveIdea(this.execution.getApproveIdea());
		historyTask.setProxyUser(this.execution.getProxyUser());

		String branchId = historyTask.getBranchId();
		// A null, empty or "all" branch id means no specific branch, so the branch is looked up
		// from the assignee.
		if(branchId == null || branchId.length() == 0 || "all".equals(branchId)) {
            historyTask.setBranchId(findBranchId(historyTask.getAssignee()));
        }

		session.update(historyTaskInstance);
	}
	
	/**
	 * Returns the id of the user's branch from the current IdentitySession, or null when the user
	 * has none.
	 */
	private String findBranchId(String userid) {
		IdentitySession identitySession = EnvironmentImpl.getFromCurrent(IdentitySession.class);
		Branch branch = identitySession.findBranchByUserId(userid);
		if(branch == null) {
            return null;
        }
		return branch.getId();
	}
}
