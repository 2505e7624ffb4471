/*
 * Recalls a task sent by its previous handler by completing it with the outcome "recall". Returns
 * false without change when a given operator is not the task's last operator, or when the task has
 * already been signed.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.SignState;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 召回: 上一任务的办理人把已发出的任务收回, 回到自己办理. 给了操作人而他不是上一办理人,
 * 或任务已被签收时不能召回, 返回 false
 */
public class RecallTaskCmd extends AbstractCommand<Boolean> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String operator;

	public RecallTaskCmd(String taskId) {
		this.taskId = taskId;
	}

	public RecallTaskCmd(String taskId, String operator) {
		this.taskId = taskId;
		this.operator = operator;
	}

	public Boolean execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		// A null or empty operator skips the check, so any caller may recall.
		if (StringUtil.isNotEmpty(operator) && !operator.equals(task.getLastOperator())) {
			return false;
		}
		// Once signed by its new handler the task can no longer be recalled.
		if (SignState.STATE_SIGNED.equals(task.getSignState())) {
			return false;
		}
		task.setResult("recall");
		// The result is set on the execution as well as the task before completing, so both carry
		// "recall" while the completion runs.
		task.getExecution().setResult("recall");
		task.complete("recall");
		return true;
	}
}
