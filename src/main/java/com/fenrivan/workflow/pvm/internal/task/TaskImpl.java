/*
 * Represents one open task of a process execution and controls what happens when it is finished.
 * complete records a TaskComplete history event and marks the task completed. For a subtask it
 * then signals the parent task's execution. Otherwise, when signalling is set, it copies the
 * result, operator, approval idea and objects onto its own execution and signals it with the
 * outcome. Every deletion path goes through deleteWithSubTasks. Several methods read from the
 * current EnvironmentImpl and so need one to be active, variables live on the execution, and the
 * task definition is looked up lazily from the repository.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityBehaviour;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.api.task.Participation;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskComplete;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.util.Clock;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.CustomTaskActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SignTaskActivity;
import com.fenrivan.workflow.wfdl.internal.activity.TaskActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 待办任务. 由任务节点创建, 办理完成后删去并把结果作为信号交给它的执行, 历史留在历史任务里
 */
public class TaskImpl implements OpenTask {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String name;
	private String description;
	private String title;
	private String assignee;
	private String assigneeName;
	private String proxyUser;
	/**
	 * Taken from Clock when the object is built; this class has no setter for it.
	 */
	private Date createTime = Clock.getTime();
	private Date duedate;
	private int priority;
	private Integer progress;
	/**
	 * New tasks start open. complete and skip set the completed constant, while delete stores the
	 * delete reason string itself as the state.
	 */
	private String state = STATE_OPEN;
	private String signState;
	private ExecutionImpl execution;
	private String executionId;
	private String processInstanceId;
	private String parentExecutionId;
	private String activityName;
	private String activityType;
	private String forms;
	private String appId;
	private String appType;
	private String appValue;
	private String approveUrl;
	private String appForm;
	private String viewHistory;
	private String processDefinitionId;
	private String processDefinitionKey;
	private String processDefinitionBranch;
	/**
	 * Kept as an int. isAssignNext treats any positive value as true, so 0 and negative values
	 * both mean false.
	 */
	private int isAssignNext;
	private String couldRollback;
	private String approveByLast;
	private String noExecutorResult;
	private String lastOperator;
	private String lastTaskId;
	private String lastResult;
	private String result;
	private String approveIdea;
	private String branchId;
	private String taskGroup;
	/**
	 * complete hands the result to the execution and signals it only when this is true; otherwise
	 * the task is just recorded and deleted.
	 */
	private boolean signalling;
	private String viewedUsers;
	private TaskImpl superTask;
	/**
	 * Because ParticipationImpl has no equals, adding the same user or group twice yields two
	 * entries here.
	 */
	private Set<ParticipationImpl> participations = new HashSet<ParticipationImpl>();

	/**
	 * The transient fields are skipped by serialization. copyers also stays null until the first
	 * addCopyer, so getCopyers can return null.
	 */
	private transient Set<CopyerImpl> copyers;
	private transient Map<String, Object> objectMap;
	/**
	 * Cached by getTaskDefinition. Being transient, it is null again after deserialization, and
	 * the next call looks it up again.
	 */
	private transient TaskDefinitionImpl taskDefinition;

	// ---------- 办理 ----------

	public String complete() {
		return complete(null);
	}

	/**
	 * 记入历史, 删去任务; 等信号的任务把办理结果和办理人交给执行, 以出口名发信号. 向前办理时
	 * 本任务成为下一任务的上一任务; 退回与召回由任务节点按执行上原来的上一任务选路.
	 * 返回流程实例此后的状态
	 */
	public String complete(String outcome) {
		// A second complete on the same object throws instead of firing history twice. Only
		// STATE_COMPLETED counts here, so a task deleted with some other reason passes this check.
		if (isCompleted()) {
			throw new WorkflowException("task " + getId() + " is already completed");
		}
		// The event is fired before state changes and before deletion, so at that moment the task
		// still holds its previous state.
		HistoryEvent.fire(new TaskComplete(this, outcome), execution);
		state = STATE_COMPLETED;
		// A subtask whose parent has an execution signals the parent's execution, passing itself
		// under CustomTaskActivity.SUBTASK. It returns without the result and operator hand-over
		// below.
		if (superTask != null && superTask.getExecution() != null) {
			// 子任务在发信号后才删去, 自定义任务据此结束其余未办的子任务
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put(CustomTaskActivity.SUBTASK, this);
			superTask.getExecution().signal(outcome, parameters);
			deleteWithSubTasks();
			// createSubTask gave this subtask the parent's execution when the parent had one, so
			// this reads the state of that shared process instance.
			return execution.getProcessInstance().getState();
		}
		// Deletion comes before the signal, so anything the signal starts runs after delete has
		// been called on this task and its subtasks.
		deleteWithSubTasks();
		if (signalling && execution != null) {
			execution.setResult(result);
			// A proxy, when set, is recorded as the operator in place of the assignee. For
			// example, assignee a1 with proxyUser p1 gives operator p1; with an empty proxyUser
			// the operator is a1.
			execution.setOperator(StringUtil.isNotEmpty(proxyUser) ? proxyUser : assignee);
			// Results rollback, sendback and recall leave the execution's last task id as it was.
			if (!"rollback".equals(result) && !"sendback".equals(result) && !"recall".equals(result)) {
				execution.setLastTaskId(getId());
			}
			execution.setApproveIdea(approveIdea);
			execution.setProxyUser(proxyUser);
			// A null objectMap leaves the execution's existing objects untouched.
			if (objectMap != null) {
				execution.setObjectMap(objectMap);
			}
			execution.signal(outcome);
		}
		// Without an execution the method returns the task's own state, which at this point is
		// STATE_COMPLETED.
		return execution == null ? state : execution.getProcessInstance().getState();
	}

	/** 指定下一办理人(多人以逗号分隔)后办理 */
	public String complete(String outcome, String nextAssignee, String nextBranch) {
		// The next assignee is stored only when there is an execution to hold it; otherwise it is
		// dropped silently.
		if (StringUtil.isNotEmpty(nextAssignee) && execution != null) {
			execution.setNextUser(nextAssignee);
			// Only a single id gets its display name looked up. For "u1,u2" only the id list is
			// stored, and the next user name is not set.
			if (nextAssignee.indexOf(',') < 0) {
				User user = EnvironmentImpl.getFromCurrent(IdentitySession.class).findUserById(nextAssignee);
				// An unknown user sets the next user name to null rather than failing.
				execution.setNextUserName(user == null ? null : user.getName());
			}
		}
		// Fills in an automatic result before completing. For example, with result null,
		// noExecutorResult "pass", an empty assignee and no participations, needAutoComplete is
		// true and result becomes "pass". An explicitly set result is never replaced.
		if (StringUtil.isEmpty(result) && StringUtil.isNotEmpty(noExecutorResult) && needAutoComplete()) {
			result = noExecutorResult;
		}
		return complete(outcome);
	}

	/** 执行离开节点时任务未办理: 以跳过记入历史后删去 */
	public void skip(String outcome) {
		// Fires the same history event as complete, but there is no signal and no result
		// hand-over, so the execution stays where it is.
		HistoryEvent.fire(new TaskComplete(this, outcome), execution);
		state = STATE_COMPLETED;
		deleteWithSubTasks();
	}

	public void delete(String deleteReason) {
		// The reason string becomes the state, and deleteWithSubTasks passes that same state down
		// to every subtask.
		state = deleteReason;
		deleteWithSubTasks();
	}

	/** 删去本任务(已删去的不再删), 子任务随之删去 */
	private void deleteWithSubTasks() {
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		// Subtasks are found through TaskService by this task's id and deleted recursively with
		// this task's current state, so an entire subtree is removed before this task.
		for (Task subTask : EnvironmentImpl.getFromCurrent(TaskService.class).getSubTasks(getId())) {
			((TaskImpl) subTask).delete(state);
		}
		if (dbSession.contains(this)) {
			dbSession.delete(this);
		}
	}

	/** 退回待签收: 去掉办理人 */
	public void untake() {
		// Participations are left as they are; only the assignee and its display name are cleared.
		this.assignee = null;
		this.assigneeName = null;
	}

	/**
	 * 是否直接办理: 办理人与上一办理人相同且定义要求相同则跳过, 或找不到办理人而定义给出了
	 * 无人办理时的结果
	 */
	public boolean needAutoComplete() {
		TaskDefinitionImpl definition = getTaskDefinition();
		// First rule: the definition marks skipWhileSame "Y" and the assignee equals lastOperator,
		// for example u1 receiving the task right after u1 completed the previous one. A null
		// definition or a null assignee skips this rule.
		if (definition != null && "Y".equals(definition.getSkipWhileSame()) && assignee != null && assignee.equals(lastOperator)) {
			return true;
		}
		// Second rule needs all three conditions together: a no-executor result, an empty
		// assignee, and no participations at all, candidates included.
		return StringUtil.isNotEmpty(noExecutorResult) && StringUtil.isEmpty(assignee) && participations.isEmpty();
	}

	public boolean isCompleted() {
		return STATE_COMPLETED.equals(state);
	}

	// ---------- 子任务与参与者 ----------

	public TaskImpl createSubTask() {
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		// The subtask is created through the current environment's DbSession rather than with new.
		TaskImpl subTask = dbSession.createTask();
		// This link makes the subtask's complete signal the parent's execution instead of its own.
		subTask.superTask = this;
		// setExecution also copies the execution id, activity name, definition id and instance id.
		// Without an execution those fields stay unset on the subtask.
		if (execution != null) {
			subTask.setExecution(execution);
		}
		// Copies the type, definition and business fields. Name, title, assignee, participations
		// and state are not copied.
		subTask.activityType = activityType;
		subTask.processDefinitionId = processDefinitionId;
		subTask.processDefinitionKey = processDefinitionKey;
		subTask.processDefinitionBranch = processDefinitionBranch;
		subTask.appId = appId;
		subTask.appType = appType;
		subTask.appValue = appValue;
		return subTask;
	}

	public TaskImpl createSubTask(String assignee) {
		TaskImpl subTask = createSubTask();
		// Uses the plain setter, so no OWNER participation is added and assigneeName stays null.
		subTask.setAssignee(assignee);
		return subTask;
	}

	public void addCandidateUser(String userId) {
		// A candidate user carries no group and no branch.
		participations.add(new ParticipationImpl(this, userId, null, null, Participation.CANDIDATE));
	}

	public void addCandidateGroup(String groupId) {
		addCandidateGroup(groupId, Participation.CANDIDATE);
	}

	/** 组作为候选参与者; 组名也记进任务的组字段, 以逗号相连 */
	public void addCandidateGroup(String groupId, String type) {
		// The participation takes this task's current branchId, so setBranchId must be called
		// before this method for the branch to apply.
		participations.add(new ParticipationImpl(this, null, groupId, branchId, type));
		// Adding g1 and then g2 gives "g1,g2". The same group added twice appears twice in this
		// string.
		taskGroup = taskGroup == null ? groupId : taskGroup + "," + groupId;
	}

	public void addParticipation(ParticipationImpl participation) {
		participations.add(participation);
	}

	public Set<ParticipationImpl> getParticipations() {
		return participations;
	}

	public void addCopyer(CopyerImpl copyer) {
		// Created on the first add.
		if (copyers == null) {
			copyers = new HashSet<CopyerImpl>();
		}
		copyers.add(copyer);
	}

	public Set<CopyerImpl> getCopyers() {
		return copyers;
	}

	// ---------- 变量, 保存在任务的执行上 ----------

	public Set<String> getVariableKeys() {
		// Without an execution this returns a new empty set, getVariable returns null, and
		// setVariables throws.
		return execution == null ? new HashSet<String>() : execution.getVariableKeys();
	}

	public Object getVariable(String key) {
		return execution == null ? null : execution.getVariable(key);
	}

	public void setVariables(Map<String, ?> variables) {
		if (execution == null) {
			throw new WorkflowException("task " + getId() + " has no execution for variables");
		}
		execution.setVariables(variables);
	}

	// ---------- 定义与显示 ----------

	/** 任务定义: 创建时给定, 从库中读出后按节点从流程定义取得 */
	public TaskDefinitionImpl getTaskDefinition() {
		// The lookup needs both the definition id and the activity name, and runs only while
		// nothing is cached yet.
		if (taskDefinition == null && processDefinitionId != null && activityName != null) {
			RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
			ActivityImpl activity = repositorySession.findProcessDefinitionById(processDefinitionId).findActivity(activityName);
			ActivityBehaviour behaviour = activity == null ? null : activity.getActivityBehaviour();
			// Only these three behaviours supply a definition. Any other behaviour, or a missing
			// activity, leaves the field null, so the lookup is repeated on the next call.
			if (behaviour instanceof TaskActivity) {
				taskDefinition = ((TaskActivity) behaviour).getTaskDefinition();
			} else if (behaviour instanceof SignTaskActivity) {
				taskDefinition = ((SignTaskActivity) behaviour).getSignTaskDefinition();
			} else if (behaviour instanceof CustomTaskActivity) {
				taskDefinition = ((CustomTaskActivity) behaviour).getCustomTaskDefinition();
			}
		}
		return taskDefinition;
	}

	public void setTaskDefinition(TaskDefinitionImpl taskDefinition) {
		this.taskDefinition = taskDefinition;
	}

	public String getFormScript() {
		// Format builds the script from this task's id and its raw forms string.
		return Format.formatTaskForm(getId(), forms);
	}

	public String getAppValueScript() {
		return Format.formatAppValue(appValue);
	}

	public boolean isAssignNext() {
		return isAssignNext > 0;
	}

	/** 看过本任务的用户, 以逗号相连 */
	public String getViewedUsers() {
		return viewedUsers;
	}

	// ---------- 属性 ----------

	public String getId() {
		// Nothing in this class sets dbid, so a task without an assigned id reports "0", also in
		// the messages that complete and setVariables throw.
		return String.valueOf(dbid);
	}

	public long getDbid() {
		return dbid;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	/** 设置办理人与其姓名; propagate 为真时同时记为参与者 */
	public void setAssignee(String assignee, String assigneeName, boolean propagate) {
		this.assignee = assignee;
		this.assigneeName = assigneeName;
		// With propagate set, the assignee is also added as an OWNER participation, and each
		// further call adds another entry.
		if (propagate) {
			participations.add(new ParticipationImpl(this, assignee, null, null, Participation.OWNER));
		}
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

	public Date getCreateTime() {
		return createTime;
	}

	public Date getDuedate() {
		return duedate;
	}

	public void setDuedate(Date duedate) {
		this.duedate = duedate;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSignState() {
		return signState;
	}

	public void setSignState(String signState) {
		this.signState = signState;
	}

	public ExecutionImpl getExecution() {
		return execution;
	}

	/** 任务挂在执行上, 也记下执行所在节点、流程定义与流程实例 */
	public void setExecution(ExecutionImpl execution) {
		// Needs a non-null execution that has a process instance. This is the only method that
		// sets the cached execution id and activity name, and it overwrites the definition and
		// instance ids.
		this.execution = execution;
		this.executionId = execution.getId();
		this.activityName = execution.getActivityName();
		this.processDefinitionId = execution.getProcessDefinitionId();
		this.processInstanceId = execution.getProcessInstance().getId();
	}

	public String getExecutionId() {
		return executionId;
	}

	public ExecutionImpl getProcessInstance() {
		// Derived from the execution rather than from processInstanceId, so it is null for a task
		// without an execution even when the id is set.
		return execution == null ? null : execution.getProcessInstance();
	}

	public void setProcessInstance(ExecutionImpl processInstance) {
		// Stores only the id; getProcessInstance still goes through the execution.
		this.processInstanceId = processInstance.getId();
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getParentExecutionId() {
		return parentExecutionId;
	}

	public void setParentExecutionId(String parentExecutionId) {
		this.parentExecutionId = parentExecutionId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getForms() {
		return forms;
	}

	public void setForms(String forms) {
		this.forms = forms;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppValue() {
		return appValue;
	}

	public void setAppValue(String appValue) {
		this.appValue = appValue;
	}

	public String getApproveUrl() {
		return approveUrl;
	}

	public void setApproveUrl(String approveUrl) {
		this.approveUrl = approveUrl;
	}

	public String getAppForm() {
		return appForm;
	}

	public void setAppForm(String appForm) {
		this.appForm = appForm;
	}

	public String getViewHistory() {
		return viewHistory;
	}

	public void setViewHistory(String viewHistory) {
		this.viewHistory = viewHistory;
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

	public String getProcessDefinitionBranch() {
		return processDefinitionBranch;
	}

	public void setProcessDefinitionBranch(String processDefinitionBranch) {
		this.processDefinitionBranch = processDefinitionBranch;
	}

	public int getIsAssignNext() {
		return isAssignNext;
	}

	public void setIsAssignNext(int isAssignNext) {
		this.isAssignNext = isAssignNext;
	}

	public String getCouldRollback() {
		return couldRollback;
	}

	public void setCouldRollback(String couldRollback) {
		this.couldRollback = couldRollback;
	}

	public String getApproveByLast() {
		return approveByLast;
	}

	public void setApproveByLast(String approveByLast) {
		this.approveByLast = approveByLast;
	}

	public String getNoExecutorResult() {
		return noExecutorResult;
	}

	public void setNoExecutorResult(String noExecutorResult) {
		this.noExecutorResult = noExecutorResult;
	}

	public String getLastOperator() {
		return lastOperator;
	}

	public void setLastOperator(String lastOperator) {
		this.lastOperator = lastOperator;
	}

	public String getLastTaskId() {
		return lastTaskId;
	}

	public void setLastTaskId(String lastTaskId) {
		this.lastTaskId = lastTaskId;
	}

	public String getLastResult() {
		return lastResult;
	}

	public void setLastResult(String lastResult) {
		this.lastResult = lastResult;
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

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getGroup() {
		// Returns the comma-joined list that addCandidateGroup builds; this class has no setter
		// for it.
		return taskGroup;
	}

	public boolean isSignalling() {
		return signalling;
	}

	public void setSignalling(boolean signalling) {
		this.signalling = signalling;
	}

	public void setViewedUsers(String viewedUsers) {
		this.viewedUsers = viewedUsers;
	}

	public TaskImpl getSuperTask() {
		return superTask;
	}

	public void setSuperTask(TaskImpl superTask) {
		this.superTask = superTask;
	}

	public Map<String, Object> getObjectMap() {
		return objectMap;
	}

	public void setObjectMap(Map<String, Object> objectMap) {
		// complete passes this map to the execution when it is non-null. Being transient, it is
		// not serialized with the task.
		this.objectMap = objectMap;
	}
}
