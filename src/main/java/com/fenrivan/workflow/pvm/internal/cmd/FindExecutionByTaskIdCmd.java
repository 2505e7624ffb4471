/*
 * Finds the process-level execution for a live task. execute loads the task by numeric id, picks
 * an id from the task's execution chain, and loads that execution through the DbSession. A
 * signtask or a sub-execution id resolves to the parent's id. Otherwise the super process
 * execution's id is used if there is one, else the task execution's own id.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

/**
 * <p>
 * Title: FindExecutionByTaskIdCmd
 * </p>
 * <p>
 * Description: 查询流程实例
 * </p>
 *
 */
public class FindExecutionByTaskIdCmd extends AbstractCommand<Execution> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(FindExecutionByTaskIdCmd.class.getName());

	protected String taskId;

	/**
	 * The emptiness check runs at construction; a non-numeric id is only caught when execute
	 * parses it.
	 */
	public FindExecutionByTaskIdCmd(String taskId) {
		if (StringUtil.isEmpty(taskId))
			throw new WorkflowException("taskId is null");
		this.taskId = taskId;
	}

	/**
	 * <p>
	 * Description: 其他类调用execute方法进行查询
	 * </p>
	 * 
	 * @param environment
	 * @return
	 * @see com.fenrivan.workflow.api.cmd.Command#execute(com.fenrivan.workflow.api.cmd.Environment)
	 */
	@Override
	public Execution execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// 获取任务
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(this.taskId));
		if (task == null) {
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}
		// 会签任务或子执行取父执行,否则取上级流程执行或自身
		String processInstanceId = null;
		ExecutionImpl executionImpl = task.getExecution();
		// Either condition reads the parent, which must be non-null for such tasks or getId throws
		// NullPointerException.
		if ("signtask".equals(task.getActivityType()) || WF.isSubExecution(task.getExecutionId())) {
			processInstanceId = executionImpl.getParent().getId();
		} else {
			// Example: a task whose execution has a super process execution resolves to that super
			// execution's id.
			if (executionImpl.getSuperProcessExecution() != null) {
				processInstanceId = executionImpl.getSuperProcessExecution().getId();
			} else {
				processInstanceId = executionImpl.getId();
			}
		}
		return dbSession.findExecutionById(processInstanceId);
	}

	@Override
	public void showParameter() {
	}

}
