/*
 * Saves a task: a new task is inserted, an existing one is merged, and the id is returned.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import org.hibernate.Session;

/**
 * 保存任务, 返回它的编号
 */
public class SaveTaskCmd extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;

	private TaskImpl task;

	public SaveTaskCmd(TaskImpl task) {
		this.task = task;
	}

	public String execute(Environment environment) {
		Session session = environment.get(Session.class);
		// dbid 0 marks a task that was never saved, such as one made by NewTaskCmd.
		if (task.getDbid() == 0) {
			session.save(task);
			return task.getId();
		}
		// merge returns the managed copy, so the id is read from it and not from the passed
		// object.
		return ((TaskImpl) session.merge(task)).getId();
	}
}
