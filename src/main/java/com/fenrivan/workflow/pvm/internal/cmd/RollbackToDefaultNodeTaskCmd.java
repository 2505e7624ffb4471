/*
 * Rolls a task back to a default node instead of a node given by the caller. The task definition's
 * default rollback node is used first, then the process definition's. If neither gives a non-empty
 * name, WorkflowException is raised.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 退回到缺省的退回节点: 任务定义给出的, 否则流程定义给出的
 */
public class RollbackToDefaultNodeTaskCmd extends RollbackToNodeTaskCmd {

	private static final long serialVersionUID = 1L;

	public RollbackToDefaultNodeTaskCmd(String taskId, String approveIdea) {
		// No node is passed up because nodeOf below works it out when the command runs.
		super(taskId, approveIdea, null);
	}

	public RollbackToDefaultNodeTaskCmd(String taskId, String result, String approveIdea) {
		super(taskId, result, approveIdea, null);
	}

	public RollbackToDefaultNodeTaskCmd(String taskId, String result, String approveIdea, String operator) {
		super(taskId, result, approveIdea, null, operator);
	}

	protected String nodeOf(TaskImpl task) {
		TaskDefinitionImpl taskDefinition = task.getTaskDefinition();
		// A task without a task definition goes straight to the process definition's setting.
		String node = taskDefinition == null ? null : taskDefinition.getDefaultRollbackNode();
		// An empty node name counts as unset, like null.
		if (StringUtil.isEmpty(node)) {
			node = task.getExecution().getProcessDefinition().getDefaultRollbackNode();
		}
		if (StringUtil.isEmpty(node)) {
			throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notfound");
		}
		return node;
	}
}
