/*
 * Saves a draft of the handling on a task: result, approve idea and proxy user. The task is not
 * completed and stays open.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 暂存办理结果与审批意见, 任务仍待办
 */
public class SaveToEditTaskCmd extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String result;
	private String approveIdea;
	private String operator;

	public SaveToEditTaskCmd(String taskId, String result, String approveIdea, String operator) {
		this.taskId = taskId;
		this.result = result;
		this.approveIdea = approveIdea;
		this.operator = operator;
	}

	public String execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		task.setResult(result);
		task.setApproveIdea(approveIdea);
		// An operator other than the assignee is recorded as proxy user; empty operator leaves it
		// unset.
		if (StringUtil.isNotEmpty(operator) && !operator.equals(task.getAssignee())) {
			task.setProxyUser(operator);
		}
		return task.getId();
	}
}
