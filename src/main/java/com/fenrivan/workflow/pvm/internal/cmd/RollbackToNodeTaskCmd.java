/*
 * Rolls a task back to a named node. Before completing, approve idea, operator and proxy user are
 * set on the execution and a TaskCompleteToNode history event is fired with it. The task is then
 * completed through sendBack with the node from nodeOf, which subclasses override to pick the node
 * another way.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskCompleteToNode;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

/**
 * 退回到指定的任务节点, 由该节点最近一次的办理人办理; 本任务的历史记为办到该节点
 */
public class RollbackToNodeTaskCmd extends RollbackTaskCmd {

	private static final long serialVersionUID = 1L;

	protected String rollbackToNode;

	public RollbackToNodeTaskCmd(String taskId, String approveIdea, String rollbackToNode) {
		super(taskId, approveIdea, null);
		this.rollbackToNode = rollbackToNode;
	}

	public RollbackToNodeTaskCmd(String taskId, String result, String approveIdea, String rollbackToNode) {
		super(taskId, result, approveIdea, null);
		this.rollbackToNode = rollbackToNode;
	}

	public RollbackToNodeTaskCmd(String taskId, String result, String approveIdea, String rollbackToNode, String operator) {
		super(taskId, result, approveIdea, null, operator);
		this.rollbackToNode = rollbackToNode;
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		task.getExecution().setApproveIdea(approveIdea);
		// With no operator, the assignee counts as the operator.
		task.getExecution().setOperator(operator != null ? operator : task.getAssignee());
		// A proxy user is set only when the operator differs from the assignee; otherwise it is
		// cleared.
		task.getExecution().setProxyUser(operator != null && !operator.equals(task.getAssignee()) ? operator : null);
		// Fired before nodeOf, so if a subclass throws there, the whole transaction, event
		// included, is rolled back by the command service.
		HistoryEvent.fire(new TaskCompleteToNode(), task.getExecution());
		sendBack(task, nodeOf(task));
		return null;
	}

	/**
	 * Hook for subclasses; here the node given to the constructor.
	 */
	protected String nodeOf(TaskImpl task) {
		return rollbackToNode;
	}
}
