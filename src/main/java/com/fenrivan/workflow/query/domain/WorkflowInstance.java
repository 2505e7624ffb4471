/*
 * Bean for one process instance: its id, the definition id and key it was started from, a state
 * string, an application id, the creating user and its start and end times, together with the page
 * bounds it inherits from PagedQuery.
 */
package com.fenrivan.workflow.query.domain;

import java.util.Date;

/**
 * 流程实例: 作为过滤条件传给 iBatis 语句, 也是结果行
 */
public class WorkflowInstance extends PagedQuery {

	/**
	 * Every field starts as null, and each getter returns exactly what was set, so an unset filter
	 * stays null rather than becoming empty.
	 */
	private String id;
	private String processDefinitionId;
	private String processDefinitionKey;
	private String state;
	private String appId;
	private String createdUser;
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

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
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
