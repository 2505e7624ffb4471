/*
 * Queries the tasks whose super task has the given dbid, sorted by dbid.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;

import java.util.List;

import org.hibernate.Session;

/**
 * 任务的子任务
 */
public class GetSubTasksCmd extends AbstractCommand<List<Task>> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetSubTasksCmd(String taskId) {
		this.taskId = taskId;
	}

	@SuppressWarnings("unchecked")
	public List<Task> execute(Environment environment) {
		// taskId is parsed to a long for the dbid match; a non-numeric id throws
		// NumberFormatException, and a task with no subtasks gives an empty list.
		return environment.get(Session.class).createQuery("from TaskImpl t where t.superTask.dbid = :dbid order by t.dbid")
				.setLong("dbid", Long.parseLong(taskId)).list();
	}
}
