/*
 * Entry point for reading history: process instances, tasks, copy tasks, activity instances and
 * details each get a fresh query object, and getVariableNames lists the variable names recorded
 * for one process instance.
 */
package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.history.CopyTaskQuery;
import com.fenrivan.workflow.api.history.HistoryProcessInstanceQuery;
import com.fenrivan.workflow.api.history.HistoryTaskQuery;
import com.fenrivan.workflow.pvm.internal.query.HistoryActivityInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryDetailQueryImpl;

import java.util.Set;

/**
 * 历史记录的查询
 */
public interface HistoryService {

	HistoryProcessInstanceQuery createHistoryProcessInstanceQuery();

	HistoryTaskQuery createHistoryTaskQuery();

	CopyTaskQuery createCopyTaskQuery();

	HistoryActivityInstanceQueryImpl createHistoryActivityInstanceQuery();

	HistoryDetailQueryImpl createHistoryDetailQuery();

	Set<String> getVariableNames(String processInstanceId);
}
