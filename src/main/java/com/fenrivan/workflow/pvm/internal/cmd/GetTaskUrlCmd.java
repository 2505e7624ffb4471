/*
 * Resolves a task's URL. A plain URL is returned as given. An expression is first filled in by
 * Format.formatKeyValue from the root execution of the task's process tree and, if it is still an
 * expression, evaluated against that execution.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

public class GetTaskUrlCmd extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(GetTaskUrlCmd.class.getName());
	protected String taskId;
	protected String url;

	public GetTaskUrlCmd(String taskId, String url) {
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
		this.url = url;
	}

	public String execute(Environment environment) throws Exception {
		showParameter();
		
		// Plain URLs return before any database access, so the task is never loaded and a missing
		// task goes unnoticed on this path.
		if (!WF.isExpr(url)) {
			return url;
		}

		// 根据taskId获取根执行实例
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		Execution execution = task.getExecution();
		// A task with a parentExecutionId climbs from that execution; otherwise it climbs from its
		// execution's parent when there is one; with neither, the task's own execution is used.
		if (!StringUtil.isEmpty(task.getParentExecutionId())) {
			execution = this.getRootExecution(dbSession, task.getParentExecutionId());
		} else if (execution.getParent() != null) {
			execution = this.getRootExecution(dbSession, execution.getParent().getId());
		}

		// 对url进行格式化处理
		url = Format.formatKeyValue((ExecutionImpl) execution, url);

		// 经过格式化可能已经不是一个表达式，如果不是直接返回结果
		if (!WF.isExpr(url)) {
			// The url field was overwritten with the formatted text above, so a later execute on
			// this same instance starts from that text.
			return url;
		}

		// 将格式化后的url当做表达式处理，并执行
		Expression expr = Expression.create(url);
		String result = null;

		// The evaluation result is cast to String; a non-String result raises ClassCastException.
		result = (String) expr.evaluate(execution);

		if (result != null) {
			return result;
		}

		return null;
	}

	/**
	 * Loads each execution by id and follows getSuperProcessExecution links until one has none,
	 * costing one lookup per level of sub-process nesting.
	 */
	private Execution getRootExecution(DbSession dbSession, String executionId) {
		ExecutionImpl execution = dbSession.findExecutionById(executionId);
		Execution superExecution = execution.getSuperProcessExecution();
		if (superExecution == null) {
			return execution;
		} else {
			return this.getRootExecution(dbSession, superExecution.getId());
		}
	}

	@Override
	public void showParameter() {
		if (log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("GetTaskUrlCmd: {").append("TaskId=").append(taskId).append(", Url=").append(url)
					.append("}");

			log.debug(parameters.toString());
		}
	}
}
