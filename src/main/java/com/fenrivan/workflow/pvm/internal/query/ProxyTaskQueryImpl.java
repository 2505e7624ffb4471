/*
 * Lists or counts the tasks that a proxy user may work on for users who delegated to them, using
 * one native SQL statement. hql() builds a union of three subqueries, each limited to delegations
 * whose state is enabled and whose time window holds: tasks assigned to the delegating user, tasks
 * naming that user as a participant, and tasks offered to that user's approval roles. It wraps the
 * union as TTT and adds optional filters. applyParameters binds the named parameters that hql()
 * emitted, so the two must change together. execute() then runs the statement either as a scalar
 * count or as TaskImpl rows.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.api.TaskQuery;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * <p>
 * 代理人任务查询
 * </p>
 * 
 */
public class ProxyTaskQueryImpl extends AbstractQuery implements TaskQuery {

	private static final long serialVersionUID = 1L;

	private static final Log log = Log.getLog(ProxyTaskQueryImpl.class
			.getName());

	protected boolean unassigned;
	protected String candidate;
	protected String assignee;
	protected Boolean suspended;
	protected String executionId;
	protected String processInstanceId;
	protected String processDefinitionId;
	protected String processDefinitionBranch;
	protected String activityName;
	protected String sendedUser;
	protected String appId;
	protected String appType;
	protected String appValue;
	/**
	 * Raw SQL condition, added to the outer where clause as given and with no parameter bound for
	 * it.
	 */
	protected String appSQL;
	protected String candidateGroup;
	protected String lastResult;
	/**
	 * Filled from a comma-separated string by processDefinitionKeys(String) and bound as a list
	 * for an IN clause.
	 */
	protected List<String> processDefinitionKeys;
	protected List<String> activityNames;

	/**
	 * Proxy user and branch, bound to :userId and :branchId; every union branch reads :userId, so
	 * both are bound on every run.
	 */
	protected String userId;
	protected String branchId;

	/**
	 * The Page is kept in the inherited field and used by applyPage in execute(); count() refuses
	 * to run once it is set.
	 */
	public TaskQuery page(int firstResult, int maxResults) {
		page = new Page(firstResult, maxResults);
		return this;
	}

	/**
	 * Binds userId and branchId always and every other name only under the same condition hql()
	 * uses to emit it, because Hibernate rejects a parameter name that does not occur in the
	 * query.
	 */
	protected void applyParameters(Query query) {
		query.setParameter("userId", userId);
		query.setParameter("branchId", branchId);

		if (StringUtil.isNotEmpty(executionId)) {
			query.setParameter("executionId", executionId);
		}

		if (StringUtil.isNotEmpty(lastResult)) {
			query.setParameter("lastResult", lastResult);
		}

		if (StringUtil.isNotEmpty(processInstanceId)) {
			query.setParameter("processInstanceId", processInstanceId);
		}

		if (StringUtil.isNotEmpty(processDefinitionId)) {
			query.setParameter("processDefinitionId", processDefinitionId);
		}

		if (StringUtil.isNotEmpty(processDefinitionBranch)) {
			query.setParameter("processDefinitionBranch",
					processDefinitionBranch);
		}

		if (StringUtil.isNotEmpty(activityName)) {
			query.setParameter("activityName", activityName);
		}

		if (StringUtil.isNotEmpty(sendedUser)) {
			query.setParameter("sendedUser", sendedUser);
		}

		if ((activityNames != null) && (!activityNames.isEmpty())) {
			query.setParameterList("activityNames", activityNames);
		}

		if ((processDefinitionKeys != null) && (!processDefinitionKeys.isEmpty())) {
			query.setParameterList("processDefinitionKeys", processDefinitionKeys);
		}

		if (StringUtil.isNotEmpty(appId)) {
			query.setParameter("appId", appId);
		}

		if (StringUtil.isNotEmpty(appType)) {
			query.setParameter("appType", appType);
		}

		if (StringUtil.isNotEmpty(appValue)) {
			// Wrapped for a substring LIKE match, so "A12" becomes "%A12%" and matches "XA123".
			query.setParameter("appValue", "%" + appValue + "%");
		}

		if (StringUtil.isNotEmpty(candidateGroup)) {
			// Same substring wrapping, matched against TTT.group_.
			query.setParameter("candidateGroup", "%" + candidateGroup + "%");
		}

	}

	public String hql() {
		// The sysdate expression is put into the SQL as text, not bound; each branch repeats the
		// window test start_ < sysdate and end_ > sysdate, with both ends exclusive.
		String sysdate = SysConfig.getSysdate();

		StringBuilder sql = new StringBuilder();
		sql.append("select ");
		// The count form wraps the whole union in a subquery. Every branch selects wt.*, so UNION
		// folds a task reached through several branches into one row, and that task is counted
		// once.
		if (count) {
			sql.append(" count(*) from ( ");
		} else {
			sql.append("TTT.* from ( ");
		}
		// 关联代理用户表
		sql
				.append(
						"select wt.* from (")
				.append("select wp.user_, wpp.process_key_ ")
				.append(
						"from wf_proxy wp, wf_proxy_process wpp ")
				.append(
						"where wp.proxy_user_ = :userId and wp.state_ = 'enabled' ")
				.append(" and wp.start_ < ").append(sysdate).append(" and wp.end_ > ")
				.append(sysdate).append(
						" and wp.dbid_ = wpp.proxy_id_ ) t, wf_task wt ")
				.append("where wt.assignee_ = t.user_ ").append(
						"and wt.procdefkey_ = t.process_key_ ").append(
						"and wt.branch_ = :branchId ");
		// union，被代理人作为候选人的任务
		sql.append(" union ");
		// Second branch: tasks where the delegating user appears as userid_ in wf_participation
		// and the process key matches; no branch condition is applied here.
		sql.append(
				"select wt.* from (")
				.append(
						"select u.task_, process_key_ from ")
				.append(
						"(select wp.user_, wpp.process_key_ from wf_proxy wp, wf_proxy_process wpp ")
				.append(
						"where wp.proxy_user_ = :userId and wp.state_ = 'enabled' ")
				.append(" and wp.start_ < ").append(sysdate).append(" and wp.end_ > ")
				.append(sysdate).append(" and wp.dbid_ = wpp.proxy_id_ ").append(
						") t, wf_participation u ").append(
						"where t.user_ = u.userid_ ) tt, wf_task wt ").append(
						"where tt.task_ = wt.dbid_ ").append(
						"and tt.process_key_ = wt.procdefkey_ ");

		// union，被代理人所属角色的任务
		sql.append(" union ");
		// Third branch: maps the delegating user to role numbers through wkf_approval_user, then
		// to participations by groupid_. A task is kept if its branch equals :branchId, the user's
		// role row is for :branchId, or the task branch is 'all'.
		sql.append(
				"select wt.* from (")
				.append(
						"select p.task_, t.process_key_, u.wkf_br_no from ")
				.append(
						"(select wp.user_, wpp.process_key_ from wf_proxy wp, wf_proxy_process wpp ")
				.append(
						"where wp.proxy_user_ = :userId and wp.state_ = 'enabled' ")
				.append(" and wp.start_ < ").append(sysdate).append(" and wp.end_ > ")
				.append(sysdate).append(" and wp.dbid_ = wpp.proxy_id_ ").append(
						") t, wkf_approval_user u, wf_participation p ").append(
						"where t.user_ = u.wkf_user_name and u.wkf_role_no = p.groupid_ ")
				.append(") tt, wf_task wt ").append(
						"where tt.task_ = wt.dbid_ and tt.process_key_ = wt.procdefkey_ ").append(
						"and (wt.branch_ = :branchId or tt.wkf_br_no = :branchId or wt.branch_ = 'all') ");


		// Outer alias; every filter below and the orderAsc/orderDesc clauses refer to columns
		// through TTT.
		sql.append(") TTT ");

		if (StringUtil.isNotEmpty(executionId)) {
			appendWhereClause("TTT.execution_id_ = :executionId ", sql);
		}

		if (StringUtil.isNotEmpty(processInstanceId)) {
			appendWhereClause("TTT.procinst_ = :processInstanceId ", sql);
		}

		if (StringUtil.isNotEmpty(processDefinitionId)) {
			appendWhereClause("TTT.procdefid_ = :processDefinitionId ", sql);
		}

		if (StringUtil.isNotEmpty(processDefinitionBranch)) {
			appendWhereClause("TTT.procdefbranch_ = :processDefinitionBranch ",
					sql);
		}

		if (StringUtil.isNotEmpty(activityName)) {
			appendWhereClause("TTT.activity_name_ = :activityName ", sql);
		}

		if ((activityNames != null) && (!activityNames.isEmpty())) {
			appendWhereClause("TTT.activity_name_ in ( :activityNames ) ", sql);
		}

		if ((processDefinitionKeys != null) && (!processDefinitionKeys.isEmpty())) {
			appendWhereClause("TTT.procdefkey_ in ( :processDefinitionKeys ) ", sql);
		}

		if (StringUtil.isNotEmpty(sendedUser)) {
			appendWhereClause("TTT.last_operator_ = :sendedUser ", sql);
		}

		if (StringUtil.isNotEmpty(lastResult)) {
			appendWhereClause("TTT.last_result_ = :lastResult ", sql);
		}

		// Tri-state: null adds no filter, true keeps only state_ 'suspended', and false keeps
		// every other state.
		if (suspended != null) {
			if (suspended.booleanValue()) {
				appendWhereClause("TTT.state_ = 'suspended' ", sql);
			} else {
				appendWhereClause("TTT.state_ != 'suspended' ", sql);
			}
		}
		if (StringUtil.isNotEmpty(appId)) {
			appendWhereClause("TTT.app_id_ = :appId ", sql);
		}
		if (StringUtil.isNotEmpty(appType)) {
			appendWhereClause("TTT.app_type_ = :appType ", sql);
		}
		if (StringUtil.isNotEmpty(appValue)) {
			appendWhereClause("TTT.app_value_ like :appValue ", sql);
		}
		// Added without binding, so it must refer to columns through TTT.
		if (StringUtil.isNotEmpty(appSQL)) {
			appendWhereClause(appSQL, sql);
		}
		if (StringUtil.isNotEmpty(candidateGroup)) {
			appendWhereClause("TTT.group_ like :candidateGroup ", sql);
		}
		// Ordering is added only for row queries; the count form yields a single row.
		if (!count) {
			appendOrderByClause(sql);
		}

		return sql.toString();
	}

	/**
	 * Count runs as a plain SQL query that returns a scalar. The row form maps the wt.* columns
	 * onto TaskImpl, so each union branch must keep yielding full wf_task rows.
	 */
	public Object execute(Session session) {
		Query query = null;
		String sql = hql();

		if (count) {
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Count : ").append(sql).toString());
			}

			query = session.createSQLQuery(sql);

		} else {
			if (log.isDebugEnabled()) {
				log
						.debug(new StringBuilder("Select : ").append(sql)
								.toString());
			}
			query = session.createSQLQuery(sql).addEntity(TaskImpl.class);
		}

		applyParameters(query);
		applyPage(query);
		// uniqueResult comes from AbstractQuery and decides between a single object and a list.
		Object result = uniqueResult ? query.uniqueResult() : query.list();
		if (count) {
			return result;
		} else {
			if (uniqueResult) {
				return result;
			} else {
				List<?> list = (List<?>) result;
				if (list.isEmpty()) {
					// Empty results become the shared immutable Collections.EMPTY_LIST, so callers
					// must not add to the returned list.
					return Collections.EMPTY_LIST;
				} else {
					return list;
				}
			}
		}
	}

	/**
	 * count is set before the page check and stays true on this instance, so later runs of this
	 * object build the count form.
	 */
	public long count() {
		count = true;
		if (page != null) {
			throw new WorkflowException(
					"page(firstResult, maxResult) and count() cannot be used together");
		}

		Object result = untypedUniqueResult();
		// The Java type of a native count depends on the JDBC driver; each known numeric type is
		// converted with longValue().
		if (result == null) {
			return 0;
		} else if (result instanceof BigDecimal) {
			return ((BigDecimal) result).longValue();
		} else if (result instanceof Integer) {
			return ((Integer) result).longValue();
		} else if (result instanceof BigInteger) {
			return ((BigInteger) result).longValue();
		}
		// For any other type, untypedUniqueResult() is called again, so the count statement runs a
		// second time before the cast to Long.
		return (Long) untypedUniqueResult();
	}

	public List<Task> list() {
		// Checks each element against Task before returning the typed list.
		return CollectionUtil.checkList(untypedList(), Task.class);
	}

	public Task uniqueResult() {
		return (Task) untypedUniqueResult();
	}

	/**
	 * Sets both values bound in every run; branchId(String) can later overwrite the branch.
	 */
	public TaskQuery candidate(String userId, String branchId) {
		this.userId = userId;
		this.branchId = branchId;

		return this;
	}

	public TaskQuery executionId(String executionId) {
		this.executionId = executionId;
		return this;
	}

	public TaskQuery lastResult(String lastResult) {
		this.lastResult = lastResult;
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

	public TaskQuery activityName(String activityName) {
		this.activityName = activityName;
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
	 * The property is put after "TTT." as a column name, so "dbid_" gives "TTT.dbid_ asc ". Each
	 * call replaces any earlier ordering.
	 */
	public TaskQuery orderAsc(String property) {
		this.orderByClause = new StringBuilder("TTT.").append(property).append(
				" asc ").toString();
		return this;
	}

	public TaskQuery orderDesc(String property) {
		this.orderByClause = new StringBuilder(" TTT.").append(property)
				.append(" desc ").toString();
		return this;
	}

	public TaskQuery assignee(String userId) {
		throw new RuntimeException("unsupported");
	}

	public TaskQuery candidate(String candidate) {
		this.candidate = candidate;
		unassigned();
		return this;
	}

	public TaskQuery sendedUser(String userId) {
		this.sendedUser = userId;
		return this;
	}

	public TaskQuery unassigned() {
		this.assignee = null;
		this.unassigned = true;
		return this;
	}

	public TaskQuery appId(String appId) {
		this.appId = appId;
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

	/**
	 * A non-empty string replaces any earlier keys; null or empty keeps the previous list.
	 * commons-lang split drops empty tokens but does not trim, so "a,,b" gives [a, b] and "a, b"
	 * gives [a, " b"].
	 */
	public TaskQuery processDefinitionKeys(String processkeys) {
		if (StringUtil.isNotEmpty(processkeys)) {
			if (this.processDefinitionKeys == null)
				this.processDefinitionKeys = new ArrayList<String>();
			else {
				this.processDefinitionKeys.clear();
			}

			String[] keys = StringUtils.split(processkeys, ",");
			for (String key : keys) {
				this.processDefinitionKeys.add(key);
			}
		}

		return this;
	}

	/**
	 * Same replace-and-split rules as processDefinitionKeys(String), used for the activity_name_
	 * IN filter.
	 */
	public TaskQuery activityNames(String strActivityNames) {
		if (StringUtil.isNotEmpty(strActivityNames)) {
			if (this.activityNames == null)
				this.activityNames = new ArrayList<String>();
			else {
				this.activityNames.clear();
			}

			String[] keys = StringUtils.split(strActivityNames, ",");
			for (String key : keys) {
				this.activityNames.add(key);
			}
		}

		return this;
	}

	public TaskQuery findByUserId(boolean isFindByUserId) {
		throw new RuntimeException("unsupported");
	}

	public TaskQuery hasSignTask(boolean hasSignTask) {
		throw new RuntimeException("unsupported");
	}

	public TaskQuery approveByLast(boolean approveByLast) {
		throw new RuntimeException("unsupported");
	}

	public TaskQuery processDefinitionBranch(String processDefinitionBranch) {
		this.processDefinitionBranch = processDefinitionBranch;
		return this;
	}

	@Override
	public TaskQuery candidateGroup(String group) {
		// Matched as a substring LIKE against TTT.group_, with % added in applyParameters.
		this.candidateGroup = group;
		return this;
	}

	@Override
	public TaskQuery branchId(String branchId) {
		this.branchId = branchId;
		return this;
	}

	@Override
	public TaskQuery appIdLike(String appId) {
		throw new RuntimeException("unsupported method.");
	}

	@Override
	public TaskQuery assigneeLike(String userId) {
		throw new RuntimeException("unsupported method.");
	}

	@Override
	public TaskQuery assigneeName(String userId) {
		throw new RuntimeException("unsupported method.");
	}

	@Override
	public TaskQuery assigneeNameLike(String userId) {
		throw new RuntimeException("unsupported method.");
	}

}
