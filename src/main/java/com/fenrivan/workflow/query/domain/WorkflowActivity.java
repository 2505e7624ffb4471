/*
 * Bean for one activity: its own id, the process instance and execution it belongs to, its name
 * and type, its assignee and its start and end times, together with the page bounds it inherits
 * from PagedQuery.
 */
package com.fenrivan.workflow.query.domain;

import java.util.Date;

/**
 * 流程活动: 作为过滤条件传给 iBatis 语句, 也是结果行
 */
public class WorkflowActivity extends PagedQuery {

	/**
	 * Every field starts as null, and each getter returns exactly what was set, so an unset filter
	 * stays null rather than becoming empty.
	 */
	private String id;
	private String processInstanceId;
	private String activityName;
	private String activityType;
	private String executionId;
	private String assignee;
	/**
	 * The Date objects are stored and returned by reference, so changing a Date after setting it
	 * also changes this bean.
	 */
	private Date startTime;
	private Date endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
