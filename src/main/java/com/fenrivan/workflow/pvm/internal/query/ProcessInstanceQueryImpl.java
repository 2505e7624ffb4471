/*
 * Queries process instances, meaning executions without a parent, by definition id, instance id,
 * instance key and suspended state. The root condition always comes first, so every optional
 * filter after it is joined with "and". The suspended filter is a literal, and the other three are
 * bound as named parameters. Results are sorted and paged only in the row form, and count()
 * returns the number of matching root executions.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.ProcessInstanceQuery;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 运行中流程实例(根执行)的查询
 */
public class ProcessInstanceQueryImpl extends AbstractQuery implements ProcessInstanceQuery {

	private static final long serialVersionUID = 1L;

	protected String processDefinitionId;
	protected String processInstanceId;
	protected String processInstanceKey;
	protected Boolean suspended;

	public String hql() {
		// With a definition id set and notSuspended(), the statement is "select pi from
		// ExecutionImpl as pi where pi.parent is null and pi.processDefinitionId =
		// :processDefinitionId and pi.state != '…'".
		StringBuilder hql = new StringBuilder(count ? "select count(pi) from ExecutionImpl as pi" : "select pi from ExecutionImpl as pi");
		// Always added, so child executions never appear in the results and the statement always
		// has a where clause.
		appendWhereClause("pi.parent is null", hql);
		if (processDefinitionId != null) {
			appendWhereClause("pi.processDefinitionId = :processDefinitionId", hql);
		}
		if (processInstanceId != null) {
			appendWhereClause("pi.id = :processInstanceId", hql);
		}
		if (processInstanceKey != null) {
			appendWhereClause("pi.key = :processInstanceKey", hql);
		}
		if (suspended != null) {
			// The state is written inline, so it needs no entry in applyParameters.
			appendWhereClause(suspended ? "pi.state = '" + Execution.STATE_SUSPENDED + "'" : "pi.state != '" + Execution.STATE_SUSPENDED + "'", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	/**
	 * Matches the three parameterized filters in hql(), each bound only when it is set.
	 */
	protected void applyParameters(Query query) {
		if (processDefinitionId != null) {
			query.setString("processDefinitionId", processDefinitionId);
		}
		if (processInstanceId != null) {
			query.setString("processInstanceId", processInstanceId);
		}
		if (processInstanceKey != null) {
			query.setString("processInstanceKey", processInstanceKey);
		}
	}

	public ProcessInstanceQuery processDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
		return this;
	}

	public ProcessInstanceQuery processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public ProcessInstanceQuery processInstanceKey(String processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
		return this;
	}

	public ProcessInstanceQuery suspended() {
		this.suspended = true;
		return this;
	}

	public ProcessInstanceQuery notSuspended() {
		this.suspended = false;
		return this;
	}

	public ProcessInstanceQuery orderAsc(String property) {
		// The property is appended after the "pi." alias and must be a mapped property of the
		// execution.
		addOrderByClause("pi." + property + " asc");
		return this;
	}

	public ProcessInstanceQuery orderDesc(String property) {
		addOrderByClause("pi." + property + " desc");
		return this;
	}

	public ProcessInstanceQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public List<ProcessInstance> list() {
		// CollectionUtil.checkList is given the expected element type ProcessInstance.
		return CollectionUtil.checkList(untypedList(), ProcessInstance.class);
	}

	public ProcessInstance uniqueResult() {
		// Returns null when no root execution matches. Hibernate throws if several match.
		return (ProcessInstance) untypedUniqueResult();
	}

	public long count() {
		count = true;
		// Sets the count flag, which the base class clears after the run.
		return (Long) untypedUniqueResult();
	}
}
