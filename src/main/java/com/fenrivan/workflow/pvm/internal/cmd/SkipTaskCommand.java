/*
 * Completes a task for its handler with result "skip", following the given transition or a default
 * outcome. An operator other than the assignee is recorded as proxy user, and a next assignee may
 * be passed on. Returns what task completion returns.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 跳过任务: 不经办理人, 沿给定(或缺省)的连线走到下一节点, 可指定下一办理人
 */
public class SkipTaskCommand extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String operator;
	private String transition;
	private String nextAssignee;

	public SkipTaskCommand(String taskId, String operator, String transition, String nextAssignee) {
		this.taskId = taskId;
		this.operator = operator;
		this.transition = transition;
		this.nextAssignee = nextAssignee;
	}

	public String execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		if (StringUtil.isNotEmpty(operator) && !operator.equals(task.getAssignee())) {
			task.setProxyUser(operator);
		}
		task.setResult("skip");
		// An empty transition is sent as the outcome "no_outcome_specified", so the task activity
		// chooses the path.
		return task.complete(StringUtil.isEmpty(transition) ? "no_outcome_specified" : transition, nextAssignee, null);
	}
}
