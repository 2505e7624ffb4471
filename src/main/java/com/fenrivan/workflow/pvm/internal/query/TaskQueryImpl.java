/*
 * Builds and runs an HQL query over TaskImpl rows from filters set through chained setters, each
 * of which stores a value and returns this. At run time, execute first loads the candidate user's
 * group ids from the IdentitySession of the current environment. The inherited execute then uses
 * hql to build the query text and applyParameters to bind its values. hql adds one condition for
 * each non-null or enabled filter, and applyParameters binds only the placeholders that actually
 * appear, which keeps the two in step. The inherited count flag decides both the select clause and
 * whether ordering is added.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.TaskQuery;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;

/**
 * 缺省的待办任务查询, 以HQL在任务与参与者上进行; 候选人的组取自身份服务
 */
public class TaskQueryImpl extends AbstractQuery implements TaskQuery {

	private static final long serialVersionUID = 1L;

	protected String assignee;
	protected String assigneeLike;
	protected String assigneeName;
	protected String assigneeNameLike;
	protected boolean unassigned;
	protected String candidate;
	/**
	 * Group ids of the candidate, filled in by execute; hql and applyParameters read it whenever
	 * candidate is set, so they rely on execute having run first.
	 */
	protected List<String> candidateGroups;
	protected String candidateGroup;
	protected String branchId;
	protected String executionId;
	protected String processInstanceId;
	protected String processDefinitionId;
	protected List<String> processDefinitionKeys;
	protected String processDefinitionBranch;
	protected String activityName;
	protected List<String> activityNames;
	protected String lastResult;
	protected String sendedUser;
	protected String appId;
	protected boolean appIdLike;
	protected String appType;
	protected String appValue;
	protected String appSQL;
	protected boolean findByUserId;
	protected boolean hasSignTask;
	/**
	 * Defaults to true, which adds no filter; only false together with a candidate adds the
	 * last-operator condition in hql.
	 */
	protected boolean approveByLast = true;
	/**
	 * null applies no state filter; true and false select suspended or not-suspended tasks.
	 */
	protected Boolean suspended;

	public String hql() {
		// When count is true the query returns a single Long row, and the ordering at the end is
		// skipped.
		StringBuilder hql = new StringBuilder(count ? "select count(task) from TaskImpl as task" : "select task from TaskImpl as task");
		if (assignee != null) {
			appendWhereClause("task.assignee = :assignee", hql);
		}
		if (assigneeLike != null) {
			appendWhereClause("task.assignee like :assigneeLike", hql);
		}
		if (assigneeName != null) {
			appendWhereClause("task.assigneeName = :assigneeName", hql);
		}
		if (assigneeNameLike != null) {
			appendWhereClause("task.assigneeName like :assigneeNameLike", hql);
		}
		if (unassigned) {
			appendWhereClause("task.assignee is null", hql);
		}
		// A candidate matches a participation row for the user, or for any group the user belongs
		// to. Example: candidate u1 in groups g1 and g2 with branchId b1 gives p.userId =
		// :candidate or (p.groupId in (:candidateGroups) and (p.branchId = :branchId or
		// task.branchId = :branchId or task.branchId = 'all')). With no groups, only the user test
		// remains and branchId is left out.
		if (candidate != null) {
			StringBuilder who = new StringBuilder("p.userId = :candidate");
			if (!candidateGroups.isEmpty()) {
				who.append(" or (p.groupId in (:candidateGroups)");
				if (branchId != null) {
					who.append(" and (p.branchId = :branchId or task.branchId = :branchId or task.branchId = 'all')");
				}
				who.append(")");
			}
			appendWhereClause("exists (select p from ParticipationImpl p where p.task = task and (" + who + "))", hql);
			// Candidate queries also keep only tasks whose signState is 'unsigned'.
			appendWhereClause("task.signState = 'unsigned'", hql);
		} else if (branchId != null) {
			appendWhereClause("task.branchId = :branchId", hql);
		}
		if (candidateGroup != null) {
			appendWhereClause("task.taskGroup like :candidateGroup", hql);
		}
		if (executionId != null) {
			appendWhereClause("task.executionId = :executionId", hql);
		}
		if (processInstanceId != null) {
			appendWhereClause("task.processInstanceId = :processInstanceId", hql);
			// By default only top-level tasks of the instance are returned; hasSignTask(true) also
			// includes tasks that have a superTask.
			if (!hasSignTask) {
				appendWhereClause("task.superTask is null", hql);
			}
		}
		if (processDefinitionId != null) {
			appendWhereClause("task.processDefinitionId = :processDefinitionId", hql);
		}
		if (processDefinitionKeys != null) {
			appendWhereClause("task.processDefinitionKey in (:processDefinitionKeys)", hql);
		}
		if (processDefinitionBranch != null) {
			appendWhereClause("task.processDefinitionBranch = :processDefinitionBranch", hql);
		}
		if (activityName != null) {
			appendWhereClause("task.activityName = :activityName", hql);
		}
		if (activityNames != null) {
			appendWhereClause("task.activityName in (:activityNames)", hql);
		}
		if (lastResult != null) {
			appendWhereClause("task.lastResult = :lastResult", hql);
		}
		// sendedUser is compared with the task's lastOperator.
		if (sendedUser != null) {
			appendWhereClause("task.lastOperator = :sendedUser", hql);
		}
		if (appId != null) {
			appendWhereClause(appIdLike ? "task.appId like :appId" : "task.appId = :appId", hql);
		}
		if (appType != null) {
			appendWhereClause("task.appType = :appType", hql);
		}
		if (appValue != null) {
			appendWhereClause("task.appValue like :appValue", hql);
		}
		// appSQL is inserted verbatim as an HQL condition; applyParameters binds nothing for it.
		if (appSQL != null) {
			appendWhereClause(appSQL, hql);
		}
		// With approveByLast(false), tasks last handled by the candidate are dropped unless the
		// task's approveByLast is null or 'Y'.
		if (!approveByLast && candidate != null) {
			appendWhereClause("(task.approveByLast is null or task.approveByLast = 'Y' or task.lastOperator != :candidate)", hql);
		}
		if (suspended != null) {
			appendWhereClause(suspended ? "task.state = 'suspended'" : "task.state != 'suspended'", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	/**
	 * Binds values for the placeholders that hql produced. Like filters are wrapped in % on both
	 * sides, so assigneeLike li becomes %li%. appId is wrapped only when appIdLike is set.
	 */
	protected void applyParameters(Query query) {
		set(query, "assignee", assignee);
		set(query, "assigneeLike", assigneeLike == null ? null : "%" + assigneeLike + "%");
		set(query, "assigneeName", assigneeName);
		set(query, "assigneeNameLike", assigneeNameLike == null ? null : "%" + assigneeNameLike + "%");
		set(query, "candidate", candidate);
		// Uses the same test as the group clause in hql, so the list is bound only when
		// :candidateGroups exists in the query.
		if (candidate != null && !candidateGroups.isEmpty()) {
			query.setParameterList("candidateGroups", candidateGroups);
		}
		set(query, "branchId", branchId);
		set(query, "candidateGroup", candidateGroup == null ? null : "%" + candidateGroup + "%");
		set(query, "executionId", executionId);
		set(query, "processInstanceId", processInstanceId);
		set(query, "processDefinitionId", processDefinitionId);
		// List parameters are bound under the same null checks that hql uses for their in clauses.
		if (processDefinitionKeys != null) {
			query.setParameterList("processDefinitionKeys", processDefinitionKeys);
		}
		set(query, "processDefinitionBranch", processDefinitionBranch);
		set(query, "activityName", activityName);
		if (activityNames != null) {
			query.setParameterList("activityNames", activityNames);
		}
		set(query, "lastResult", lastResult);
		set(query, "sendedUser", sendedUser);
		set(query, "appId", appId == null ? null : appIdLike ? "%" + appId + "%" : appId);
		set(query, "appType", appType);
		set(query, "appValue", appValue == null ? null : "%" + appValue + "%");
	}

	/**
	 * Skips null values and names absent from the query text; branchId, for example, can be set
	 * yet unused when a candidate has no groups.
	 */
	private void set(Query query, String name, String value) {
		if (value != null && query.getQueryString().contains(":" + name)) {
			query.setString(name, value);
		}
	}

	/**
	 * Loads the candidate's group ids before the inherited execute builds and binds the query,
	 * since both steps need them.
	 */
	public Object execute(org.hibernate.Session session) {
		if (candidate != null) {
			candidateGroups = EnvironmentImpl.getFromCurrent(IdentitySession.class).findGroupIdsByUser(candidate);
		}
		return super.execute(session);
	}

	public TaskQuery assignee(String assignee) {
		this.assignee = assignee;
		return this;
	}

	public TaskQuery assigneeLike(String assignee) {
		this.assigneeLike = assignee;
		return this;
	}

	public TaskQuery assigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
		return this;
	}

	public TaskQuery assigneeNameLike(String assigneeName) {
		this.assigneeNameLike = assigneeName;
		return this;
	}

	public TaskQuery unassigned() {
		this.unassigned = true;
		return this;
	}

	public TaskQuery candidate(String userId) {
		this.candidate = userId;
		return this;
	}

	public TaskQuery candidate(String userId, String branchId) {
		this.candidate = userId;
		this.branchId = branchId;
		return this;
	}

	public TaskQuery candidateGroup(String group) {
		this.candidateGroup = group;
		return this;
	}

	public TaskQuery branchId(String branchId) {
		this.branchId = branchId;
		return this;
	}

	public TaskQuery executionId(String executionId) {
		this.executionId = executionId;
		return this;
	}

	public TaskQuery processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public TaskQuery processDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
		return this;
	}

	/**
	 * Splits a comma-separated list, so a,b gives [a, b]; a value that StringUtil.isEmpty accepts
	 * clears the filter to null.
	 */
	public TaskQuery processDefinitionKeys(String processDefinitionKeys) {
		this.processDefinitionKeys = StringUtil.isEmpty(processDefinitionKeys) ? null : new ArrayList<String>(Arrays.asList(processDefinitionKeys.split(",")));
		return this;
	}

	public TaskQuery processDefinitionBranch(String processDefinitionBranch) {
		this.processDefinitionBranch = processDefinitionBranch;
		return this;
	}

	public TaskQuery activityName(String activityName) {
		this.activityName = activityName;
		return this;
	}

	public TaskQuery activityNames(String activityNames) {
		this.activityNames = StringUtil.isEmpty(activityNames) ? null : new ArrayList<String>(Arrays.asList(activityNames.split(",")));
		return this;
	}

	public TaskQuery lastResult(String lastResult) {
		this.lastResult = lastResult;
		return this;
	}

	public TaskQuery sendedUser(String userId) {
		this.sendedUser = userId;
		return this;
	}

	public TaskQuery appId(String appId) {
		this.appId = appId;
		return this;
	}

	/**
	 * Sets appId and turns on like mode, so hql uses like and applyParameters wraps the value in
	 * %.
	 */
	public TaskQuery appIdLike(String appId) {
		this.appId = appId;
		this.appIdLike = true;
		return this;
	}

	public TaskQuery appType(String appType) {
		this.appType = appType;
		return this;
	}

	public TaskQuery appValue(String appValue) {
		this.appValue = appValue;
		return this;
	}

	public TaskQuery appSQL(String appSQL) {
		this.appSQL = appSQL;
		return this;
	}

	public TaskQuery findByUserId(boolean isFindByUserId) {
		this.findByUserId = isFindByUserId;
		return this;
	}

	/** 为真时按流程实例查任务也包括会签等的子任务 */
	public TaskQuery hasSignTask(boolean hasSignTask) {
		this.hasSignTask = hasSignTask;
		return this;
	}

	public TaskQuery approveByLast(boolean approveByLast) {
		this.approveByLast = approveByLast;
		return this;
	}

	public TaskQuery suspended() {
		this.suspended = true;
		return this;
	}

	public TaskQuery notSuspended() {
		this.suspended = false;
		return this;
	}

	/**
	 * The property name is prefixed with task. before it goes to the inherited order list; count
	 * queries never use that list.
	 */
	public TaskQuery orderAsc(String property) {
		addOrderByClause("task." + property + " asc");
		return this;
	}

	public TaskQuery orderDesc(String property) {
		addOrderByClause("task." + property + " desc");
		return this;
	}

	public TaskQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public List<Task> list() {
		return CollectionUtil.checkList(untypedList(), Task.class);
	}

	public Task uniqueResult() {
		return (Task) untypedUniqueResult();
	}

	/**
	 * Sets count so that hql selects count(task); the single result is the Long count.
	 */
	public long count() {
		count = true;
		return (Long) untypedUniqueResult();
	}
}
