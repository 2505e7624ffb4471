/*
 * Hands out each engine service and, by class, any object registered in the engine configuration.
 */
package com.fenrivan.workflow.api;

/**
 * 流程引擎: 交出各项服务, 以及引擎配置中按类型登记的对象
 */
public interface ProcessEngine {

	RepositoryService getRepositoryService();

	ExecutionService getExecutionService();

	TaskService getTaskService();

	HistoryService getHistoryService();

	ManagementService getManagementService();

	IdentityService getIdentityService();

	SystemService getSystemService();

	/** 按类型取引擎配置中的对象, 没有时返回null */
	<T> T get(Class<T> type);
}
