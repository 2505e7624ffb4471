/*
 * Removes from a task every participation whose user, group and type all equal the given ones. It
 * reuses the fields of AddParticipationCmd; the swimlane argument is passed on but not compared.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.ParticipationImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.Iterator;

/**
 * 去掉任务上该用户或该组以该方式的参与
 */
public class RemoveParticipantCmd extends AddParticipationCmd {

	private static final long serialVersionUID = 1L;

	public RemoveParticipantCmd(String taskId, String swimlaneId, String userId, String groupId, String type) {
		super(taskId, swimlaneId, userId, groupId, type);
	}

	public Void execute(Environment environment) {
		TaskImpl task = getTask(environment, taskId);
		// Iterator.remove lets matches be dropped while looping without a
		// ConcurrentModificationException.
		for (Iterator<ParticipationImpl> it = task.getParticipations().iterator(); it.hasNext();) {
			ParticipationImpl participation = it.next();
			// All matches are removed, not just the first; a null argument matches only a null
			// field, so it is not a wildcard.
			if (same(userId, participation.getUserId()) && same(groupId, participation.getGroupId()) && same(type, participation.getType())) {
				it.remove();
			}
		}
		return null;
	}

	/**
	 * Null-safe equality: two nulls are equal, null and a value are not.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
