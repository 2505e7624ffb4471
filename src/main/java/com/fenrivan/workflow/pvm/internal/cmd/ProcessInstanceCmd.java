/*
 * Carries out one admin action on a process instance. Cascade delete removes open tasks, the
 * instance, and the history rows of the instance and of executions under it. Suspend and resume
 * change the instance and set the state of each of its tasks. Any other action string ends the
 * instance, with the string used as both result and end reason.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import org.hibernate.Session;

/**
 * 对一个流程实例的管理动作: 挂起、恢复(连同它的任务)、以某原因结束、连同历史一起删除
 */
public class ProcessInstanceCmd implements Command<Void> {

	private static final long serialVersionUID = 1L;

	public static final String SUSPEND = "suspend";
	public static final String RESUME = "resume";
	public static final String DELETE_CASCADE = "deleteCascade";

	private String processInstanceId;
	private String action;

	/** action 为 suspend、resume、deleteCascade, 其余为结束的原因 */
	public ProcessInstanceCmd(String processInstanceId, String action) {
		this.processInstanceId = processInstanceId;
		this.action = action;
	}

	public Void execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		// Looked up before the branch; only cascade delete tolerates a null result.
		ExecutionImpl processInstance = dbSession.findProcessInstanceById(processInstanceId);
		if (DELETE_CASCADE.equals(action)) {
			Session session = environment.get(Session.class);
			// History is still cleared when the runtime instance is already gone, for example
			// after it ended.
			if (processInstance != null) {
				for (TaskImpl task : dbSession.findTasksByProcessInstance(processInstanceId)) {
					// Tasks go first, before the instance they point at.
					dbSession.delete(task);
				}
				dbSession.delete(processInstance);
			}
			// Comments come before history tasks, because comments are reached through a history
			// task.
			for (String entity : new String[] { "HistoryCommentImpl", "HistoryActivityInstanceImpl", "HistoryTaskImpl" }) {
				// Comments have no execution id of their own, so they are matched through their
				// history task's execution id.
				String path = entity.equals("HistoryCommentImpl") ? "e.historyTask.executionId" : "e.executionId";
				// Matches the instance id itself and child executions below it; for id "p.7" it
				// takes "p.7" and "p.7.3", but not "p.70".
				for (Object history : session.createQuery("select e from " + entity + " e where " + path + " = :id or " + path + " like :prefix")
						.setString("id", processInstanceId).setString("prefix", processInstanceId + ".%").list()) {
					// Entities are deleted one by one through the session, which loads each before
					// deleting it.
					session.delete(history);
				}
			}
			// Bulk HQL deletes run straight against the table and skip session cascades.
			session.createQuery("delete from HistoryVariableImpl v where v.processInstanceId = :id").setString("id", processInstanceId).executeUpdate();
			session.createQuery("delete from HistoryProcessInstanceImpl h where h.processInstanceId = :id").setString("id", processInstanceId).executeUpdate();
			return null;
		}
		if (processInstance == null) {
			// Every action except cascade delete needs an existing instance.
			throw new WorkflowException("process instance " + processInstanceId + " doesn't exist");
		}
		if (SUSPEND.equals(action) || RESUME.equals(action)) {
			for (TaskImpl task : dbSession.findTasksByProcessInstance(processInstanceId)) {
				// Tasks get the literal "suspended" on suspend and the open state on resume.
				task.setState(SUSPEND.equals(action) ? "suspended" : TaskImpl.STATE_OPEN);
			}
			if (SUSPEND.equals(action)) {
				processInstance.suspend();
			} else {
				processInstance.resume();
			}
		} else {
			// The action doubles as result and end reason; for example "cancel" ends the instance
			// with "cancel".
			processInstance.setResult(action);
			processInstance.end(action);
		}
		return null;
	}
}
