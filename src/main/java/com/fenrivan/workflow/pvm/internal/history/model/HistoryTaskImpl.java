/*
 * History copy of a task that shares the task's dbid. The constructor snapshots the task at
 * creation, complete overwrites the fields that can change during handling and sets the end, and
 * setters let events such as take and untake adjust single fields. It also holds comments as
 * details and a tree of sub-task histories, with each back link set by the owning side. The form
 * and app-value helpers pass the raw strings to Format, which builds display script or maps from
 * them.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.Clock;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务的历史, 与任务同号; 任务办理后仍保留, 已办、抄送和退回都从这里查
 */
public class HistoryTaskImpl implements HistoryTask, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied from the task rather than generated, so the task and its history are looked up by the
	 * same number.
	 */
	private long dbid;
	private String executionId;
	private String name;
	private String description;
	private String title;
	private String assignee;
	private String assigneeName;
	private String proxyUser;
	private String state;
	private String outcome;
	private String result;
	private String approveIdea;
	private String activityName;
	private String activityType;
	private Date createTime;
	private Date endTime;
	/**
	 * Zero until an end time is set, then the milliseconds since createTime.
	 */
	private long duration;
	private String appId;
	private String appType;
	private String appValue;
	private String taskGroup;
	private String branchId;
	private String lastTaskId;
	private String lastResult;
	private String forms;
	private String parentExecutionId;
	private String processDefinitionKey;
	private String processDefinitionId;
	private HistoryTaskImpl superTask;
	/**
	 * A set without an equals override on this class, so membership is by object identity and
	 * adding the same object twice keeps one entry.
	 */
	private Set<HistoryTaskImpl> subTasks = new HashSet<HistoryTaskImpl>();
	private List<HistoryCommentImpl> details = new ArrayList<HistoryCommentImpl>();

	public HistoryTaskImpl() {
	}

	public HistoryTaskImpl(TaskImpl task) {
		// The shared dbid is how TaskComplete, TaskTake and TaskUnTake find this record.
		this.dbid = task.getDbid();
		this.executionId = task.getExecutionId();
		this.name = task.getName();
		this.description = task.getDescription();
		this.title = task.getTitle();
		this.assignee = task.getAssignee();
		this.assigneeName = task.getAssigneeName();
		this.activityName = task.getActivityName();
		this.activityType = task.getActivityType();
		this.createTime = task.getCreateTime();
		this.appId = task.getAppId();
		this.appType = task.getAppType();
		this.appValue = task.getAppValue();
		this.taskGroup = task.getGroup();
		this.branchId = task.getBranchId();
		this.lastTaskId = task.getLastTaskId();
		this.lastResult = task.getLastResult();
		this.forms = task.getForms();
		this.parentExecutionId = task.getParentExecutionId();
		this.processDefinitionKey = task.getProcessDefinitionKey();
		this.processDefinitionId = task.getProcessDefinitionId();
	}

	/** 任务办理完: 记下办理人、结果、意见、出口和结束时间 */
	public void complete(TaskImpl task, String outcome, String state) {
		// Assignee, proxy user and group are read again from the task, so the record shows who
		// finished it rather than who held it at creation.
		this.assignee = task.getAssignee();
		this.assigneeName = task.getAssigneeName();
		this.proxyUser = task.getProxyUser();
		this.result = task.getResult();
		this.approveIdea = task.getApproveIdea();
		this.taskGroup = task.getGroup();
		// A blank branch on the task keeps the branch recorded at creation instead of clearing it.
		if (StringUtil.isNotEmpty(task.getBranchId())) {
			this.branchId = task.getBranchId();
		}
		this.outcome = outcome;
		this.state = state;
		// setEndTime also derives the duration from createTime.
		setEndTime(Clock.getTime());
	}

	public void addDetail(HistoryCommentImpl comment) {
		// The back link is set before adding, so the comment refers to this task.
		comment.setHistoryTask(this);
		details.add(comment);
	}

	public List<HistoryCommentImpl> getDetails() {
		return details;
	}

	public void addSubTask(HistoryTaskImpl subTask) {
		// Sets the sub-task's back link to this task before adding it to the set.
		subTask.superTask = this;
		subTasks.add(subTask);
	}

	public String getId() {
		return String.valueOf(dbid);
	}

	public long getDbid() {
		return dbid;
	}

	public String getExecutionId() {
		return executionId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public String getAssigneeName() {
		return assigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOutcome() {
		return outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getApproveIdea() {
		return approveIdea;
	}

	public void setApproveIdea(String approveIdea) {
		this.approveIdea = approveIdea;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityType() {
		return activityType;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		// Duration is end minus createTime in milliseconds; for example, created at 2000 ms and
		// ended at 62000 ms gives 60000.
		this.duration = endTime.getTime() - createTime.getTime();
	}

	public long getDuration() {
		return duration;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppType() {
		return appType;
	}

	public String getAppValue() {
		return appValue;
	}

	public String getAppValueScript() {
		// Built from the stored app value on each call; nothing is cached.
		return Format.formatAppValue(appValue);
	}

	@SuppressWarnings("rawtypes")
	public Map getAppValueMap() {
		return Format.formatAppValueMap(appValue);
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getLastTaskId() {
		return lastTaskId;
	}

	public String getLastResult() {
		return lastResult;
	}

	public void setLastResult(String lastResult) {
		this.lastResult = lastResult;
	}

	public String getForms() {
		return forms;
	}

	public String getFormScript() {
		// Built on each call from this task's id and the stored forms string.
		return Format.formatTaskForm(getId(), forms);
	}

	@SuppressWarnings("rawtypes")
	public Map getFormsMap() {
		return Format.formatFormsMap(forms);
	}

	public String getParentExecutionId() {
		return parentExecutionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public HistoryTaskImpl getSuperTask() {
		// Null for a top-level history task; the parent's addSubTask sets it.
		return superTask;
	}

	public Set<HistoryTaskImpl> getSubTasks() {
		return subTasks;
	}
}
