/*
 * Deploys, looks up, suspends, activates and deletes process definitions;
 * findLatestProcessDefinition picks the newest version of a key.
 */
package com.fenrivan.workflow.api;

/**
 * 流程定义的部署与管理
 */
public interface RepositoryService {

	/** 开始一个新的部署 */
	NewDeployment create();

	ProcessDefinitionQuery createProcessDefinitionQuery();

	DeploymentQuery createDeploymentQuery();

	ProcessDefinition findProcessDefinitionById(String processDefinitionId);

	/** 该key最新版本的流程定义 */
	ProcessDefinition findLatestProcessDefinition(String processDefinitionKey);

	/** 挂起部署, 其流程定义不能再启动 */
	void suspend(String deploymentId);

	void activate(String deploymentId);

	void delete(String deploymentId);

	/** 修改该key各版本流程定义的描述 */
	void updateDescriptionByKey(String processDefinitionKey, String description);
}
