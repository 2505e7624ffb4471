/*
 * Filter builder over process instance history, by instance, definition, state or creating user;
 * filters chain and list, uniqueResult or count run the query.
 */
package com.fenrivan.workflow.api.history;

import java.util.List;

/**
 * 流程实例历史的查询
 */
public interface HistoryProcessInstanceQuery {

	HistoryProcessInstanceQuery processInstanceId(String processInstanceId);

	HistoryProcessInstanceQuery processDefinitionId(String processDefinitionId);

	HistoryProcessInstanceQuery state(String state);

	/** 该用户发起的流程实例 */
	HistoryProcessInstanceQuery createdUser(String userId);

	HistoryProcessInstanceQuery orderAsc(String property);

	HistoryProcessInstanceQuery orderDesc(String property);

	HistoryProcessInstanceQuery page(int firstResult, int maxResults);

	List<HistoryProcessInstance> list();

	HistoryProcessInstance uniqueResult();

	long count();
}
