/*
 * Fluent query over archived task records copied to a user. Each setter returns the same query, so
 * filters chain; page and order shape the rows, and list, uniqueResult or count run it.
 */
package com.fenrivan.workflow.api.history;

import java.util.Date;
import java.util.List;

public interface CopyTaskQuery {

	String PROPERTY_ID = "dbid";

	String PROPERTY_CREATETIME = "createTime";

	String PROPERTY_ENDTIME = "endTime";

	String PROPERTY_EXECUTIONID = "executionId";

	String PROPERTY_OUTCOME = "outcome";

	String PROPERTY_ASSIGNEE = "assignee";

	String PROPERTY_STATE = "state";

	String PROPERTY_DURATION = "duration";

	CopyTaskQuery query(String userId, String branchId);

	CopyTaskQuery taskId(String taskId);

	CopyTaskQuery taskIds(String taskIds);

	CopyTaskQuery appId(String appId);

	CopyTaskQuery appValue(String appValue);

	CopyTaskQuery processDefinitionId(String processDefinitionId);

	CopyTaskQuery executionId(String executionId);

	CopyTaskQuery activityName(String activityName);

	CopyTaskQuery assignee(String userId);

	CopyTaskQuery state(String state);

	CopyTaskQuery commited();

	CopyTaskQuery hasResult();

	CopyTaskQuery allResult();

	CopyTaskQuery result(String result);

	CopyTaskQuery outcome(String outcome);

	CopyTaskQuery orderAsc(String property);

	CopyTaskQuery orderDesc(String property);

	/**
	 * CopyTaskQueryImpl.count() throws once a page has been set, so paging and counting need
	 * separate query objects.
	 */
	CopyTaskQuery page(int firstResult, int maxResults);

	CopyTaskQuery startedAfter(Date date);

	CopyTaskQuery startedBefore(Date date);

	/**
	 * CopyTaskQueryImpl throws for both duration filters.
	 */
	CopyTaskQuery tookLessThen(long durationInMillis);

	CopyTaskQuery tookLongerThen(long durationInMillis);

	List<HistoryTask> list();

	HistoryTask uniqueResult();

	long count();
}
