/*
 * Queries task history rows with native SQL over wf_hist_task, built from optional filters that
 * the chained setters store in fields. hql() turns each set filter into a condition, and
 * applyParameters binds the matching named parameters, so both methods must test the same fields
 * in the same way. execute runs the text as either a count or an entity select mapped to
 * HistoryTaskImpl, then applies paging. When grouped by app id, a subquery keeps only the task
 * with the highest dbid_ for each app_id_ and the outer query selects that row.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.history.HistoryTaskQuery;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class CustomHistoryTaskQueryImpl extends HistoryTaskQueryImpl {
	private static final long serialVersionUID = 1L;
	private static final Log log = Log.getLog(CustomHistoryTaskQueryImpl.class.getName());

	protected String taskId;
	protected String executionId;
	protected String appId;
	protected String assignee;
	protected String state;
	protected String outcome;
	protected Long tookLessThen;
	protected Long tookLongerThen;
	protected Date startedBefore;
	protected Date startedAfter;
	protected Date endedBefore;
	protected Date endedAfter;
	protected String activityName;
	/**
	 * When true, restricts rows to the states completed, refused or rollbacked, written into the
	 * SQL as literals.
	 */
	protected boolean commited = false;
	protected boolean hasResult = false;
	/**
	 * Switches the query to the grouped form and changes the alias used by ordering from ht to
	 * wht.
	 */
	protected boolean groupByAppId = false;
	protected String result;

	@Override
	public String hql() {
		StringBuilder hql = new StringBuilder();
		hql.append("select ");
		if (count) {
			// In grouped mode the filters below apply to the inner ht rows and the count runs over
			// the joined outer wht rows, giving one row per app id that has a matching task.
			if (groupByAppId) {
				hql.append("count(wht.dbid_) from wf_hist_task wht, (");
				hql.append("select ht.app_id_,max(ht.dbid_) as dbid_ from wf_hist_task ht ");
			} else {
				hql.append("count(*) from wf_hist_task ht ");
			}
		} else {
			if (groupByAppId) {
				hql.append("wht.* from wf_hist_task wht, (");
				hql.append("select ht.app_id_,max(ht.dbid_) as dbid_ from wf_hist_task ht ");
			} else {
				hql.append("ht.* from wf_hist_task ht ");
			}
		}

		if (taskId != null)
			appendWhereClause(" ht.dbid_ = :taskId ", hql);
		if (!StringUtil.isEmpty(this.appId))
			appendWhereClause(" ht.app_id_ = :appId ", hql);
		if (!StringUtil.isEmpty(this.appType))
			appendWhereClause(" ht.app_type_ = :appType ", hql);
		// Matches the execution itself or any execution whose id continues with a dot, so "p.1"
		// also matches "p.1.2".
		if (executionId != null)
			appendWhereClause(" ( ht.execution_ = :executionId or ht.execution_ like :executionIdPrefix )", hql);
		if (assignee != null)
			appendWhereClause(" ht.assignee_ = :assignee ", hql);
		if (activityName != null)
			appendWhereClause(" ht.activity_name_ = :activityName ", hql);
		if (state != null)
			appendWhereClause(" ht.state_ = :state ", hql);
		if (outcome != null)
			appendWhereClause(" ht.outcome_ = :outcome ", hql);
		if (tookLessThen != null)
			appendWhereClause(" ht.duration_ < :tookLessThen ", hql);
		if (tookLongerThen != null)
			appendWhereClause(" ht.duration_ > :tookLongerThen ", hql);
		// Bounds differ: the before bounds are inclusive (<=) and the after bounds exclusive (>),
		// while durations use strict comparisons on both sides.
		if (startedBefore != null)
			appendWhereClause(" ht.create_ <= :startedBefore ", hql);
		if (startedAfter != null)
			appendWhereClause(" ht.create_ > :startedAfter ", hql);
		if (endedBefore != null)
			appendWhereClause(" ht.end_ <= :endedBefore ", hql);
		if (endedAfter != null)
			appendWhereClause(" ht.end_ > :endedAfter ", hql);

		if (hasResult)
			appendWhereClause(" ht.result_ is not null ", hql);
		if (!StringUtil.isEmpty(this.result))
			appendWhereClause(" ht.result_ = :result ", hql);
		if (!StringUtil.isEmpty(this.appValue))
			appendWhereClause(" ht.app_value_ like :appValue ", hql);
		if (!StringUtil.isEmpty(this.candidateGroup))
			appendWhereClause(" ht.group_ like :candidateGroup ", hql);
		if (commited) {
			StringBuilder stateCond = new StringBuilder();
			stateCond.append(" (ht.state_ = '").append("completed").append("' ");
			stateCond.append("or ht.state_ = '").append("refused").append("' ");
			stateCond.append("or ht.state_ = '").append("rollbacked").append("') ");

			appendWhereClause(stateCond.toString(), hql);
		}
		// The group by closes the subquery opened above and joins each app id's highest dbid_ back
		// to its full row in wht.
		if (groupByAppId) {
			hql.append(" group by app_id_ ");
			hql.append(" ) t where t.dbid_ = wht.dbid_ ");
		}

		// Counts get no order by clause; ordering is only added to row selects.
		if (!count) {
			appendOrderByClause(hql);
		}

		return hql.toString();
	}

	/**
	 * Binds exactly the parameters that hql() placed in the text; hasResult and commited add no
	 * parameters because their conditions contain no placeholders.
	 */
	protected void applyParameters(Query query) {
		if (taskId != null)
			query.setString("taskId", taskId);
		if (!StringUtil.isEmpty(this.appId))
			query.setString("appId", appId);
		if (!StringUtil.isEmpty(this.appType))
			query.setString("appType", appType);
		if (executionId != null) {
			query.setString("executionId", executionId);
			query.setString("executionIdPrefix", executionId + ".%");
		}
		if (assignee != null)
			query.setString("assignee", assignee);
		if (activityName != null)
			query.setString("activityName", activityName);
		if (state != null)
			query.setString("state", state);
		if (outcome != null)
			query.setString("outcome", outcome);
		if (!StringUtil.isEmpty(this.result))
			query.setString("result", result);
		// The app value and candidate group are wrapped in % on both sides, so "abc" matches any
		// column value containing abc.
		if (!StringUtil.isEmpty(this.appValue))
			query.setString("appValue", "%" + appValue + "%");
		if (!StringUtil.isEmpty(this.candidateGroup))
			query.setString("candidateGroup", "%" + candidateGroup + "%");
		if (tookLessThen != null)
			query.setLong("tookLessThen", tookLessThen.longValue());
		if (tookLongerThen != null)
			query.setLong("tookLongerThen", tookLongerThen.longValue());
		if (startedBefore != null)
			query.setTimestamp("startedBefore", startedBefore);
		if (startedAfter != null)
			query.setTimestamp("startedAfter", startedAfter);
		if (endedBefore != null)
			query.setTimestamp("endedBefore", endedBefore);
		if (endedAfter != null)
			query.setTimestamp("endedAfter", endedAfter);
	}

	/**
	 * Runs the query built by hql() in the current mode; counts get no entity mapping, while
	 * selects map each row to HistoryTaskImpl.
	 */
	public Object execute(Session session) {
		Query query = null;
		if (count) {
			String sql = hql().toString();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Count : ").append(sql).toString());
			}
			query = session.createSQLQuery(sql);
		} else {
			String sql = hql().toString();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("Select : ").append(sql).toString());
			}
			query = session.createSQLQuery(sql).addEntity(HistoryTaskImpl.class);
		}

		applyParameters(query);
		applyPage(query);

		// uniqueResult is a mode flag on the query, separate from the uniqueResult() method below.
		Object result = uniqueResult ? query.uniqueResult() : query.list();
		if (count) {
			return result;
		} else if (uniqueResult) {
			if (result == null)
				return null;
			return result;
		} else {
			List list = (List) result;
			// An empty result is replaced by the shared immutable empty list, so callers must not
			// add to the returned list.
			if (list.isEmpty()) {
				return (List<?>) Collections.EMPTY_LIST;
			}
			return list;
		}
	}

	/**
	 * Sets the count mode for this instance before running, so the same object will build the
	 * count form on any later call.
	 */
	public long count() {
		count = true;
		if (page != null) {
			throw new WorkflowException("page(firstResult, maxResult) and count() cannot be used together");
		}
		Object result = untypedUniqueResult();
		// The numeric type of a native count depends on the database driver, so BigDecimal,
		// Integer and BigInteger are each converted; any other result is cast to Long.
		if ((result instanceof BigDecimal)) {
			return ((BigDecimal) result).longValue();
		}
		if ((result instanceof Integer)) {
			return ((Integer) result).intValue();
		}
		if ((result instanceof BigInteger)) {
			return ((BigInteger) result).longValue();
		}
		return ((Long) untypedUniqueResult()).longValue();
	}

	public List<HistoryTask> list() {
		// Checks that every element is a HistoryTask and returns the list typed accordingly.
		return CollectionUtil.checkList(untypedList(), com.fenrivan.workflow.api.history.HistoryTask.class);
	}

	public HistoryTask uniqueResult() {
		return (HistoryTask) untypedUniqueResult();
	}

	public HistoryTaskQuery taskId(String taskId) {
		this.taskId = taskId;
		return this;
	}

	public HistoryTaskQuery appId(String appId) {
		this.appId = appId;
		return this;
	}

	public HistoryTaskQuery executionId(String executionId) {
		this.executionId = executionId;
		return this;
	}

	public HistoryTaskQuery activityName(String activityName) {
		this.activityName = activityName;
		return this;
	}

	public HistoryTaskQuery assignee(String assignee) {
		this.assignee = assignee;
		return this;
	}

	public HistoryTaskQuery state(String state) {
		this.state = state;
		return this;
	}

	public HistoryTaskQuery commited() {
		this.commited = true;
		return this;
	}

	public HistoryTaskQuery outcome(String outcome) {
		this.outcome = outcome;
		return this;
	}

	/**
	 * The alias prefix depends on whether groupByAppId was already called; clauses added earlier
	 * with ht are rewritten when grouping is switched on.
	 */
	public HistoryTaskQuery orderAsc(String property) {
		if (groupByAppId) {
			addOrderByClause(new StringBuilder("wht.").append(property).append(" asc").toString());
		} else {
			addOrderByClause(new StringBuilder("ht.").append(property).append(" asc").toString());
		}
		return this;
	}

	public HistoryTaskQuery orderDesc(String property) {
		if (groupByAppId) {
			addOrderByClause(new StringBuilder("wht.").append(property).append(" desc").toString());
		} else {
			addOrderByClause(new StringBuilder("ht.").append(property).append(" desc").toString());
		}
		return this;
	}

	public HistoryTaskQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public HistoryTaskQuery startedAfter(Date startedAfter) {
		this.startedAfter = startedAfter;
		return this;
	}

	public HistoryTaskQuery startedBefore(Date startedBefore) {
		this.startedBefore = startedBefore;
		return this;
	}

	public HistoryTaskQuery tookLessThen(long durationInMillis) {
		this.tookLessThen = Long.valueOf(durationInMillis);
		return this;
	}

	public HistoryTaskQuery tookLongerThen(long durationInMillis) {
		this.tookLongerThen = Long.valueOf(durationInMillis);
		return this;
	}

	/**
	 * hasResult and allResult toggle the same flag, so whichever of the two is called last
	 * decides.
	 */
	public HistoryTaskQuery hasResult() {
		this.hasResult = true;
		return this;
	}

	public HistoryTaskQuery allResult() {
		this.hasResult = false;
		return this;
	}

	public HistoryTaskQuery result(String result) {
		this.result = result;
		return this;
	}

	/**
	 * Rewrites ht. only at the start of the clause or right after ", ", for example "ht.create_
	 * desc, ht.dbid_ asc" becomes "wht.create_ desc, wht.dbid_ asc", matching the outer alias used
	 * in grouped mode.
	 */
	public HistoryTaskQuery groupByAppId() {
		this.groupByAppId = true;
		if (orderByClause != null) {
			orderByClause = orderByClause.replaceAll("(^|, )ht\\.", "$1wht.");
		}
		return this;
	}

	/**
	 * Names the id column dbid_ as used in the native SQL.
	 */
	public String getPropertyId() {
		return "dbid_";
	}

	public HistoryTaskQuery endedAfter(Date endedAfter) {
		this.endedAfter = endedAfter;
		return this;
	}

	public HistoryTaskQuery endedBefore(Date endedBefore) {
		this.endedBefore = endedBefore;
		return this;
	}

	/**
	 * Converts the strings with flag true for the lower bound and false for the upper bound,
	 * replacing both end bounds set earlier.
	 */
	public HistoryTaskQuery ended(String afterDate, String beforeDate) {
		this.endedAfter = Format.convertStringToTimestamp(afterDate, true);
		this.endedBefore = Format.convertStringToTimestamp(beforeDate, false);
		return this;
	}

	/**
	 * Same conversion as ended, applied to the start time bounds and replacing both.
	 */
	public HistoryTaskQuery started(String afterDate, String beforeDate) {
		this.startedAfter = Format.convertStringToTimestamp(afterDate, true);
		this.startedBefore = Format.convertStringToTimestamp(beforeDate, false);
		return this;
	}
}
