/*
 * Filter builder over task history: by task, business id, execution, activity, assignee, state,
 * outcome or result, by start and end time given as Date or as text, and by duration; filters
 * chain and list, uniqueResult or count run the query.
 */
package com.fenrivan.workflow.api.history;

import java.util.Date;
import java.util.List;

/**
 * 历史任务查询
 */
public interface HistoryTaskQuery {

	HistoryTaskQuery taskId(String taskId);

	HistoryTaskQuery appId(String appId);

	HistoryTaskQuery executionId(String executionId);

	HistoryTaskQuery activityName(String activityName);

	HistoryTaskQuery assignee(String assignee);

	HistoryTaskQuery state(String state);

	HistoryTaskQuery outcome(String outcome);

	HistoryTaskQuery result(String result);

	HistoryTaskQuery hasResult();

	HistoryTaskQuery allResult();

	/** 已办理(已结束)的任务 */
	HistoryTaskQuery commited();

	/** 每个业务号只取最新一条 */
	HistoryTaskQuery groupByAppId();

	HistoryTaskQuery startedAfter(Date startedAfter);

	HistoryTaskQuery startedBefore(Date startedBefore);

	/**
	 * Text counterparts of the Date bounds, taking both ends of the range in one call; ended works
	 * the same way.
	 */
	HistoryTaskQuery started(String afterDate, String beforeDate);

	HistoryTaskQuery endedAfter(Date endedAfter);

	HistoryTaskQuery endedBefore(Date endedBefore);

	HistoryTaskQuery ended(String afterDate, String beforeDate);

	/**
	 * Duration bounds are given in milliseconds.
	 */
	HistoryTaskQuery tookLessThen(long durationInMillis);

	HistoryTaskQuery tookLongerThen(long durationInMillis);

	HistoryTaskQuery orderAsc(String property);

	HistoryTaskQuery orderDesc(String property);

	HistoryTaskQuery page(int firstResult, int maxResults);

	List<HistoryTask> list();

	HistoryTask uniqueResult();

	long count();
}
