/*
 * Sends a task back by completing it with result "rollback" or a given non-empty result. The
 * optional transition and the target node are stored on the execution only for the length of the
 * completion, so the task activity can pick the route. Subclasses reuse sendBack with a node to
 * return to.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 退回任务: 结果为 rollback (或给定的结果), 交给任务节点按退回的规则选路: 给了退回连线时
 * 沿它走, 否则回到上一任务的节点与办理人
 */
public class RollbackTaskCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	protected String taskId;
	/**
	 * Kept when the caller passes a null or empty result.
	 */
	protected String result = "rollback";
	protected String approveIdea;
	protected String rollbackToTransition;
	protected String operator;

	public RollbackTaskCmd(String taskId, String approveIdea, String rollbackToTransition) {
		this.taskId = taskId;
		this.approveIdea = approveIdea;
		this.rollbackToTransition = rollbackToTransition;
	}

	public RollbackTaskCmd(String taskId, String result, String approveIdea, String rollbackToTransition) {
		this(taskId, approveIdea, rollbackToTransition);
		if (StringUtil.isNotEmpty(result)) {
			this.result = result;
		}
	}

	public RollbackTaskCmd(String taskId, String result, String approveIdea, String rollbackToTransition, String operator) {
		this(taskId, result, approveIdea, rollbackToTransition);
		this.operator = operator;
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		ExecutionImpl execution = task.getExecution();
		// This class returns along a transition or to the previous task, so sendBack is given no
		// node.
		execution.setRollbackTransition(rollbackToTransition);
		sendBack(task, null);
		return null;
	}

	/** 以退回的结果办理任务, 之后清掉执行上的退回设置 */
	protected void sendBack(TaskImpl task, String rollbackToNode) {
		ExecutionImpl execution = task.getExecution();
		execution.setRollbackToNode(rollbackToNode);
		// An operator other than the assignee is recorded as acting for them.
		if (StringUtil.isNotEmpty(operator) && !operator.equals(task.getAssignee())) {
			task.setProxyUser(operator);
		}
		task.setResult(result);
		task.setApproveIdea(approveIdea);
		try {
			// The result doubles as the outcome passed to complete.
			task.complete(result);
		} finally {
			// Cleared in finally, even when complete throws, so rollback settings never stay on
			// the execution for a later completion.
			execution.setRollbackTransition(null);
			execution.setRollbackToNode(null);
		}
	}
}
