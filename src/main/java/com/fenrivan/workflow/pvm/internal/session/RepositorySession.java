/*
 * Resolves process definitions by id or by key, parsing them from the stored deployment XML.
 * Results are kept in a shared cache map keyed by definition id. A lookup by key finds the id
 * first and then goes through the id lookup, so both paths fill the same cache. updateCachedState
 * and removeFromCache keep cached entries in line with their deployment.
 */
package com.fenrivan.workflow.pvm.internal.session;

import com.fenrivan.workflow.api.ExtendServiceFactory;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.query.ProcessDefinitionQueryImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentImpl;
import com.fenrivan.workflow.pvm.internal.repository.DeploymentProperty;
import com.fenrivan.workflow.wfdl.internal.xml.WfdlParser;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 取已部署的流程定义: 从部署的XML解析, 按id缓存在引擎里
 */
public class RepositorySession {

	private Session session;
	private Map<String, Object> cache;

	public RepositorySession(Session session, Map<String, Object> cache) {
		this.session = session;
		this.cache = cache;
	}

	public ProcessDefinitionImpl findProcessDefinitionById(String processDefinitionId) {
		ProcessDefinitionImpl processDefinition = (ProcessDefinitionImpl) cache.get(processDefinitionId);
		if (processDefinition != null) {
			return processDefinition;
		}
		// The pdid property whose string value equals this id names the deployment, and its
		// objectName is the definition key.
		List<?> properties = session.createQuery("from DeploymentProperty p where p.key = :key and p.stringValue = :id")
				.setString("key", DeploymentProperty.KEY_PROCESS_DEFINITION_ID).setString("id", processDefinitionId).list();
		if (properties.isEmpty()) {
			return null;
		}
		DeploymentProperty idProperty = (DeploymentProperty) properties.get(0);
		DeploymentImpl deployment = idProperty.getDeployment();
		String key = idProperty.getObjectName();
		// Resources are parsed in insertion order until one yields the wanted key. For example,
		// resources a.xml with key leave and b.xml with key expense mean that a lookup for expense
		// parses both files.
		for (Map.Entry<String, byte[]> resource : deployment.getResources().entrySet()) {
			processDefinition = WfdlParser.parse(resource.getKey(), resource.getValue());
			if (key.equals(processDefinition.getKey())) {
				processDefinition.setId(processDefinitionId);
				// The version is stored as a long property and narrowed to int.
				processDefinition.setVersion(deployment.findProperty(key, DeploymentProperty.KEY_VERSION).getLongValue().intValue());
				processDefinition.setDeploymentId(deployment.getId());
				processDefinition.setState(deployment.getState());
				DeploymentProperty description = deployment.findProperty(key, DeploymentProperty.KEY_DESCRIPTION);
				if (description != null) {
					processDefinition.setDescription(description.getStringValue());
				}
				cache.put(processDefinitionId, processDefinition);
				return processDefinition;
			}
		}
		return null;
	}

	/** 该key可启动(未挂起)的最新版本 */
	public ProcessDefinitionImpl findProcessDefinitionByKey(String processDefinitionKey) {
		ProcessDefinitionQueryImpl query = createProcessDefinitionQuery();
		// Sorts highest version first and keeps one row, among definitions that pass the activated
		// filter.
		query.processDefinitionKey(processDefinitionKey).activated().orderDesc(ProcessDefinitionQueryImpl.PROPERTY_VERSION).page(0, 1);
		List<?> ids = query.findIds(session);
		return ids.isEmpty() ? null : findProcessDefinitionById((String) ids.get(0));
	}

	public ProcessDefinitionQueryImpl createProcessDefinitionQuery() {
		return ExtendServiceFactory.newProcessDefinitionQuery();
	}

	/** 部署的状态变了, 缓存中它的流程定义随之改变 */
	public void updateCachedState(DeploymentImpl deployment) {
		// Cached objects are updated in place, so anyone holding them sees the new state.
		for (Object cached : cache.values()) {
			ProcessDefinitionImpl processDefinition = (ProcessDefinitionImpl) cached;
			if (deployment.getId().equals(processDefinition.getDeploymentId())) {
				processDefinition.setState(deployment.getState());
			}
		}
	}

	public void removeFromCache(String deploymentId) {
		// Iterates over a copy of the values, because removing entries while iterating the map's
		// live values view throws ConcurrentModificationException for standard maps.
		for (Object cached : cache.values().toArray()) {
			ProcessDefinitionImpl processDefinition = (ProcessDefinitionImpl) cached;
			if (deploymentId.equals(processDefinition.getDeploymentId())) {
				// findProcessDefinitionById set this id to the same value it used as the cache
				// key.
				cache.remove(processDefinition.getId());
			}
		}
	}
}
