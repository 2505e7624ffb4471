/*
 * Collects the group ids that take part in a task. The task's participations with a non-null
 * groupId are read through a Hibernate Criteria query. When there are none, the task definition's
 * candidate-groups expression is used instead, split on commas. Null is returned when the task is
 * missing or defines no such expression.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Participation;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.ParticipationImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class GetTaskGroupsCmd extends AbstractCommand<List<String>> {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(GetTaskGroupsCmd.class.getName());

	protected String taskId;
	protected String swimlaneId;

	public GetTaskGroupsCmd(String taskId, String swimlaneId) {
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
		this.swimlaneId = swimlaneId;
	}

	public List<String> execute(Environment environment) throws Exception {
		showParameter();
		Session session = environment.get(Session.class);
		Criteria criteria = session.createCriteria(ParticipationImpl.class);
		if (taskId != null) {
			// taskId is parsed to a long and matched against the database id of the
			// participation's task.
			criteria.add(Restrictions.eq("task.dbid", Long.parseLong(taskId)));
		} else if (swimlaneId != null) {
			criteria.add(Restrictions.eq("swimlane.dbid", Long.parseLong(swimlaneId)));
		} else {
			throw new WorkflowException("no task nor swimlane specified");
		}
		// Participations whose groupId is null are excluded from the query.
		criteria.add(Restrictions.isNotNull("groupId"));

		@SuppressWarnings("unchecked")
		List<Participation> participations = criteria.list();

		if (participations != null && participations.size() > 0) {
			// Group ids are kept in query order, duplicates included.
			List<String> groups = new ArrayList<String>();
			for (Participation p : participations) {
				groups.add(p.getGroupId());
			}
			return groups;
		}
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		if (task != null) {
			Expression groupExpression = task.getTaskDefinition().getCandidateGroupsExpression();
			if (groupExpression == null) {
				return null;
			}
			// The raw expression text is split without evaluation or trimming, so "deptA, deptB"
			// gives "deptA" and " deptB"; Arrays.asList returns a fixed-size list.
			return Arrays.asList(groupExpression.getExpressionString().split(","));
		}
		return null;
	}

	@Override
	public void showParameter() {
		if (log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("GetTaskGroupsCmd : {").append("TaskId=").append(taskId).append("}");
			log.debug(parameters.toString());
		}
	}
}
