/*
 * Searches only the archived tasks whose wf_copyer row names the user directly; it does no role or
 * branch lookup. It redeclares the parent's fields, which hides them, and declares its own version
 * of each parent method. The setters, hql() and applyParameters here therefore all read and write
 * this class's copies, never the parent's. Otherwise the flow matches CopyTaskQueryImpl: setters
 * store values, and execute(Session) builds native SQL, binds it, applies the page and runs it.
 */
package com.fenrivan.workflow.api.history;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.query.Page;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class HDCopyTaskQueryImpl extends CopyTaskQueryImpl {
	
	private static final long serialVersionUID = 1L;
	
	protected String taskId;
	/**
	 * Filled by taskIds(String); while null or empty, no id filter is added.
	 */
	protected List<String> taskIds;
	protected String executionId;
	protected String assignee;
	/**
	 * Checked only for null, in both hql() and applyParameters.
	 */
	protected String state;
	protected String outcome;
	protected Long tookLessThen;
	protected Long tookLongerThen;
	protected Date startedBefore;
	protected Date startedAfter;
	protected String activityName;
	/**
	 * When true, rows must be in state completed, refused or rollbacked, in addition to any exact
	 * state filter.
	 */
	protected boolean commited = false;
	protected boolean hasResult = true;
	protected String result;
	protected String processDefinitionId;
	protected String appId;
	protected String appValue;
	protected String userId;
	protected String branchId;
	
	/**
	 * Binds exactly the placeholders hql() emits, with matching conditions. Hibernate rejects a
	 * name missing from the SQL and fails on an unbound one.
	 */
	protected void applyParameters(Query query) {
		// Only userId is bound unconditionally. This SQL has no :branchId placeholder, and binding
		// one would be rejected.
		query.setParameter("userId", this.userId);
		
		if (!StringUtil.isEmpty(executionId)) {
			query.setParameter("executionId", executionId);
		}
		if (!StringUtil.isEmpty(processDefinitionId)) {
			query.setParameter("processDefinitionId", processDefinitionId);
		}
		if (!StringUtil.isEmpty(activityName)) {
			query.setParameter("activityName", activityName);
		}
		if (state != null) {
			query.setParameter("state", state);
		}
		if (!StringUtil.isEmpty(appId)) {
			query.setParameter("appId", appId);
		}
		if (!StringUtil.isEmpty(appValue)) {
			// Substring match: appValue abc binds %abc%. % and _ in the value also act as
			// wildcards.
			query.setParameter("appValue", "%" + appValue + "%");
		}
		if (!StringUtil.isEmpty(taskId)) {
			query.setParameter("taskId", taskId);
		}
		if (taskIds != null && !taskIds.isEmpty()) {
			query.setParameterList("taskIds", taskIds);
		}
		if (!StringUtil.isEmpty(assignee)) {
			query.setParameter("assignee", assignee);
		}
		if (!StringUtil.isEmpty(outcome)) {
			query.setParameter("outcome", outcome);
		}
		if (startedBefore != null) {
			query.setTimestamp("startedBefore", startedBefore);
		}
		if (startedAfter != null) {
			query.setTimestamp("startedAfter", startedAfter);
		}
		if (!StringUtil.isEmpty(result)) {
			query.setParameter("result", result);
		}
	}
	
	/**
	 * Native SQL run through createSQLQuery. A single subquery, aliased TTT, takes the history
	 * rows of tasks copied to the user, and every filter and the ordering refer to TTT.
	 */
	public String hql() {
		StringBuilder sql = new StringBuilder();
		
		sql.append("select ");
		// Counting changes only the projection; the subquery and filters stay the same.
		if (this.count) {
			sql.append(" count(*) from ( ");
		} else {
			sql.append("TTT.* from ( ");
		}
		
		sql.append("select ht.* from (")
		
		         .append("select wc.task_ from wf_copyer wc ")
		         .append("where wc.userid_ = :userId ) tt, wf_hist_task ht ")
		         .append("where tt.task_ = ht.dbid_ ");

		sql.append(") TTT ");
		
		if (!StringUtil.isEmpty(executionId)) {
			appendWhereClause("TTT.execution_ = :executionId ", sql);
		}
		if (!StringUtil.isEmpty(processDefinitionId)) {
			appendWhereClause("TTT.procdefid_ = :processDefinitionId ", sql);
		}
		if (!StringUtil.isEmpty(activityName)) {
			appendWhereClause("TTT.activity_name_ = :activityName ", sql);
		}
		if (state != null) {
			appendWhereClause("TTT.state_ = :state ", sql);
		}
		
		if (!StringUtil.isEmpty(appId)) {
			appendWhereClause("TTT.app_id_ = :appId ", sql);
		}
		
		if (!StringUtil.isEmpty(appValue)) {
			appendWhereClause("TTT.app_value_ like :appValue ", sql);
		}
		if (!StringUtil.isEmpty(taskId)) {
			appendWhereClause("TTT.dbid_ = :taskId ", sql);
		}
		if (taskIds != null && !taskIds.isEmpty()) {
			appendWhereClause("TTT.dbid_ in ( :taskIds ) ", sql);
		}
		if (!StringUtil.isEmpty(assignee)) {
			appendWhereClause("TTT.assignee_ = :assignee ", sql);
		}
		if (!StringUtil.isEmpty(outcome)) {
			appendWhereClause("TTT.outcome_ = :outcome ", sql);
		}
		// startedBefore is inclusive and startedAfter exclusive, so the same instant in both
		// matches nothing.
		if (startedBefore != null) {
			appendWhereClause("TTT.create_ <= :startedBefore ", sql);
		}
		if (startedAfter != null) {
			appendWhereClause("TTT.create_ > :startedAfter ", sql);
		}
		if (!StringUtil.isEmpty(result)) {
			appendWhereClause("TTT.result_ = :result ", sql);
		}
		if (commited) {
			appendWhereClause("TTT.state_ in ('completed', 'refused', 'rollbacked') ", sql);
		}
		// No ordering when counting, since the result is one row.
		if (!this.count) {
			appendOrderByClause(sql);
		}
		
		return sql.toString();
	}

	/**
	 * A count stays scalar; a list maps each row to HistoryTaskImpl through addEntity.
	 */
	@Override
	public Object execute(Session session) {
		Query query = null;
		if (this.count) {
			query = session.createSQLQuery(hql().toString());
		} else {
			query = session.createSQLQuery(hql().toString()).addEntity(HistoryTaskImpl.class);
		}
		applyParameters(query);

		applyPage(query);

		// The inherited uniqueResult flag chooses one row or the whole list.
		Object result = this.uniqueResult ? query.uniqueResult() : query.list();

		if (count) {
			return result;
		}
		if (this.uniqueResult) {
			if (result == null) {
				return null;
			} else {
				return result;
			}
		} else {
			List<?> list = (List<?>)result;
			if (list.isEmpty()) {
				// An empty list is replaced by the immutable Collections.EMPTY_LIST.
				return Collections.EMPTY_LIST;
			} else {
				return list;
			}
		}
	}

	/**
	 * Sets count before running and throws if a page was set. count(*) comes back as BigDecimal,
	 * Integer or BigInteger depending on the driver, and each is narrowed to long; any other type
	 * is cast to Long.
	 */
	@Override
	public long count() {
		this.count = true;
		if (page != null) {
			throw new WorkflowException("page(firstResult, maxResult) and count() cannot be used together");
		}
		Object result = this.untypedUniqueResult();
		if (result instanceof BigDecimal) {
			return ((BigDecimal)result).longValue();
		}
		if (result instanceof Integer) {
			return ((Integer)result).longValue();
		}
		if (result instanceof BigInteger) {
			return ((BigInteger)result).longValue();
		}
		return (Long) this.untypedUniqueResult();
	}

	public List<HistoryTask> list() {
		return CollectionUtil.checkList(untypedList(), HistoryTask.class);
	}

	public HistoryTask uniqueResult() {
		return (HistoryTask) untypedUniqueResult();
	}

	/**
	 * Stores both values, but only userId reaches this class's SQL.
	 */
	public CopyTaskQuery query(String userId, String branchId) {
		this.userId = userId;
		this.branchId = branchId;
		return this;
	}
	
	@Override
	public CopyTaskQuery executionId(String executionId) {
		this.executionId = executionId;
		return this;
	}

	@Override
	public CopyTaskQuery activityName(String activityName) {
		this.activityName = activityName;
		return this;
	}

	/**
	 * Checked before use, because the property is concatenated into the SQL. orderAsc("create_")
	 * gives TTT.create_ asc, and a later order call replaces it.
	 */
	@Override
	public CopyTaskQuery orderAsc(String property) {
		this.orderByClause = new StringBuilder("TTT.").append(checkOrderProperty(property))
				.append(" asc ").toString();
		return this;
	}

	@Override
	public CopyTaskQuery orderDesc(String property) {
		this.orderByClause = new StringBuilder(" TTT.").append(checkOrderProperty(property))
				.append(" desc ").toString();
		return this;
	}

	/**
	 * Rejects null, empty, and any character other than a letter, digit or underscore.
	 */
	private static String checkOrderProperty(String property) {
		if (property == null || property.length() == 0) {
			throw new WorkflowException("invalid order property: " + property);
		}
		for (int i = 0; i < property.length(); i++) {
			char c = property.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') {
				throw new WorkflowException("invalid order property: " + property);
			}
		}
		return property;
	}

	@Override
	public CopyTaskQuery assignee(String assignee) {
		this.assignee = assignee;
		return this;
	}

	@Override
	public CopyTaskQuery state(String state) {
		this.state = state;
		return this;
	}

	@Override
	public CopyTaskQuery commited() {
		this.commited = true;
		return this;
	}

	@Override
	public CopyTaskQuery outcome(String outcome) {
		this.outcome = outcome;
		return this;
	}

	@Override
	public CopyTaskQuery taskId(String taskId) {
		this.taskId = taskId;
		return this;
	}

	@Override
	public CopyTaskQuery taskIds(String strTaskIds) {
		// Non-empty input replaces earlier ids, split by commons-lang on commas with empty tokens
		// dropped and no trimming: "7,,9" gives [7, 9].
		if (!StringUtil.isEmpty(strTaskIds)) {
			if (this.taskIds == null)
				this.taskIds = new ArrayList<String>();
			else
				this.taskIds.clear();
			String[] ids = StringUtils.split(strTaskIds, ",");
			for (String id : ids)
				this.taskIds.add(id);
		}
		return this;
	}

	@Override
	public CopyTaskQuery page(int firstResult, int maxResults) {
		// count() throws once a page is set.
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	@Override
	public CopyTaskQuery startedAfter(Date time) {
		this.startedAfter = time;
		return this;
	}

	@Override
	public CopyTaskQuery startedBefore(Date time) {
		this.startedBefore = time;
		return this;
	}

	@Override
	public CopyTaskQuery tookLessThen(long durationInMillis) {
		// Always throws; duration filters are not offered.
		throw new RuntimeException("unsupported");
	}

	@Override
	public CopyTaskQuery tookLongerThen(long durationInMillis) {
		throw new RuntimeException("unsupported");

	}

	@Override
	public CopyTaskQuery hasResult() {
		this.hasResult = true;
		return this;
	}

	@Override
	public CopyTaskQuery allResult() {
		this.hasResult = false;
		return this;
	}

	@Override
	public CopyTaskQuery result(String result) {
		this.result = result;
		return this;
	}

	@Override
	public CopyTaskQuery appId(String appId) {
		this.appId = appId;
		return this;
	}

	@Override
	public CopyTaskQuery appValue(String appValue) {
		this.appValue = appValue;
		return this;
	}

	@Override
	public CopyTaskQuery processDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
		return this;
	}
}
