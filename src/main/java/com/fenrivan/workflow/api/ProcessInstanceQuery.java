/*
 * Filter builder over running process instances; filters chain, then list, uniqueResult or count
 * run the query.
 */
package com.fenrivan.workflow.api;

import java.util.List;

/**
 * 运行中流程实例的查询
 */
public interface ProcessInstanceQuery {

	/**
	 * Property name passed to orderAsc or orderDesc to sort by instance key.
	 */
	String PROPERTY_KEY = "key";

	ProcessInstanceQuery processDefinitionId(String processDefinitionId);

	ProcessInstanceQuery processInstanceId(String processInstanceId);

	ProcessInstanceQuery processInstanceKey(String processInstanceKey);

	ProcessInstanceQuery suspended();

	ProcessInstanceQuery notSuspended();

	ProcessInstanceQuery orderAsc(String property);

	ProcessInstanceQuery orderDesc(String property);

	ProcessInstanceQuery page(int firstResult, int maxResults);

	List<ProcessInstance> list();

	ProcessInstance uniqueResult();

	long count();
}
