/*
 * Refuses a task with the result "refuse" and the given idea. When the current activity has an
 * outgoing transition named "refuse", completion follows it. Otherwise the task is completed with
 * signalling turned off and the process instance ends with refused state and result "refuse".
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 否决任务: 结果为 refuse; 节点有名为 refuse 的出口时沿它走, 否则流程实例以否决结束
 */
public class RefuseTaskCmd extends AbstractCommand<Void> {

	private static final long serialVersionUID = 1L;

	private String taskId;
	private String approveIdea;
	private String operator;

	public RefuseTaskCmd(String taskId, String approveIdea, String operator) {
		this.taskId = taskId;
		this.approveIdea = approveIdea;
		this.operator = operator;
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		// An operator other than the assignee is recorded as acting for them; empty operator
		// leaves the task as is.
		if (StringUtil.isNotEmpty(operator) && !operator.equals(task.getAssignee())) {
			task.setProxyUser(operator);
		}
		task.setResult("refuse");
		task.setApproveIdea(approveIdea);
		ExecutionImpl execution = task.getExecution();
		// Only the exact transition name "refuse" selects the first branch.
		if (execution.getActivity().findOutgoingTransition("refuse") != null) {
			task.complete("refuse");
		} else {
			// Turned off before completing, and the instance is ended right after the task.
			task.setSignalling(false);
			task.complete("refuse");
			execution.getProcessInstance().setResult("refuse");
			execution.getProcessInstance().end(HistoryProcessInstance.STATE_REFUSED);
		}
		return null;
	}
}
