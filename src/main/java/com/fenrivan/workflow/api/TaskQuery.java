/*
 * Filter builder over open tasks: filters by assignee, candidate user or group, branch, execution,
 * process, activity, last result and the application record each return the query for chaining,
 * and list, uniqueResult or count then run it with the filters collected so far.
 */
package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.task.Task;

import java.util.List;

/**
 * 待办任务查询
 */
public interface TaskQuery {

	TaskQuery assignee(String assignee);

	TaskQuery assigneeLike(String assignee);

	TaskQuery assigneeName(String assigneeName);

	TaskQuery assigneeNameLike(String assigneeName);

	TaskQuery unassigned();

	/** 用户作为候选人或所在组为候选组的未签收任务 */
	TaskQuery candidate(String userId);

	/**
	 * Same candidate filter with a branch id passed in addition to the user id.
	 */
	TaskQuery candidate(String userId, String branchId);

	TaskQuery candidateGroup(String group);

	TaskQuery branchId(String branchId);

	TaskQuery executionId(String executionId);

	TaskQuery processInstanceId(String processInstanceId);

	TaskQuery processDefinitionId(String processDefinitionId);

	TaskQuery processDefinitionKeys(String processDefinitionKeys);

	TaskQuery processDefinitionBranch(String processDefinitionBranch);

	TaskQuery activityName(String activityName);

	TaskQuery activityNames(String activityNames);

	TaskQuery lastResult(String lastResult);

	TaskQuery sendedUser(String userId);

	TaskQuery appId(String appId);

	TaskQuery appIdLike(String appId);

	TaskQuery appType(String appType);

	TaskQuery appValue(String appValue);

	TaskQuery appSQL(String appSQL);

	TaskQuery findByUserId(boolean isFindByUserId);

	TaskQuery hasSignTask(boolean hasSignTask);

	TaskQuery approveByLast(boolean approveByLast);

	TaskQuery suspended();

	TaskQuery notSuspended();

	TaskQuery orderAsc(String property);

	TaskQuery orderDesc(String property);

	/**
	 * Limits list to maxResults tasks starting at offset firstResult.
	 */
	TaskQuery page(int firstResult, int maxResults);

	List<Task> list();

	Task uniqueResult();

	long count();
}
