/*
 * Looks up recorded activity stays by process instance id, execution id and activity name, each
 * optional and combined with AND. The same three null checks appear in hql() and in
 * applyParameters, so every named parameter in the statement gets bound. Results are paged, and
 * they are sorted ascending only.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.history.HistoryActivityInstance;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 历史活动(执行在节点上的停留)的查询
 */
public class HistoryActivityInstanceQueryImpl extends AbstractQuery {

	private static final long serialVersionUID = 1L;

	protected String processInstanceId;
	protected String executionId;
	protected String activityName;

	/**
	 * With processInstanceId "p1" and activityName "review" set, this builds "select hai from
	 * HistoryActivityInstanceImpl as hai where hai.processInstanceId = :processInstanceId and
	 * hai.activityName = :activityName".
	 */
	public String hql() {
		StringBuilder hql = new StringBuilder(count ? "select count(hai) from HistoryActivityInstanceImpl as hai" : "select hai from HistoryActivityInstanceImpl as hai");
		if (processInstanceId != null) {
			appendWhereClause("hai.processInstanceId = :processInstanceId", hql);
		}
		if (executionId != null) {
			appendWhereClause("hai.executionId = :executionId", hql);
		}
		if (activityName != null) {
			appendWhereClause("hai.activityName = :activityName", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	/**
	 * Must test the same fields as hql(). Binding a name that is absent from the statement, or
	 * leaving one unbound, makes Hibernate fail.
	 */
	protected void applyParameters(Query query) {
		if (processInstanceId != null) {
			query.setString("processInstanceId", processInstanceId);
		}
		if (executionId != null) {
			query.setString("executionId", executionId);
		}
		if (activityName != null) {
			query.setString("activityName", activityName);
		}
	}

	/**
	 * A null argument clears this filter again.
	 */
	public HistoryActivityInstanceQueryImpl processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public HistoryActivityInstanceQueryImpl executionId(String executionId) {
		this.executionId = executionId;
		return this;
	}

	public HistoryActivityInstanceQueryImpl activityName(String activityName) {
		this.activityName = activityName;
		return this;
	}

	public HistoryActivityInstanceQueryImpl orderAsc(String property) {
		addOrderByClause("hai." + property + " asc");
		return this;
	}

	public HistoryActivityInstanceQueryImpl page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	/**
	 * CollectionUtil.checkList is given the expected element type HistoryActivityInstance.
	 */
	public List<HistoryActivityInstance> list() {
		return CollectionUtil.checkList(untypedList(), HistoryActivityInstance.class);
	}

	public long count() {
		count = true;
		// Sets count before the run; the base class clears it again afterwards.
		return (Long) untypedUniqueResult();
	}
}
