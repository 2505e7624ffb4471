/*
 * Queries comment records attached to historical tasks, optionally by task database id and by
 * process instance. The process instance filter also matches child executions through an id
 * prefix. Both filters are combined with AND.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.history.HistoryDetail;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 历史明细(任务上的意见)的查询
 */
public class HistoryDetailQueryImpl extends AbstractQuery {

	private static final long serialVersionUID = 1L;

	protected Long taskDbid;
	protected String processInstanceId;

	public String hql() {
		StringBuilder hql = new StringBuilder(count ? "select count(hd) from HistoryCommentImpl as hd" : "select hd from HistoryCommentImpl as hd");
		if (taskDbid != null) {
			appendWhereClause("hd.historyTask.dbid = :taskDbid", hql);
		}
		if (processInstanceId != null) {
			// Matches the instance's own execution id or any id that starts with it followed by a
			// dot. For "p1" that covers "p1" and "p1.2", but not "p10".
			appendWhereClause("(hd.historyTask.executionId = :processInstanceId or hd.historyTask.executionId like :executionIdPrefix)", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	protected void applyParameters(Query query) {
		if (taskDbid != null) {
			query.setLong("taskDbid", taskDbid);
		}
		if (processInstanceId != null) {
			query.setString("processInstanceId", processInstanceId);
			// Because the pattern ends in "%", any execution id nested below the instance, at any
			// depth, also matches.
			query.setString("executionIdPrefix", processInstanceId + ".%");
		}
	}

	public HistoryDetailQueryImpl taskId(String taskId) {
		// A non-numeric task id throws NumberFormatException here.
		this.taskDbid = Long.valueOf(taskId);
		return this;
	}

	public HistoryDetailQueryImpl processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public HistoryDetailQueryImpl orderAsc(String property) {
		addOrderByClause("hd." + property + " asc");
		return this;
	}

	public HistoryDetailQueryImpl page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public List<HistoryDetail> list() {
		return CollectionUtil.checkList(untypedList(), HistoryDetail.class);
	}

	/**
	 * Sets count before the run, so the statement uses count(hd) and leaves out the order-by
	 * clause.
	 */
	public long count() {
		count = true;
		return (Long) untypedUniqueResult();
	}
}
