/*
 * Completes one workflow task. execute loads the task by its numeric id from the DbSession and
 * refuses a suspended task. It then records the result, the approval idea and, when the operator
 * differs from the assignee, a proxy user. Finally it completes the task along a named transition
 * or by default. When no live task exists but the history lookup yields an execution id, the state
 * of that process instance is returned instead of an error. The constructors set
 * transitionSpecified only for a non-empty transition, and that flag alone picks which complete
 * overload runs.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * 完成任务Cmd
 */
public class CompleteTaskCmd extends AbstractCommand<String>{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Used only by showParameter, and only when debug logging is enabled.
	 */
	private static final Log log = Log.getLog(CompleteTaskCmd.class.getName());
	
	//任务id
	protected String taskId;
	
	//任务处理结果
	protected String result;
	
	//审批意见
	protected String approveIdea;
	
	//下一节点
	protected String transition;
	
	//操作人员
	protected String operator;
	
	//是否指定下一节点
	protected boolean transitionSpecified;
	
	
	/**
	 * Leaves transition null and transitionSpecified false, so execute calls complete() with no
	 * transition name.
	 */
	public CompleteTaskCmd(String taskId, String result, String idea) {
		this.taskId = taskId;
		this.result = result;
		this.approveIdea = idea;
		this.transitionSpecified = false;
	}

	/**
	 * @param String taskId 任务id
	 * @param String result 任务处理结果
	 * @param String idea 审批意见
	 * @param String transition 下一节点
	 */
	public CompleteTaskCmd(String taskId, String result, String idea, String transition) {
		this.taskId = taskId;
		this.result = result;
		this.approveIdea = idea;
		// A null or empty transition leaves transitionSpecified at its default false. Passing ""
		// therefore behaves exactly like the three-argument constructor.
		if(transition != null && transition.length()>0) {
			this.transition = transition;
			transitionSpecified = true;
		}
	}
	
	/**
	 * @param String taskId 任务id
	 * @param String result 任务处理结果
	 * @param String idea 审批意见
	 * @param String transition 下一节点
	 * @param String operator 操作人
	 */
	public CompleteTaskCmd(String taskId, String result, String idea, String transition, String operator) {
		// Delegates to the four-argument constructor so transition handling is identical. A null
		// or empty operator later skips the proxy check in execute.
		this(taskId, result, idea, transition);
		this.operator = operator;
	}
	
	public String execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// This check runs before parsing, because Long.parseLong throws NumberFormatException on
		// null or empty input. A non-numeric id still throws that exception on the next line.
		if(this.taskId == null || "".equals(taskId)) {
			throw new WorkflowException("com.fenrivan.workflow.taskid.empty");
		}
		TaskImpl taskImpl = dbSession.get(TaskImpl.class, Long.parseLong(this.taskId));
		if(taskImpl == null) {
			// A missing live task is looked up in task history to tell a finished task apart from
			// an unknown id.
			String executionId = dbSession.getExecutionIdFromHistoryTask(this.taskId);
			if (StringUtil.isEmpty(executionId)) {
				throw new WorkflowException("com.fenrivan.workflow.task.notfound");
			}
			else{
				// For a task found only in history, the process instance state string is returned
				// instead of throwing.
				String processInstanceId = WF.getProcessInstanceId(executionId);
				return dbSession.getProcessInstanceState(processInstanceId);
			}
		}
		// Only the exact state "suspended" is refused; any other state goes on to completion.
		if("suspended".equals(taskImpl.getState())) {
			throw new WorkflowException("com.fenrivan.workflow.task.suspended");
		}
		// 代理人与当前办理人不一致,代理办理
		if(!StringUtil.isEmpty(this.operator) && !this.operator.equals(taskImpl.getAssignee())) {
			// Example: with assignee "a", operator "b" records proxy user "b", while operator "a"
			// records nothing.
			taskImpl.setProxyUser(this.operator);
		}
		taskImpl.setResult(this.result);
		taskImpl.setApproveIdea(this.approveIdea);
		// Logging happens after the task fields are set but before completion, so the debug line
		// is written even if complete throws.
		showParameter();
		if(transitionSpecified) {
			return taskImpl.complete(transition);
		}
		return taskImpl.complete();
	}

	@Override
	public void showParameter() {
		// The string is built only when debug is on, so it costs nothing otherwise.
		if(log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("CompleteTaskCmd: {TaskId=").append(this.taskId)
				.append(", Result=").append(this.result)
				.append(", Idea=").append(this.approveIdea)
				.append(", Transition=").append(this.transition)
				.append(", Operator=").append(this.operator)
				.append("}");
			log.debug(parameters.toString());
		}
		
	}

}
