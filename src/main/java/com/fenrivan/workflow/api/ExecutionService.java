/*
 * Starts process instances from the latest version of a definition key and finds them by instance
 * id, execution id, business id or task id; suspend, resume, end and deleteCascade then change an
 * instance's lifecycle.
 */
package com.fenrivan.workflow.api;

import java.util.Map;

/**
 * 流程实例的启动与管理
 */
public interface ExecutionService {

	/** 以最新版本启动流程; operator 为发起人 */
	ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String executionKey, String operator, Map<String, ?> variables);

	/** 同上, ownFirstTask 为真时第一个任务由发起人自己办理 */
	ProcessInstance startProcessInstanceByKey(String processDefinitionKey, String executionKey, String operator, boolean ownFirstTask, Map<String, ?> variables);

	ProcessInstanceQuery createProcessInstanceQuery();

	ProcessInstance findProcessInstanceById(String processInstanceId);

	Execution findExecutionById(String executionId);

	Execution findExecutionByAppId(String appId);

	Execution findExecutionByTaskId(String taskId);

	/**
	 * The appId lookups map a business record id either to its execution or only to its process
	 * instance id.
	 */
	String findProcessInstanceIdByAppId(String appId);

	/** 按流程实例id直接读取实例表中的一行, 列名为键 */
	@SuppressWarnings("rawtypes")
	Map getProcessInstanceFromQuery(String processInstanceId);

	/**
	 * Returns the process definition id for an instance id, read the same way as the raw row
	 * above.
	 */
	String getProcDefIdFromQuery(String processInstanceId);

	void suspend(String processInstanceId);

	void resume(String processInstanceId);

	/** 以给定原因结束流程实例, "cancel" 为撤销 */
	void end(String processInstanceId, String reason);

	void deleteCascade(String processInstanceId);
}
