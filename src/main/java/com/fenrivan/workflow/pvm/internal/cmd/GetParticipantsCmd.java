/*
 * Returns the participations of one task as a new list.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Participation;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务的全部参与者
 */
public class GetParticipantsCmd extends AbstractCommand<List<Participation>> {

	private static final long serialVersionUID = 1L;

	private String taskId;

	public GetParticipantsCmd(String taskId, String swimlaneId) {
		// Only the task id is kept; the swimlane argument is not stored.
		this.taskId = taskId;
	}

	public List<Participation> execute(Environment environment) {
		// Copied into a new list, so changes to the result do not touch the task's own collection.
		return new ArrayList<Participation>(getTask(environment, taskId).getParticipations());
	}
}
