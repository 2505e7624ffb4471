/*
 * Counts how many of the concurrent root's active children have arrived and how many of those
 * carry the result "pass". It then compares these counts with the number of passes the strategy
 * requires. Once the outcome is ready, it ends every signer, skipping any task still open, and
 * resumes the parent with the outcome, the operator and the last task id of the arriving signer.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.SignTaskStrategy;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.List;

/**
 * 会签的汇聚: 各会签人的执行办完任务后到此, 按会签策略数通过票; 结果已定(或要求全部办完而
 * 全部已办)时结束其余会签, 父执行记下 pass 或 disagree 后离开: 通过时沿去往下一节点的连线,
 * 不通过且给了不通过的连线时沿那条连线
 */
public class SignTaskJoinActivity extends WfdlActivity {

	private static final long serialVersionUID = 1L;

	/**
	 * When true, the parent waits for every signer even after the outcome is fixed.
	 */
	private boolean needAllComplete;
	private String notPassStrategy;
	private String notPassRollback;
	private String strategyType;
	/**
	 * Evaluated against the arriving execution. Only the count and ratio strategies read it.
	 */
	private Expression strategyValue;

	public void execute(ActivityExecution activityExecution) {
		ExecutionImpl execution = (ExecutionImpl) activityExecution;
		ActivityImpl join = execution.getActivity();
		// This execution must be a concurrent child; its parent is used without a null check.
		ExecutionImpl concurrentRoot = execution.getParent();
		// Marks this arrival before counting, so the current signer is included in joined.
		execution.setState(Execution.STATE_INACTIVE_JOIN);
		List<ExecutionImpl> signers = concurrentRoot.getActiveExecutions();
		int total = signers.size();
		int joined = 0;
		int passed = 0;
		for (ExecutionImpl signer : signers) {
			if (Execution.STATE_INACTIVE_JOIN.equals(signer.getState())) {
				joined++;
				if ("pass".equals(signer.getResult())) {
					passed++;
				}
			}
		}
		// Example with the default strategy and 3 signers: needed is 3. After 2 arrivals with 1
		// pass, the 1 remaining signer cannot cover the 2 passes still missing, so the vote is
		// decided early as disagree. With 2 passes instead, 1 < 1 is false and the join waits.
		int needed = neededPasses(execution, total);
		boolean pass = passed >= needed;
		// decided is true once enough passes exist, or once the signers still to arrive could no
		// longer reach needed.
		boolean decided = pass || (total - joined) < needed - passed;
		// Also waits while anyone is missing if needAllComplete is set, even when the outcome is
		// already known.
		if (joined < total && (needAllComplete || !decided)) {
			return;
		}
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		for (ExecutionImpl signer : signers) {
			// A signer that still holds a task has that task skipped under the join's name before
			// its execution ends.
			TaskImpl task = dbSession.findTaskByExecution(signer);
			if (task != null) {
				task.skip(join.getName());
			}
			signer.end();
		}
		concurrentRoot.setState(Execution.STATE_ACTIVE_ROOT);
		concurrentRoot.setCreateVirtualNode(false);
		concurrentRoot.setResult(pass ? "pass" : "disagree");
		// The operator and last task id come from the signer whose arrival settled the vote.
		concurrentRoot.setOperator(execution.getOperator());
		concurrentRoot.setLastTaskId(execution.getLastTaskId());
		concurrentRoot.setActivity(join);
		// A failed vote leaves by the default transition when notPassRollback is empty or names no
		// outgoing transition.
		TransitionImpl notPass = StringUtil.isEmpty(notPassRollback) ? null : join.findOutgoingTransition(notPassRollback);
		if (!pass && notPass != null) {
			concurrentRoot.take(notPass);
		} else {
			concurrentRoot.take(join.getDefaultOutgoingTransition());
		}
	}

	/** 按会签策略要多少张通过票 */
	private int neededPasses(ExecutionImpl execution, int total) {
		// An unknown or null strategy type reaches the final return, which requires every signer
		// to pass.
		if (SignTaskStrategy.ONE_PASS.getValue().equals(strategyType)) {
			return 1;
		} else if (SignTaskStrategy.PASS_NUMBER.getValue().equals(strategyType)) {
			// Capped at total, so a configured count larger than the number of signers can still
			// be reached.
			return Math.min(total, number(execution));
		} else if (SignTaskStrategy.PASS_RATIO.getValue().equals(strategyType)) {
			// Example: 5 signers at 50 gives 250 * 0.01 = 2.5, which rounds up to 3.
			return (int) Math.ceil(total * number(execution) * 0.01);
		}
		return total;
	}

	private int number(ExecutionImpl execution) {
		Object value = strategyValue.evaluate(execution);
		// Accepts a numeric result, or text that is trimmed and parsed. Text that is not an
		// integer throws NumberFormatException.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
	}

	public void setNeedAllComplete(boolean needAllComplete) {
		this.needAllComplete = needAllComplete;
	}

	public void setNotPassStrategy(String notPassStrategy) {
		this.notPassStrategy = notPassStrategy;
	}

	public void setNotPassRollback(String notPassRollback) {
		this.notPassRollback = notPassRollback;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	public void setStrategyValue(Expression strategyValue) {
		this.strategyValue = strategyValue;
	}
}
