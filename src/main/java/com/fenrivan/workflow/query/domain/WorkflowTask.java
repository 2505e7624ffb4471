/*
 * Bean for one task: id, name, description, assignee, owning execution, process definition key and
 * creation time, together with the page bounds it inherits from PagedQuery.
 */
package com.fenrivan.workflow.query.domain;

import java.util.Date;

/**
 * 待办任务: 作为过滤条件传给 iBatis 语句, 也是结果行
 */
public class WorkflowTask extends PagedQuery {

	/**
	 * Every field starts as null, and each getter returns exactly what was set.
	 */
	private String id;
	private String name;
	private String description;
	private String assignee;
	private String executionId;
	private String processDefinitionKey;
	/**
	 * Stored and returned as the same Date object, not a copy.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getExecutionId() {
		return executionId;
	}

	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public void setProcessDefinitionKey(String processDefinitionKey) {
		this.processDefinitionKey = processDefinitionKey;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
