/*
 * Wraps one Hibernate Session and gives the engine typed lookups for executions, tasks, history
 * records and deployment properties, plus factories for query objects. Most lookups go through
 * query, which binds positional parameters, and unique, which returns the first row or null. Two
 * methods read the history process instance table with native SQL instead of HQL.
 */
package com.fenrivan.workflow.pvm.internal.session;

import com.fenrivan.workflow.api.ExtendServiceFactory;
import com.fenrivan.workflow.api.history.CopyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryProcessInstanceImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskInstanceImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.query.CustomTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.DeploymentQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryActivityInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryDetailQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.JobQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.ProxyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.TaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentProperty;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

/**
 * 引擎对数据库的读写, 建在一个Hibernate会话上
 */
public class DbSession {

	private Session session;

	public DbSession(Session session) {
		this.session = session;
	}

	public void save(Object entity) {
		session.save(entity);
	}

	public void delete(Object entity) {
		session.delete(entity);
	}

	/** 实体在会话中且未被删去 */
	public boolean contains(Object entity) {
		return session.contains(entity);
	}

	/**
	 * Casts the id to Serializable, so the id passed in must implement it.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type, Object id) {
		return (T) session.get(type, (Serializable) id);
	}

	public TaskImpl createTask() {
		return new TaskImpl();
	}

	/**
	 * Caps the result at one row, so several matches give the first one instead of an error, and
	 * no match gives null.
	 */
	private Object unique(String hql, Object... parameters) {
		List<?> list = query(hql, parameters).setMaxResults(1).list();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Binds each argument to the ? at the same 0-based position, in order.
	 */
	private Query query(String hql, Object... parameters) {
		Query query = session.createQuery(hql);
		for (int i = 0; i < parameters.length; i++) {
			query.setParameter(i, parameters[i]);
		}
		return query;
	}

	public ExecutionImpl findExecutionById(String executionId) {
		return (ExecutionImpl) unique("from ExecutionImpl e where e.id = ?", executionId);
	}

	public ExecutionImpl findProcessInstanceById(String processInstanceId) {
		// A null parent marks a top-level execution, which is the process instance itself.
		return (ExecutionImpl) unique("from ExecutionImpl e where e.id = ? and e.parent is null", processInstanceId);
	}

	public ExecutionImpl findExecutionByAppId(String appId) {
		// Only top-level executions match on appId.
		return (ExecutionImpl) unique("from ExecutionImpl e where e.appId = ? and e.parent is null", appId);
	}

	public TaskImpl findTaskByExecution(ExecutionImpl execution) {
		// Returns the task that has no superTask, which skips subtasks hanging under it.
		return (TaskImpl) unique("from TaskImpl t where t.execution = ? and t.superTask is null", execution);
	}

	@SuppressWarnings("unchecked")
	public List<TaskImpl> findTasksByProcessInstance(String processInstanceId) {
		// The newest tasks, by dbid, come first.
		return query("from TaskImpl t where t.processInstanceId = ? order by t.dbid desc", processInstanceId).list();
	}

	public String getExecutionIdFromHistoryTask(String taskId) {
		// The id is parsed as a long, so a non-numeric taskId throws NumberFormatException.
		return (String) unique("select h.executionId from HistoryTaskImpl h where h.dbid = ?", Long.parseLong(taskId));
	}

	/** 流程实例的状态: 运行中的取实例的状态, 已结束的取历史中的状态 */
	public String getProcessInstanceState(String processInstanceId) {
		ExecutionImpl processInstance = findProcessInstanceById(processInstanceId);
		if (processInstance != null) {
			return processInstance.getState();
		}
		// Reached only when no running instance exists; returns null when neither table knows the
		// id.
		HistoryProcessInstanceImpl history = findHistoryProcessInstanceById(processInstanceId);
		return history == null ? null : history.getState();
	}

	public HistoryProcessInstanceImpl findHistoryProcessInstanceById(String processInstanceId) {
		return (HistoryProcessInstanceImpl) unique("from HistoryProcessInstanceImpl h where h.processInstanceId = ?", processInstanceId);
	}

	public HistoryProcessInstanceImpl findHistoryProcessInstanceByAppId(String appId) {
		// When an appId was reused, the record with the highest dbid, the most recent one, wins.
		return (HistoryProcessInstanceImpl) unique("from HistoryProcessInstanceImpl h where h.appId = ? order by h.dbid desc", appId);
	}

	public HistoryTaskInstanceImpl findHistoryTaskInstance(HistoryTaskImpl historyTask) {
		return (HistoryTaskInstanceImpl) unique("from HistoryTaskInstanceImpl h where h.historyTask = ?", historyTask);
	}

	/** 按流程实例号直接读它的历史记录行 */
	public Object getProcessInstanceFromQuery(String processInstanceId) {
		// Native SQL; each row comes back as a map from column alias to value, and only the first
		// row is returned.
		List<?> rows = session.createSQLQuery("select * from wf_hist_procinst where id_ = :id").setParameter("id", processInstanceId)
				.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list();
		return rows.isEmpty() ? null : rows.get(0);
	}

	public String getProcDefIdFromQuery(String processInstanceId) {
		// A single-column native query yields plain values rather than arrays, so the first row is
		// the id itself.
		List<?> rows = session.createSQLQuery("select procdefid_ from wf_hist_procinst where id_ = :id").setParameter("id", processInstanceId).list();
		return rows.isEmpty() ? null : (String) rows.get(0);
	}

	/** 修改该key各版本流程定义保存的描述 */
	@SuppressWarnings("unchecked")
	public void updateDescriptionByKey(String processDefinitionKey, String description) {
		// setProperty keeps one pdid property per key in each deployment, so the loop visits every
		// deployment of this key. It creates the description property where it is missing.
		List<DeploymentProperty> ids = query("from DeploymentProperty p where p.objectName = ? and p.key = ?", processDefinitionKey,
				DeploymentProperty.KEY_PROCESS_DEFINITION_ID).list();
		for (DeploymentProperty id : ids) {
			id.getDeployment().setProperty(processDefinitionKey, DeploymentProperty.KEY_DESCRIPTION, description);
		}
	}

	public TaskQueryImpl createTaskQuery() {
		// Task and instance queries come from ExtendServiceFactory; the detail, job and deployment
		// queries at the end are built directly.
		return ExtendServiceFactory.newTaskQuery();
	}

	public CustomTaskQueryImpl createCustomTaskQuery() {
		return ExtendServiceFactory.newCustomTaskQuery();
	}

	public ProxyTaskQueryImpl createProxyTaskQuery() {
		return ExtendServiceFactory.newProxyTaskQuery();
	}

	public ProxyQueryImpl createProxyQuery() {
		return ExtendServiceFactory.newProxyQuery();
	}

	public CopyTaskQueryImpl createCopyTaskQuery() {
		return ExtendServiceFactory.newCopyTaskQuery();
	}

	public ProcessInstanceQueryImpl createProcessInstanceQuery() {
		return ExtendServiceFactory.newProcessInstanceQuery();
	}

	public HistoryProcessInstanceQueryImpl createHistoryProcessInstanceQuery() {
		return ExtendServiceFactory.newHistoryProcessInstanceQuery();
	}

	public HistoryActivityInstanceQueryImpl createHistoryActivityInstanceQuery() {
		return ExtendServiceFactory.newHistoryActivityInstanceQuery();
	}

	public HistoryTaskQueryImpl createHistoryTaskQuery() {
		return ExtendServiceFactory.newHistoryTaskQuery();
	}

	public HistoryDetailQueryImpl createHistoryDetailQuery() {
		return new HistoryDetailQueryImpl();
	}

	public JobQueryImpl createJobQuery() {
		return new JobQueryImpl();
	}

	public DeploymentQueryImpl createDeploymentQuery() {
		return new DeploymentQueryImpl();
	}
}
