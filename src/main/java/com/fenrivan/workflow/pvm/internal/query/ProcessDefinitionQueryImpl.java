/*
 * Finds process definitions by joining the DeploymentProperty table with itself: one alias holds
 * the definition id, one holds the version and an optional one holds the branch, all tied to the
 * same deployment and object name. The query first selects matching id strings. execute(Session)
 * then loads each definition through the current RepositorySession, keeping the database order.
 * Counts skip that loading step and return the plain count from the base class.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.Deployment;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessDefinitionQuery;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentProperty;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 流程定义查询, 在部署属性上进行: idProperty 为流程定义id, versionProperty 为版本,
 * 可按 "versionProperty.longValue" 等属性排序
 */
public class ProcessDefinitionQueryImpl extends AbstractQuery implements ProcessDefinitionQuery {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String key;
	protected String branch;
	protected Boolean suspended;

	public String hql() {
		StringBuilder hql = new StringBuilder();
		// The count form counts the id rows; the row form returns id strings, not entities.
		hql.append(count ? "select count(idProperty) " : "select idProperty.stringValue ");
		// This is a cross join of the same table; the conditions added below narrow it to one id
		// row paired with its version row.
		hql.append("from DeploymentProperty as idProperty, DeploymentProperty as versionProperty");
		if (branch != null) {
			hql.append(", DeploymentProperty as branchProperty");
		}
		appendWhereClause("idProperty.key = '" + DeploymentProperty.KEY_PROCESS_DEFINITION_ID + "'", hql);
		appendWhereClause("versionProperty.key = '" + DeploymentProperty.KEY_VERSION + "'", hql);
		// Pairs the version with the id of the same deployment and the same object name. Without
		// these two conditions, every id would be combined with every version.
		appendWhereClause("versionProperty.deployment = idProperty.deployment", hql);
		appendWhereClause("versionProperty.objectName = idProperty.objectName", hql);
		// The third alias is added only when a branch is asked for, so definitions without a
		// branch property still match an unfiltered query.
		if (branch != null) {
			appendWhereClause("branchProperty.key = '" + DeploymentProperty.KEY_BRANCH + "'", hql);
			appendWhereClause("branchProperty.deployment = idProperty.deployment", hql);
			appendWhereClause("branchProperty.objectName = idProperty.objectName", hql);
			appendWhereClause("branchProperty.stringValue = :branch", hql);
		}
		if (id != null) {
			appendWhereClause("idProperty.stringValue = :id", hql);
		}
		if (key != null) {
			// The key is matched against the object name that the id property is stored under.
			appendWhereClause("idProperty.objectName = :key", hql);
		}
		if (suspended != null) {
			// For suspended() this gives "idProperty.deployment.state = '…'"; for activated() it
			// gives "!=".
			appendWhereClause("idProperty.deployment.state " + (suspended ? "=" : "!=") + " '" + Deployment.STATE_SUSPENDED + "'", hql);
		}
		if (!count) {
			// Sort properties are used as given, so they need an alias such as
			// versionProperty.longValue.
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	protected void applyParameters(Query query) {
		if (branch != null) {
			query.setString("branch", branch);
		}
		if (id != null) {
			query.setString("id", id);
		}
		if (key != null) {
			query.setString("key", key);
		}
	}

	/** 查出流程定义id, 再从仓库取流程定义 */
	public Object execute(Session session) {
		if (count) {
			// The count form returns the count directly, with no lookup in the repository.
			return super.execute(session);
		}
		List<?> ids = findIds(session);
		// Taken from the current environment, so this step must run inside a command.
		RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
		List<ProcessDefinition> processDefinitions = new ArrayList<ProcessDefinition>();
		for (Object id : ids) {
			// One repository lookup is made per id, and the order of the ids is kept.
			processDefinitions.add(repositorySession.findProcessDefinitionById((String) id));
		}
		if (uniqueResult) {
			// The first match is returned even when several definitions match. An empty result
			// gives null, not an exception.
			return processDefinitions.isEmpty() ? null : processDefinitions.get(0);
		}
		return processDefinitions;
	}

	public List<?> findIds(Session session) {
		Query query = session.createQuery(hql());
		applyParameters(query);
		// The page is applied to the id rows, so each page holds exactly the definitions that
		// those ids resolve to.
		applyPage(query);
		return query.list();
	}

	public ProcessDefinitionQuery processDefinitionId(String processDefinitionId) {
		this.id = processDefinitionId;
		return this;
	}

	public ProcessDefinitionQuery processDefinitionKey(String processDefinitionKey) {
		this.key = processDefinitionKey;
		return this;
	}

	public ProcessDefinitionQuery processDefinitionBranch(String branch) {
		this.branch = branch;
		return this;
	}

	public ProcessDefinitionQuery activated() {
		this.suspended = false;
		return this;
	}

	public ProcessDefinitionQuery suspended() {
		this.suspended = true;
		return this;
	}

	public ProcessDefinitionQuery orderAsc(String property) {
		// Unlike the other queries, no alias is prefixed here.
		addOrderByClause(property + " asc");
		return this;
	}

	public ProcessDefinitionQuery orderDesc(String property) {
		addOrderByClause(property + " desc");
		return this;
	}

	public ProcessDefinitionQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	@SuppressWarnings("unchecked")
	public List<ProcessDefinition> list() {
		// execute returns the list built from repository lookups, so this cast holds for the row
		// form.
		return (List<ProcessDefinition>) untypedList();
	}

	public ProcessDefinition uniqueResult() {
		return (ProcessDefinition) untypedUniqueResult();
	}

	public long count() {
		count = true;
		return (Long) untypedUniqueResult();
	}
}
