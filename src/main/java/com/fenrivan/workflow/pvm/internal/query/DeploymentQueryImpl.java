/*
 * Filters deployments by numeric id and by suspended state, sorts and pages them, and runs through
 * the shared query flow of its base class. count() switches the select to a count and omits the
 * order-by clause.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.Deployment;
import com.fenrivan.workflow.api.DeploymentQuery;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 部署的查询
 */
public class DeploymentQueryImpl extends AbstractQuery implements DeploymentQuery {

	private static final long serialVersionUID = 1L;

	protected Long deploymentDbid;
	protected Boolean suspended;

	public String hql() {
		StringBuilder hql = new StringBuilder(count ? "select count(d) from DeploymentImpl as d" : "select d from DeploymentImpl as d");
		if (deploymentDbid != null) {
			appendWhereClause("d.dbid = :dbid", hql);
		}
		if (suspended != null) {
			// The state is written as a literal and is not a bound parameter, so applyParameters
			// has nothing to bind for it.
			appendWhereClause(suspended ? "d.state = '" + Deployment.STATE_SUSPENDED + "'" : "d.state != '" + Deployment.STATE_SUSPENDED + "'", hql);
		}
		// Sorting is left out of the count form, because ordering a single count row adds nothing.
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	protected void applyParameters(Query query) {
		if (deploymentDbid != null) {
			query.setLong("dbid", deploymentDbid);
		}
	}

	public DeploymentQuery deploymentId(String deploymentId) {
		// A non-numeric id throws NumberFormatException here, before any query is run.
		this.deploymentDbid = Long.valueOf(deploymentId);
		return this;
	}

	public DeploymentQuery suspended() {
		this.suspended = true;
		return this;
	}

	public DeploymentQuery notSuspended() {
		this.suspended = false;
		return this;
	}

	public DeploymentQuery orderAsc(String property) {
		// The property name goes into the HQL text unchanged after the "d." alias, so it must be a
		// mapped property of the deployment.
		addOrderByClause("d." + property + " asc");
		return this;
	}

	public DeploymentQuery orderDesc(String property) {
		addOrderByClause("d." + property + " desc");
		return this;
	}

	public DeploymentQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	public List<Deployment> list() {
		return CollectionUtil.checkList(untypedList(), Deployment.class);
	}

	public Deployment uniqueResult() {
		return (Deployment) untypedUniqueResult();
	}

	public long count() {
		count = true;
		// The count form makes Hibernate return a Long from uniqueResult.
		return (Long) untypedUniqueResult();
	}
}
