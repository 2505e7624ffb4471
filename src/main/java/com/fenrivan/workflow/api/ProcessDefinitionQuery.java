/*
 * Filter builder over deployed process definitions; each filter returns the query itself for
 * chaining, and list, uniqueResult or count then runs it, while page limits list to maxResults
 * rows from offset firstResult.
 */
package com.fenrivan.workflow.api;

import java.util.List;

/**
 * 流程定义查询
 */
public interface ProcessDefinitionQuery {

	/** 按版本排序的属性 */
	String PROPERTY_VERSION = "versionProperty.longValue";

	ProcessDefinitionQuery processDefinitionId(String processDefinitionId);

	ProcessDefinitionQuery processDefinitionKey(String processDefinitionKey);

	ProcessDefinitionQuery processDefinitionBranch(String branch);

	/** 只要未挂起的 */
	ProcessDefinitionQuery activated();

	/** 只要已挂起的 */
	ProcessDefinitionQuery suspended();

	ProcessDefinitionQuery orderAsc(String property);

	ProcessDefinitionQuery orderDesc(String property);

	ProcessDefinitionQuery page(int firstResult, int maxResults);

	List<ProcessDefinition> list();

	ProcessDefinition uniqueResult();

	long count();
}
