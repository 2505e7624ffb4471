/*
 * Runs a process instance as a tree of executions. The root is created from a process definition,
 * then started, which saves it and sends it into its initial activity. Each activity's behaviour
 * then either takes a transition, which executes the destination, or waits until signal hands
 * control back to it. Concurrent children copy the definition and business fields and read
 * variables up the parent chain. Ending the root writes history, deletes its tasks, ends any sub
 * process instance and signals the super execution. initializeAssignments and initializeTaskCopy
 * fill in a task's assignee, candidates and copy recipients by evaluating the task definition
 * against this execution.
 */
package com.fenrivan.workflow.pvm.internal.model;

import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ExternalActivityBehaviour;
import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.pvm.internal.client.ClientProcessInstance;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.ProcessInstanceCreate;
import com.fenrivan.workflow.pvm.internal.history.events.ProcessInstanceEnd;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryVariableImpl;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.CopyerImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.CustomTaskActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程实例与其中的执行路径. 根执行即流程实例; 并发的子执行挂在父执行下, 子流程实例经
 * superProcessExecution 连到上级流程的执行. 执行停在一个节点上, 由节点的行为决定何时离开.
 */
public class ExecutionImpl implements ClientProcessInstance, ActivityExecution {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String id;
	private String key;
	/**
	 * Moves from created to active root on start and to ended on end. Suspend swaps it out and
	 * resume puts it back.
	 */
	private String state = STATE_CREATED;
	/**
	 * Holds the state from before suspend so resume can restore it; null while not suspended.
	 */
	private String suspendHistoryState;
	private String activityName;
	private String processDefinitionId;
	private String processDefinitionKey;
	private String processDefinitionBranch;
	private ExecutionImpl parent;
	private ExecutionImpl processInstance;
	private ExecutionImpl superProcessExecution;
	private ExecutionImpl subProcessInstance;
	/**
	 * Child executions in creation order. findActiveActivityNames and suspend walk them in this
	 * order.
	 */
	private Set<ExecutionImpl> executions = new LinkedHashSet<ExecutionImpl>();
	private Map<String, Object> variables = new HashMap<String, Object>();
	private Map<String, Object> objectMap;
	private String result;
	private String operator;
	private String createdUser;
	private String nextUser;
	private String nextUserName;
	private String lastTaskId;
	private String appId;
	private String appType;
	private String appValue;
	/**
	 * Comma-separated ids of every transition taken, kept only on the process instance, for
	 * example "t1,t3".
	 */
	private String transitions;
	private boolean skipFirstTask;
	private boolean createVirtualNode;
	private String rollbackTransition;
	private String rollbackToNode;
	private String approveIdea;
	private String proxyUser;
	private Long historyActivityInstanceDbid;
	private Date historyActivityStart;
	private int priority;

	/**
	 * Not serialized; getActivity reloads it from the definition by activityName when it is null.
	 */
	private transient ActivityImpl activity;

	// ---------- 创建与启动 ----------

	void initializeProcessInstance(ProcessDefinitionImpl processDefinition, String key, ExecutionImpl superExecution) {
		// The root execution is its own process instance. Children point here through
		// createExecution.
		this.processInstance = this;
		this.key = key;
		this.processDefinitionId = processDefinition.getId();
		this.processDefinitionKey = processDefinition.getKey();
		this.processDefinitionBranch = processDefinition.getBranch();
		this.superProcessExecution = superExecution;
		// A sub process instance links back to the execution that started it and takes over its
		// operator and business fields.
		if (superExecution != null) {
			superExecution.setSubProcessInstance(this);
			copyAppFields(superExecution);
		}
	}

	/**
	 * objectMap is assigned by reference, so parent and child share one map object.
	 */
	private void copyAppFields(ExecutionImpl from) {
		this.operator = from.getOperator();
		this.lastTaskId = from.getLastTaskId();
		this.appId = from.getAppId();
		this.appType = from.getAppType();
		this.appValue = from.getAppValue();
		this.objectMap = from.getObjectMap();
	}

	public void start() {
		start(null);
	}

	/**
	 * 保存实例, 记下发起人与业务字段, 记录历史, 然后执行起始节点
	 */
	public void start(String initialName) {
		ProcessDefinitionImpl processDefinition = getProcessDefinition();
		// A null name means the definition's own initial activity. Any other name must be an
		// activity of the definition, or start fails before anything is saved.
		ActivityImpl initial = initialName == null ? processDefinition.getInitial() : processDefinition.findActivity(initialName);
		if (initial == null) {
			throw new WorkflowException("no initial activity '" + initialName + "' in " + processDefinitionId);
		}
		// The operator and business fields in the start variables override values copied from a
		// super execution. They are looked up under the keys configured in SysConfig.
		if (variables.get(SysConfig.getOperator()) != null) {
			operator = (String) variables.get(SysConfig.getOperator());
		}
		// The starter is fixed here, so later changes to operator do not alter createdUser.
		createdUser = operator;
		if (variables.get(SysConfig.getAppId()) != null) {
			appId = String.valueOf(variables.get(SysConfig.getAppId()));
		}
		if (variables.get(SysConfig.getAppType()) != null) {
			appType = String.valueOf(variables.get(SysConfig.getAppType()));
		}
		if (variables.get(SysConfig.getAppValue()) != null) {
			appValue = String.valueOf(variables.get(SysConfig.getAppValue()));
		}
		state = STATE_ACTIVE_ROOT;
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		dbSession.save(this);
		// Built after save and uses dbid when there is no business key. For example, key "leave"
		// with business key "42" gives "leave.42"; with no business key and dbid 7 it gives
		// "leave.7".
		id = processDefinitionKey + "." + (key != null ? key : String.valueOf(dbid));
		// Variables set before start were stored without history because id was still null. They
		// are recorded now that id is known.
		for (Map.Entry<String, Object> entry : variables.entrySet()) {
			recordHistoryVariable(entry.getKey(), entry.getValue());
		}
		HistoryEvent.fire(new ProcessInstanceCreate(), this);
		// Read before the initial activity runs, so its behaviour sees the configured flag.
		skipFirstTask = "true".equals(SysConfig.getSysConfig().get(SysConfig.SKIP_FIRST_TASK));
		execute(initial);
	}

	/** 新建一个子执行 */
	public ExecutionImpl createExecution() {
		return createExecution(null);
	}

	public ExecutionImpl createExecution(String name) {
		ExecutionImpl child = new ExecutionImpl();
		child.parent = this;
		// Points at the root even from a grandchild, because the parent's own processInstance is
		// copied.
		child.processInstance = getProcessInstance();
		child.processDefinitionId = processDefinitionId;
		child.processDefinitionKey = processDefinitionKey;
		child.processDefinitionBranch = processDefinitionBranch;
		// Children start active and concurrent, on the same activity as the parent.
		child.state = STATE_ACTIVE_CONCURRENT;
		child.copyAppFields(this);
		child.activity = activity;
		child.activityName = activityName;
		executions.add(child);
		EnvironmentImpl.getFromCurrent(DbSession.class).save(child);
		// The child id extends the parent id, so "leave.42" with name "a" gives "leave.42.a", and
		// with no name and dbid 9 gives "leave.42.9".
		child.id = id + "." + (name != null ? name : String.valueOf(child.dbid));
		return child;
	}

	// ---------- 节点间的流转 ----------

	/** 进入节点并执行它的行为 */
	public void execute(ActivityImpl activity) {
		setActivity(activity);
		// RuntimeExceptions pass through unchanged. Checked exceptions from the behaviour are
		// wrapped in WorkflowException with the same message.
		try {
			activity.getActivityBehaviour().execute(this);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(), e);
		}
	}

	public void take(Transition transition) {
		take((TransitionImpl) transition);
	}

	/** 沿连线离开当前节点, 记下走过的连线, 进入目标节点 */
	public void take(TransitionImpl transition) {
		// Transitions without an id are followed but not recorded.
		if (transition.getId() != null) {
			ExecutionImpl instance = getProcessInstance();
			// The path is appended on the process instance even when a child execution takes the
			// transition.
			instance.transitions = instance.transitions == null ? transition.getId() : instance.transitions + "," + transition.getId();
		}
		execute(transition.getDestination());
	}

	public void take(String transitionName) {
		// Looks only at the exits of the current activity, matching a null name to the unnamed
		// exit.
		TransitionImpl transition = getActivity().findOutgoingTransition(transitionName);
		if (transition == null) {
			throw new WorkflowException("No transition named '" + transitionName + "' was found.");
		}
		take(transition);
	}

	public void takeDefaultTransition() {
		TransitionImpl transition = getActivity().getDefaultOutgoingTransition();
		if (transition == null) {
			throw new WorkflowException("activity " + activityName + " has no outgoing transition");
		}
		take(transition);
	}

	/** 停在当前节点, 等外部信号 */
	public void waitForSignal() {
	}

	public void signal() {
		signal(null, null, null);
	}

	public void signal(String signalName) {
		signal(signalName, null, null);
	}

	public void signal(Map<String, ?> variables) {
		signal(null, variables, null);
	}

	public void signal(String signalName, Map<String, ?> variables) {
		signal(signalName, variables, null);
	}

	public void signal(Execution subProcess) {
		signal(null, null, subProcess);
	}

	public void signal(String signalName, Execution subProcess) {
		signal(signalName, null, subProcess);
	}

	public void signal(Map<String, ?> variables, Execution subProcess) {
		signal(null, variables, subProcess);
	}

	/** 把信号交给当前节点的行为 */
	public void signal(String signalName, Map<String, ?> parameters, Execution subProcess) {
		// Suspension is checked before the ended state, and both are checked before the behaviour
		// type, so a suspended execution is rejected even on a node that does not wait.
		if (isSuspended()) {
			throw new WorkflowException("execution " + id + " is suspended");
		}
		if (isEnded()) {
			throw new WorkflowException("execution " + id + " is ended");
		}
		ActivityImpl current = getActivity();
		if (!(current.getActivityBehaviour() instanceof ExternalActivityBehaviour)) {
			throw new WorkflowException("activity " + activityName + " does not wait for a signal");
		}
		try {
			((ExternalActivityBehaviour) current.getActivityBehaviour()).signal(this, signalName, parameters);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new WorkflowException(e.getMessage(), e);
		}
	}

	/** 执行节点上该事件的监听; 流程语言不定义监听, 所以没有要做的 */
	public void fire(String eventName, ActivityImpl activity) {
	}

	public void execute(String actionName) {
		throw new WorkflowException("no action '" + actionName + "'");
	}

	// ---------- 结束 ----------

	public void end() {
		end(STATE_ENDED);
	}

	/**
	 * 结束本执行. 结束流程实例时记入历史, 删去它剩下的任务与执行, 并通知上级流程的执行
	 */
	public void end(String endState) {
		// A second call does nothing, so an instance that is already ended is not ended again.
		if (isEnded()) {
			return;
		}
		// A child execution only records that it ended. It writes no history, keeps its row and
		// ignores endState.
		if (parent != null) {
			state = STATE_ENDED;
			return;
		}
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		state = STATE_ENDED;
		HistoryEvent.fire(new ProcessInstanceEnd(endState), this);
		// Every task of the instance is deleted, whether done or still open.
		for (TaskImpl task : dbSession.findTasksByProcessInstance(id)) {
			dbSession.delete(task);
		}
		// The sub instance's back link is cleared first, so its own end does not signal this ended
		// execution.
		if (subProcessInstance != null) {
			subProcessInstance.setSuperProcessExecution(null);
			subProcessInstance.end(endState);
		}
		dbSession.delete(this);
		// Both links are cleared before the signal, so the super execution no longer points at
		// this deleted instance.
		if (superProcessExecution != null) {
			ExecutionImpl superExecution = superProcessExecution;
			superExecution.setSubProcessInstance(null);
			superProcessExecution = null;
			// Copies the merged variables, including any inherited from parents, into the super
			// execution before signalling it with this instance as the finished sub process.
			superExecution.setVariables(getVariables());
			superExecution.signal((String) null, this);
		}
	}

	/**
	 * 自定义任务的子执行结束: 结束状态记在子执行上, 它仍留在父执行下, 供计数. 父执行在
	 * 自定义任务完成、离开节点后调用时, 去掉(随之删去)这些已结束的子执行, 自身状态不变
	 */
	public void endCustomTask(String endState) {
		if (executions.isEmpty()) {
			this.state = endState;
			return;
		}
		// The iterator's remove is used so entries can be dropped while looping without a
		// ConcurrentModificationException.
		for (Iterator<ExecutionImpl> it = executions.iterator(); it.hasNext();) {
			if (CustomTaskActivity.SUB_EXECUTION_ENDED.equals(it.next().state)) {
				it.remove();
			}
		}
	}

	public void suspend() {
		if (isSuspended()) {
			return;
		}
		// A repeated suspend returns early, so this saved state is never overwritten with the
		// suspended state. Children are suspended recursively with their own saved states.
		suspendHistoryState = state;
		state = STATE_SUSPENDED;
		for (ExecutionImpl child : executions) {
			child.suspend();
		}
	}

	public void resume() {
		if (!isSuspended()) {
			return;
		}
		state = suspendHistoryState;
		suspendHistoryState = null;
		for (ExecutionImpl child : executions) {
			child.resume();
		}
	}

	// ---------- 任务的办理人与抄送人 ----------

	/**
	 * 按任务定义给任务分配办理人: 指定的下一办理人优先, 其次办理人表达式; 候选人和候选组
	 * 成为任务的参与者, 任务等人签收. 用过的下一办理人随即清空.
	 */
	public void initializeAssignments(TaskDefinitionImpl taskDefinition, TaskImpl task) {
		IdentitySession identitySession = EnvironmentImpl.getFromCurrent(IdentitySession.class);
		// A preset next user beats the task definition's assignee expression.
		String assignee = StringUtil.isNotEmpty(nextUser) ? nextUser : taskDefinition.getAssignee(this);
		if (StringUtil.isNotEmpty(assignee)) {
			// The preset name is used only with the preset user. Otherwise the name comes from the
			// identity lookup and stays null if the user is unknown.
			String assigneeName = StringUtil.isNotEmpty(nextUser) ? nextUserName : null;
			if (assigneeName == null) {
				User user = identitySession.findUserById(assignee);
				assigneeName = user == null ? null : user.getName();
			}
			task.setAssignee(assignee, assigneeName, false);
			task.setSignState("disabled");
			// The task's branch is the assignee's branch; it is left unset when the user has none.
			Branch branch = identitySession.findBranchByUserId(assignee);
			if (branch != null) {
				task.setBranchId(branch.getId());
			}
		} else {
			// With no assignee the task waits to be signed for by its candidates.
			task.setSignState("unsigned");
			String users = taskDefinition.getCandidateUsers(this);
			if (StringUtil.isNotEmpty(users)) {
				// "u1, u2" gives the candidates "u1" and "u2", because each part is trimmed.
				for (String user : users.split(",")) {
					task.addCandidateUser(user.trim());
				}
			}
			String groups = taskDefinition.getGroups(this);
			if (StringUtil.isNotEmpty(groups)) {
				String branchId = getCandidateBranch(identitySession, taskDefinition);
				// With candidate groups but no branch found, the branch becomes "all".
				task.setBranchId(branchId == null ? "all" : branchId);
				for (String group : groups.split(",")) {
					task.addCandidateGroup(group.trim());
				}
			}
		}
		// Cleared after every task so a preset user serves only the task created next.
		nextUser = null;
		nextUserName = null;
	}

	/**
	 * 候选组所在的机构: 机构表达式优先, 否则按级别从操作人的机构算起, self 本机构,
	 * up_1 上一级, up_2 上两级; 都没有时为null
	 */
	private String getCandidateBranch(IdentitySession identitySession, TaskDefinitionImpl taskDefinition) {
		String branchId = evaluateText(taskDefinition.getCandidateBranchExpression());
		if (StringUtil.isNotEmpty(branchId)) {
			return branchId;
		}
		String level = evaluateText(taskDefinition.getCandidateLevelExpression());
		// An empty level counts as "self". Any value other than up_1 or up_2, in any case, also
		// falls through to the operator's own branch.
		if (StringUtil.isEmpty(level)) {
			level = "self";
		}
		Branch branch = identitySession.findBranchByUserId(operator);
		if (branch == null) {
			return null;
		}
		if ("up_1".equalsIgnoreCase(level)) {
			return branch.getUpOneBranch();
		} else if ("up_2".equalsIgnoreCase(level)) {
			return branch.getUpTwoBranch();
		}
		return branch.getId();
	}

	private String evaluateText(Expression expression) {
		if (expression == null) {
			return null;
		}
		String text = expression.getExpressionString();
		// Text that WF.isExpr accepts is evaluated against this execution and cast to String. Any
		// other text is returned as a literal.
		return WF.isExpr(text) ? (String) expression.evaluate(this) : text;
	}

	/** 按任务定义的抄送用户、组、机构表达式生成任务的抄送人 */
	public void initializeTaskCopy(TaskDefinitionImpl taskDefinition, TaskImpl task) {
		String users = evaluateText(taskDefinition.getCopyUserExpression());
		String groups = evaluateText(taskDefinition.getCopyGroupExpression());
		String branch = evaluateText(taskDefinition.getCopyBranchExpression());
		if (StringUtil.isNotEmpty(users)) {
			for (String user : users.split(",")) {
				// Every copy recipient, by user or by group, gets the same evaluated branch, which
				// may be null.
				task.addCopyer(new CopyerImpl(task.getDbid(), user.trim(), null, branch));
			}
		}
		if (StringUtil.isNotEmpty(groups)) {
			for (String group : groups.split(",")) {
				task.addCopyer(new CopyerImpl(task.getDbid(), null, group.trim(), branch));
			}
		}
	}

	// ---------- 变量 ----------

	public Object getVariable(String key) {
		// A key stored locally hides the same key on any parent, even when its value is null.
		if (variables.containsKey(key)) {
			return variables.get(key);
		}
		return parent != null ? parent.getVariable(key) : null;
	}

	public boolean hasVariable(String key) {
		return variables.containsKey(key) || (parent != null && parent.hasVariable(key));
	}

	/** 已有该变量的上级执行上改写, 否则建在本执行上 */
	public void setVariable(String key, Object value) {
		// Writes to the nearest ancestor that holds the key. For example, if only the root has
		// "x", a grandchild's setVariable("x", 1) updates the root. If no execution holds it, a
		// local variable is created.
		if (!variables.containsKey(key) && parent != null && parent.hasVariable(key)) {
			parent.setVariable(key, value);
			return;
		}
		createVariable(key, value);
	}

	/**
	 * Always stores on this execution, hiding any parent value, and records history once the id is
	 * set.
	 */
	public void createVariable(String key, Object value) {
		variables.put(key, value);
		recordHistoryVariable(key, value);
	}

	private void recordHistoryVariable(String key, Object value) {
		// Skipped until start assigns the id.
		if (id != null) {
			EnvironmentImpl.getFromCurrent(DbSession.class).save(new HistoryVariableImpl(WF.getProcessInstanceId(id), key, value));
		}
	}

	public void setVariables(Map<String, ?> variables) {
		if (variables != null) {
			for (Map.Entry<String, ?> entry : variables.entrySet()) {
				setVariable(entry.getKey(), entry.getValue());
			}
		}
	}

	public Set<String> getVariableKeys() {
		// The root builds a new set and each level adds its own keys on the way back, so the
		// result is a fresh copy.
		Set<String> keys = parent != null ? parent.getVariableKeys() : new HashSet<String>();
		keys.addAll(variables.keySet());
		return keys;
	}

	public Map<String, Object> getVariables() {
		// Parent values go in first and child values overwrite them, so for a shared key the
		// nearest execution wins. Changes to the returned map are not written back.
		Map<String, Object> all = parent != null ? parent.getVariables() : new HashMap<String, Object>();
		all.putAll(variables);
		return all;
	}

	// ---------- 查看 ----------

	/** 本执行及其子执行当前停留的节点名 */
	public Set<String> findActiveActivityNames() {
		Set<String> names = new LinkedHashSet<String>();
		// An execution's own node counts when it has no children or is the active root. A parent
		// that only holds concurrent children is skipped.
		if (executions.isEmpty() || STATE_ACTIVE_ROOT.equals(state)) {
			if (activityName != null && !isEnded()) {
				names.add(activityName);
			}
		}
		for (ExecutionImpl child : executions) {
			// Children that have ended or are waiting in a join are left out. The LinkedHashSet
			// removes duplicate names and keeps first-seen order.
			if (!child.isEnded() && !STATE_INACTIVE_JOIN.equals(child.getState())) {
				names.addAll(child.findActiveActivityNames());
			}
		}
		return names;
	}

	public ProcessDefinitionImpl getProcessDefinition() {
		RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
		ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionById(processDefinitionId);
		if (processDefinition == null) {
			throw new WorkflowException("no process definition with id '" + processDefinitionId + "'");
		}
		return processDefinition;
	}

	public ActivityImpl getActivity() {
		// Lazy reload for the transient field; it stays null when no activity name is recorded.
		if (activity == null && activityName != null) {
			activity = getProcessDefinition().findActivity(activityName);
		}
		return activity;
	}

	public void setActivity(ActivityImpl activity) {
		this.activity = activity;
		// Keeps activityName in step with activity, since only the name survives serialization.
		this.activityName = activity == null ? null : activity.getName();
	}

	public boolean isEnded() {
		return STATE_ENDED.equals(state);
	}

	public boolean isSuspended() {
		return STATE_SUSPENDED.equals(state);
	}

	public Collection<ExecutionImpl> getExecutions() {
		return executions;
	}

	/**
	 * Only direct children are checked, not grandchildren.
	 */
	public List<ExecutionImpl> getActiveExecutions() {
		List<ExecutionImpl> active = new ArrayList<ExecutionImpl>();
		for (ExecutionImpl child : executions) {
			if (!child.isEnded()) {
				active.add(child);
			}
		}
		return active;
	}

	public String toString() {
		return "execution(" + id + ")";
	}

	// ---------- 属性 ----------

	public long getDbid() {
		return dbid;
	}

	public String getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public String getProcessDefinitionBranch() {
		return processDefinitionBranch;
	}

	public ExecutionImpl getParent() {
		return parent;
	}

	public ExecutionImpl getProcessInstance() {
		return processInstance;
	}

	public ExecutionImpl getSuperProcessExecution() {
		return superProcessExecution;
	}

	public void setSuperProcessExecution(ExecutionImpl superProcessExecution) {
		this.superProcessExecution = superProcessExecution;
	}

	public ExecutionImpl getSubProcessInstance() {
		return subProcessInstance;
	}

	public void setSubProcessInstance(ExecutionImpl subProcessInstance) {
		this.subProcessInstance = subProcessInstance;
	}

	public Map<String, Object> getObjectMap() {
		return objectMap;
	}

	public void setObjectMap(Map<String, Object> objectMap) {
		this.objectMap = objectMap;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public String getNextUser() {
		return nextUser;
	}

	public void setNextUser(String nextUser) {
		this.nextUser = nextUser;
	}

	public String getNextUserName() {
		return nextUserName;
	}

	public void setNextUserName(String nextUserName) {
		this.nextUserName = nextUserName;
	}

	public String getLastTaskId() {
		return lastTaskId;
	}

	public void setLastTaskId(String lastTaskId) {
		this.lastTaskId = lastTaskId;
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

	public String getTransitions() {
		return transitions;
	}

	public boolean isSkipFirstTask() {
		return skipFirstTask;
	}

	public void setSkipFirstTask(boolean skipFirstTask) {
		this.skipFirstTask = skipFirstTask;
	}

	public boolean isCreateVirtualNode() {
		return createVirtualNode;
	}

	public void setCreateVirtualNode(boolean createVirtualNode) {
		this.createVirtualNode = createVirtualNode;
	}

	public String getRollbackTransition() {
		return rollbackTransition;
	}

	public void setRollbackTransition(String rollbackTransition) {
		this.rollbackTransition = rollbackTransition;
	}

	public String getRollbackToNode() {
		return rollbackToNode;
	}

	public void setRollbackToNode(String rollbackToNode) {
		this.rollbackToNode = rollbackToNode;
	}

	public String getApproveIdea() {
		return approveIdea;
	}

	public void setApproveIdea(String approveIdea) {
		this.approveIdea = approveIdea;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public Long getHistoryActivityInstanceDbid() {
		return historyActivityInstanceDbid;
	}

	public void setHistoryActivityInstanceDbid(Long historyActivityInstanceDbid) {
		this.historyActivityInstanceDbid = historyActivityInstanceDbid;
	}

	public Date getHistoryActivityStart() {
		return historyActivityStart;
	}

	public void setHistoryActivityStart(Date historyActivityStart) {
		this.historyActivityStart = historyActivityStart;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
