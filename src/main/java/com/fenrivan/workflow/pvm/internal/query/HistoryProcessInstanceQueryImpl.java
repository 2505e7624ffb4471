/*
 * Queries historical process instances by instance id, definition id, state and creating user.
 * Each filter is optional and they are combined with AND. The statement is either a row select or
 * a count(hpi), and only the row form gets the order-by clause. Every filter is bound as a named
 * parameter under the same null checks that hql() uses. The results come back as a list, as a
 * single instance or as a count.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.api.history.HistoryProcessInstanceQuery;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 流程实例历史的查询
 */
public class HistoryProcessInstanceQueryImpl extends AbstractQuery implements HistoryProcessInstanceQuery {

	private static final long serialVersionUID = 1L;

	protected String processInstanceId;
	protected String processDefinitionId;
	protected String state;
	protected String createdUser;

	/**
	 * With state "ended" and createdUser "u1" set, this builds "select hpi from
	 * HistoryProcessInstanceImpl as hpi where hpi.state = :state and hpi.createdUser =
	 * :createdUser".
	 */
	public String hql() {
		StringBuilder hql = new StringBuilder(count ? "select count(hpi) from HistoryProcessInstanceImpl as hpi" : "select hpi from HistoryProcessInstanceImpl as hpi");
		if (processInstanceId != null) {
			appendWhereClause("hpi.processInstanceId = :processInstanceId", hql);
		}
		if (processDefinitionId != null) {
			appendWhereClause("hpi.processDefinitionId = :processDefinitionId", hql);
		}
		if (state != null) {
			appendWhereClause("hpi.state = :state", hql);
		}
		if (createdUser != null) {
			appendWhereClause("hpi.createdUser = :createdUser", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	/**
	 * Mirrors the null checks in hql(), so the set of bound names always equals the set of
	 * placeholders.
	 */
	protected void applyParameters(Query query) {
		if (processInstanceId != null) {
			query.setString("processInstanceId", processInstanceId);
		}
		if (processDefinitionId != null) {
			query.setString("processDefinitionId", processDefinitionId);
		}
		if (state != null) {
			query.setString("state", state);
		}
		if (createdUser != null) {
			query.setString("createdUser", createdUser);
		}
	}

	public HistoryProcessInstanceQuery processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public HistoryProcessInstanceQuery processDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
		return this;
	}

	public HistoryProcessInstanceQuery state(String state) {
		this.state = state;
		return this;
	}

	/**
	 * Stored in the createdUser field, which is matched against the hpi.createdUser property.
	 */
	public HistoryProcessInstanceQuery createdUser(String userId) {
		this.createdUser = userId;
		return this;
	}

	public HistoryProcessInstanceQuery orderAsc(String property) {
		addOrderByClause("hpi." + property + " asc");
		return this;
	}

	public HistoryProcessInstanceQuery orderDesc(String property) {
		addOrderByClause("hpi." + property + " desc");
		return this;
	}

	/**
	 * The page applies to row results only; for a count, setFirstResult with a value above zero
	 * would skip the single count row.
	 */
	public HistoryProcessInstanceQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public List<HistoryProcessInstance> list() {
		return CollectionUtil.checkList(untypedList(), HistoryProcessInstance.class);
	}

	/**
	 * Returns null when nothing matches. Hibernate throws if more than one row matches.
	 */
	public HistoryProcessInstance uniqueResult() {
		return (HistoryProcessInstance) untypedUniqueResult();
	}

	public long count() {
		count = true;
		// The cast to Long relies on the count form of the select.
		return (Long) untypedUniqueResult();
	}
}
