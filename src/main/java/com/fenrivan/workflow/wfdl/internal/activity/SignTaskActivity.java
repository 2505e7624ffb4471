/*
 * Runs a sign task node in two passes. On first entry, executeSignTask works out the list of
 * executors and forks one concurrent child execution per executor. Each child re-enters this
 * activity through a temporary virtual transition, and because the child is flagged with
 * createVirtualNode, that entry reaches executeTask, which creates, saves and assigns one task and
 * then waits. signal later sends the child to a join activity built once per process definition
 * from signTaskDefinition. The identity, database and repository sessions all come from the
 * current EnvironmentImpl.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.SysConfig;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.api.identity.Branch;
import com.fenrivan.workflow.api.identity.Level;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.api.model.Activity;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.cal.Duration;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.env.ExecutionContext;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskActivityStart;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.SignTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 沟通节点代码实现
 *
 */
public class SignTaskActivity extends WfdlExternalActivity {
	private static final long serialVersionUID = 1L;
	private static final Log log = Log.getLog(SignTaskActivity.class.getName());
	/**
	 * Prefix of the join activity's name: signal appends "_" and the activity name, so a sign task
	 * named Review joins at "signVirtualNode_Review".
	 */
	public static final String SIGNTASK_VIRTUAL_NODE = "signVirtualNode";
	/**
	 * Variable under which each child execution stores its raw executor; handleCandidateGroup
	 * reads it back as the candidate group.
	 */
	public static final String SIGN_TASK_EXECUTOR = "signExecutor";

	/**
	 * 要创建的任务定义
	 */
	protected SignTaskDefinitionImpl signTaskDefinition;

	public void execute(ActivityExecution execution) {
		execute((ExecutionImpl)execution);
	}
	
	/**
	 * The createVirtualNode flag separates the two passes: an execution entering without it forks,
	 * while executeSignTask sets it on the forking execution and on each child, so a child's
	 * re-entry creates a task instead of forking again.
	 */
	public void execute(ExecutionImpl execution) {
		if(execution.isCreateVirtualNode()){
			executeTask(execution);
		}else{
			executeSignTask(execution);
		}
	}
	@SuppressWarnings("unchecked")
	public void executeSignTask(ExecutionImpl execution) {
		Collection<?> concurrentExecutors = null;
		// An explicit nextUser list takes priority over every expression on the definition.
		boolean signExecutorFlag = !StringUtil.isEmpty(execution.getNextUser());
		if (signExecutorFlag) {
			concurrentExecutors = evaluateCollection(execution
					.getNextUser());
		}else{
			// Without nextUser, executors come from the first non-null of the assignee, candidate
			// users and candidate groups expressions; only the groups case queries the identity
			// store, filling concurrentExecutors directly.
			IdentitySession identitySession = EnvironmentImpl
					.getFromCurrent(IdentitySession.class);
			Expression signtaskExecutorExpression = signTaskDefinition.getAssigneeExpression();
			if(signtaskExecutorExpression == null) {
				signtaskExecutorExpression = signTaskDefinition.getCandidateUsersExpression();
				if(signtaskExecutorExpression == null) {
					Expression expression = signTaskDefinition.getCandidateGroupsExpression();
					// The group id is used literally unless WF.isExpr marks it as an expression,
					// in which case it is evaluated against this execution.
					String groupId = expression.getExpressionString();
					if(WF.isExpr(groupId)) {
						groupId = (String) expression.evaluate(execution);
					}
					String branchId = getBranchId(identitySession, execution);
					// The lookup method depends on lazy-load configuration; both variants take the
					// group id and the branch from getBranchId.
					if (!SysConfig.isLazyLoad()) {
						concurrentExecutors = identitySession.findUsersByGroup(groupId,
								branchId);
					} else {
						concurrentExecutors = identitySession.findUsersByGroupAndBranch(groupId,
								branchId);
					}
					
				}
			}
			// Reached for the assignee or candidate users expressions, or when the group lookup
			// returned null.
			if(concurrentExecutors == null) {
				concurrentExecutors = evaluateCollection(execution, signtaskExecutorExpression);
			}
		}

		ActivityImpl activity = execution.getActivity();

		// The fork needs a root to hang children on: a plain active root becomes an inactive
		// concurrent root itself, while an execution that is already a concurrent child is ended
		// and its parent is reused, so forks do not nest; any other state fails with
		// AssertionError.
		ExecutionImpl concurrentRoot = null;
		if ("active_root".equals(execution.getState())) {
			concurrentRoot = execution;
			execution.setState("inactive_concurrent_root");
		} else if ("active_concurrent".equals(execution
				.getState())) {
			concurrentRoot = execution.getParent();
			execution.end();
		} else {
			throw new AssertionError(execution.getState());
		}
		
		// Throwaway activity whose single transition leads back into this activity under the name
		// of the activity's default outgoing transition; taking it makes each child enter the
		// activity again, so the activity needs a default outgoing transition.
		ActivityImpl virtualActivity = new ActivityImpl();
		TransitionImpl transition = virtualActivity.createOutgoingTransition();
		transition.setName(activity.getDefaultOutgoingTransition().getName());
		transition.setDestination(activity);
		
		execution.setCreateVirtualNode(true);
		List<ExecutionImpl> concurrentExecutions = new ArrayList<ExecutionImpl>();
		// Children are named "1", "2", "3" and so on, in executor order.
		int i = 1;
		ExecutionContext originalContext = null;
		// The current "execution" context is detached while children are prepared so that each
		// child's transition condition is evaluated with that child as context; the finally block
		// restores it even if a condition throws.
		EnvironmentImpl environment = EnvironmentImpl.getCurrent();
		if (environment != null) {
			originalContext = (ExecutionContext) environment.removeContext("execution");
		}
		try {
		for (Object executor : concurrentExecutors) {
			ExecutionImpl concurrentExecution = concurrentRoot
					.createExecution(Integer.toString(i++));
			// Executors are either User objects, which contribute their id, or values cast to
			// String, such as the names split from nextUser.
			if (executor instanceof User) {
				concurrentExecution.setNextUser(((User) executor).getId());
			} else if(signExecutorFlag && executor instanceof String) {
				concurrentExecution.setNextUser((String)executor);
			} else {
				concurrentExecution.setNextUser((String)executor);
			}
			
			// Children share the root's object map and copy its operator, last task and app
			// fields, so the tasks built from them later carry these values.
			if (concurrentRoot.getObjectMap() != null)
				concurrentExecution.setObjectMap(concurrentRoot.getObjectMap());
			
			concurrentExecution.setOperator(concurrentRoot.getOperator());
			concurrentExecution.setLastTaskId(concurrentRoot.getLastTaskId());
			concurrentExecution.setAppId(concurrentRoot.getAppId());
			concurrentExecution.setAppType(concurrentRoot.getAppType());
			concurrentExecution.setAppValue(concurrentRoot.getAppValue());
			
			
			concurrentExecution.setActivity(activity);
			concurrentExecution
					.setState("active_concurrent");
			// The raw executor, User or String, stays available to later steps under
			// SIGN_TASK_EXECUTOR.
			concurrentExecution.createVariable(SIGN_TASK_EXECUTOR, executor);
			concurrentExecution.setCreateVirtualNode(true);
			
			if (environment != null) {
				environment.setContext(new ExecutionContext(concurrentExecution));
			}
			// A child whose condition on the virtual transition is false is ended at once and
			// never gets a task; without a condition every child is kept.
			Condition condition = transition.getComplexCondition();
			if (condition == null || condition.evaluate(concurrentExecution)) {
				concurrentExecutions.add(concurrentExecution);
			}else{
				concurrentExecution.end();
			}
			
			
		}
		} finally {
			if (environment != null) {
				environment.setContext(originalContext);
			}
		}
		
		// Transitions are taken only after every child exists and the context is restored; the
		// loop stops once the root has ended, since a child's progress can end it.
		if (!concurrentExecutions.isEmpty()) {
			for (ExecutionImpl concurrentExecution : concurrentExecutions) {
				concurrentExecution.take(transition);
				if (concurrentRoot.isEnded()) {
					break;
				}
			}
		} else {
			// With no child kept, the root is ended, in state "cancel" unless lazy loading is
			// configured.
			if(!SysConfig.isLazyLoad()) {
				concurrentRoot.end("cancel");
			}else {
				concurrentRoot.end();
			}
			
		}
		
	}

	/**
	 * 创建任务实例
	 * 
	 * @param execution
	 *            执行例
	 */
	public void executeTask(ExecutionImpl execution) {
		// Runs when a child re-enters the activity: builds a task from the definition and the
		// execution, saves it, assigns it, records the start in history and leaves the execution
		// waiting for signal.
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		TaskImpl task = dbSession.createTask();
		task.setTaskDefinition(signTaskDefinition);
		task.setActivityType("signtask");
		task.setExecution(execution);
		task.setProcessInstance(execution.getProcessInstance());
		task.setProcessDefinitionId(execution.getProcessDefinitionId());
        task.setProcessDefinitionKey(execution.getProcessDefinitionKey());
        task.setProcessDefinitionBranch(execution.getProcessDefinitionBranch());
		task.setPriority(signTaskDefinition.getPriority());
		
		task.setAppId(execution.getAppId());
		task.setAppType(execution.getAppType());
		task.setAppValue(execution.getAppValue());
		task.setLastTaskId(execution.getLastTaskId());
		task.setLastResult(execution.getResult());
		
		// The parent execution id is the fork root for a concurrent child, otherwise the super
		// process execution, otherwise left unset.
		if(execution.getParent() != null) {
			task.setParentExecutionId(execution.getParent().getId());
		} else if(execution.getSuperProcessExecution()!=null) {
			task.setParentExecutionId(execution.getSuperProcessExecution().getId());
		}
		// Marks the task as waiting on this execution; signal clears the flag.
		task.setSignalling(true);
		
		if (signTaskDefinition.getName() != null) {
			task.setName(signTaskDefinition.getName());
		} else {
			task.setName(execution.getActivityName());
		}

		Expression descriptionExpression = signTaskDefinition
				.getDescription();
		if (descriptionExpression != null) {
			String exprValue = descriptionExpression.getExpressionString();

			if (WF.isExpr(exprValue)) {
				exprValue = (String) descriptionExpression.evaluate(execution);
			}
			task.setDescription(exprValue);
		}

		String dueDateDescription = signTaskDefinition.getDueDateDescription();
		if (dueDateDescription != null) {
			task.setDuedate(Duration.calculateDueDate(dueDateDescription));
		}
		
		// Forms and title are first filled by Format.formatKeyValue and only evaluated when the
		// filled text still reads as an expression; a null forms result leaves forms unset.
		String forms = signTaskDefinition.getFormsValue();
		if(StringUtil.isNotEmpty(forms)) {
			forms = Format.formatKeyValue(execution, forms);
			if(WF.isExpr(forms)) {
				Expression formsExpr = Expression.create(forms);
				Object formsResult = formsExpr.evaluate(execution);
				if(formsResult != null) {
					task.setForms((String)formsResult);
				}
			} else {
				task.setForms(forms);
			}
		}
		
		Expression titleExpression = signTaskDefinition.getTitle();
		if (titleExpression != null) {
			String title = titleExpression.getExpressionString();
			title = Format.formatKeyValue(execution, title);
			if(WF.isExpr(title)){
				titleExpression = Expression.create(title);
				task.setTitle((String) titleExpression.evaluate(execution));	
			} else {
				task.setTitle(title);
			}
		}
		
		String approveUrl = signTaskDefinition.getApproveUrl();
		String appForm = signTaskDefinition.getAppForm();
		String viewHistory = signTaskDefinition.getViewHistory();
		// An empty approveUrl, appForm or viewHistory falls back to the process definition's
		// value; the definition is fetched at most once, and only when one of them is empty.
		ProcessDefinitionImpl processDefinition = null;
		if(StringUtil.isEmpty(approveUrl)){
			if(processDefinition==null){
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			approveUrl = processDefinition.getApproveUrl();
		}
		if(StringUtil.isEmpty(appForm)){
			if(processDefinition==null){
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			appForm = processDefinition.getAppFormUrl();
		} 
		if(StringUtil.isEmpty(viewHistory)){
			if(processDefinition==null){
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			viewHistory = processDefinition.getViewHistory();
		} 
		// approveUrl is always formatted and set, appForm only when non-empty; expression URLs are
		// evaluated against the root execution through getUrl.
		approveUrl = Format.formatKeyValue(execution, approveUrl);
		if(WF.isExpr(approveUrl)){
			approveUrl = getUrl(execution, approveUrl);
		}
		task.setApproveUrl(approveUrl);
		if(StringUtil.isNotEmpty(appForm)){
			appForm = Format.formatKeyValue(execution, appForm);
			if(WF.isExpr(appForm)){
				appForm = getUrl(execution, appForm);
			}
			task.setAppForm(appForm);
		}
		task.setViewHistory(viewHistory);
		task.setApproveByLast(signTaskDefinition.getApproveByLast());
		dbSession.save(task);
		IdentitySession identitySession = EnvironmentImpl
		.getFromCurrent(IdentitySession.class);
		

		// Children from the fork carry their executor in nextUser, so they take this branch: the
		// name passed with the execution is used or looked up by id, and the task's branch is the
		// assignee's branch.
		if (execution.getNextUser() != null) {
			String userId = execution.getNextUser();
			task.setAssignee(userId);
			String userName = execution.getNextUserName();
			if (userName == null) {
				User user = identitySession.findUserById(userId);
				if (user != null) {
					task.setAssigneeName(user.getName());
				}
			} else {
				task.setAssigneeName(userName);
			}
			String branchId = identitySession.findBranchByUserId(execution.getNextUser()).getId();
			task.setBranchId(branchId);
		} else if(signTaskDefinition.getAssigneeExpression() != null) {
			String userId = execution.getNextUser();
			task.setAssignee(userId);
			String userName = execution.getNextUserName();
			if(userName == null){
				User user = identitySession.findUserById(userId);
				if(user != null){
					task.setAssigneeName(user.getName());
				}
			}else{
				task.setAssigneeName(userName);
			}
			String branchId = identitySession.findBranchByUserId(task.getAssignee()).getId();
			task.setBranchId(branchId);
		} else if(signTaskDefinition.getCandidateUsersExpression() != null) {
			String userId = execution.getNextUser();
			task.setAssignee(userId);
			String userName = execution.getNextUserName();
			if(userName == null){
				User user = identitySession.findUserById(userId);
				if(user != null){
					task.setAssigneeName(user.getName());
				}
			}else{
				task.setAssigneeName(userName);
			}
			String branchId = identitySession.findBranchByUserId(task.getAssignee()).getId();
			task.setBranchId(branchId);
		} else if(signTaskDefinition.getCandidateGroupsExpression()!=null) {
			handleCandidateGroup(identitySession, execution, task);
		}

		HistoryEvent.fire(new TaskActivityStart(task), execution);

		execution.waitForSignal();
	}

	/**
	 * Evaluates an expression URL against the root of the execution tree instead of this child, so
	 * values held by the root are visible; a null result is returned as is.
	 */
	private String getUrl(ExecutionImpl execution, String url) {
		Expression expr = Expression.create(url);
		ExecutionImpl rootExecution = getRootExecution(execution);
		String  result = (String) expr.evaluate(rootExecution);
		if(result!= null){
			return result;
		}
		return result;
	}
	/**
	 * Climbs upward, preferring the super process execution over the parent at each step, until it
	 * reaches an execution with neither; a concurrent child in a subprocess goes child, fork root,
	 * calling execution, and further up.
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution){
		if (execution.getSuperProcessExecution() == null && execution.getParent() == null) {
			return execution;
		}
		if(execution.getSuperProcessExecution() != null){
			return getRootExecution(execution.getSuperProcessExecution());
		}
		if(execution.getParent() != null){
			return getRootExecution(execution.getParent());
		}
		return execution;
	}
	private void handleCandidateGroup(IdentitySession identitySession, ExecutionImpl execution, TaskImpl task) {
		String branchId = null;
		// The group is the executor stored on this child during the fork.
		String group = (String) execution.getVariables().get(SIGN_TASK_EXECUTOR);
		Expression candidateBranchExpression = signTaskDefinition.getCandidateBranchExpression();
		if(candidateBranchExpression != null) {
			branchId = candidateBranchExpression.getExpressionString();
			if(WF.isExpr(branchId)) {
				branchId = (String) candidateBranchExpression.evaluate(execution);
			}
		}
		// A null or empty branch from the expression falls back to getBranchId, and if that is
		// also null the task's branch becomes "all".
		if(branchId == null || branchId.length()<=0 ) {
			branchId = getBranchId(identitySession, execution);
		}
		if(branchId == null) {
			task.setBranchId("all");
		} else {
			task.setBranchId(branchId);
		}
		
		task.addCandidateGroup(group);
	}
	/**
	 * A candidate branch expression wins outright, literal or evaluated; otherwise a level, from
	 * the level expression or "self" by default, is applied to the operator's branch, and an empty
	 * or unrecognised level gives null.
	 */
	private String getBranchId(IdentitySession identitySession, ExecutionImpl execution) {
		Expression levelExpression = signTaskDefinition.getCandidateLevelExpression();
		Expression branchExpression = signTaskDefinition.getCandidateBranchExpression();
		String branchId = null;
		String level = null;
		if (signTaskDefinition.getCandidateBranchExpression() != null) {
			branchId = branchExpression.getExpressionString();
			if(WF.isExpr(branchId)) {
				return (String) branchExpression.evaluate(execution);
			} else {
				return branchId;
			}
		} else if (levelExpression != null) {
			level = levelExpression.getExpressionString();
			if (WF.isExpr(level)) {
				level = (String) levelExpression.evaluate(execution);
			}
		} else {
			level = "self";
		}

		if (level != null && level.length() > 0) {
			// When roles are bound to levels, the level string names a branch level, searched for
			// by climbing from the operator's branch; no match throws WorkflowException.
			boolean hasRoleLevel = "true".equals(SysConfig.getRoleBindLevel());
			if(hasRoleLevel) {
				Branch currentBranch = identitySession.findBranchByUserId(execution.getOperator());
				Branch targetBranch = getBranchByRoleLevel(identitySession,currentBranch, level);
				if(targetBranch == null) {
					throw new WorkflowException("流程审批时机构获取异常，当前机构: "+currentBranch.getId() +", 级别: "+((Level)currentBranch).getLevel()+".");
				}
				return targetBranch.getId();
			}
			Branch branch = identitySession.findBranchByUserId(execution
					.getOperator());

			// Otherwise levels are relative hops: "self" is the operator's branch, "up_1" its
			// parent id, "up_2" its recorded grandparent id or, when that is empty, the parent's
			// parent looked up by id.
			if ("self".equalsIgnoreCase(level)) {
				branchId = branch.getId();
			} else if ("up_1".equalsIgnoreCase(level)) {
				branchId = branch.getUpOneBranch();
			} else if ("up_2".equalsIgnoreCase(level)) {
				branchId = branch.getUpTwoBranch();
				if(StringUtil.isEmpty(branchId)){
					Branch uponeBranch = identitySession.findBranchById(branch.getUpOneBranch());
					branchId = uponeBranch.getUpOneBranch();
				}
			}
		}
		return branchId;
	}

	/**
	 * Returns the first branch, climbing from the given one, whose level equals roleLevel or is
	 * empty; null once the chain runs out. With the operator at level "3", its parent at "2" and
	 * roleLevel "2", the parent is returned. Each branch is cast to Level.
	 */
	private Branch getBranchByRoleLevel(IdentitySession identitySession, Branch branch, String roleLevel) {
		if(branch == null) {
			return null;
		}
		Level level = (Level) branch;
		if(StringUtil.isEmpty(level.getLevel()) || roleLevel.equals(level.getLevel())) {
			return branch;
		}
		Branch parent = identitySession.findBranchById(branch.getUpOneBranch());
		return getBranchByRoleLevel(identitySession, parent, roleLevel);
	}
	/**
	 * Splits on runs of commas and whitespace, so "u1, u2" gives [u1, u2], while a leading
	 * separator yields an empty first element; null fails the instanceof test and throws
	 * WorkflowException.
	 */
	public Collection<?> evaluateCollection(String	nextUser) {
		if (nextUser instanceof String) {
			return Arrays.asList(nextUser.split("[,\\s]+"));
		} 
	
		throw new WorkflowException("not convert to collection: "
				+ nextUser);
	}
	@SuppressWarnings("unchecked")
	public Collection<?> evaluateCollection(ExecutionImpl execution, Expression collection) {

		Object value = collection.evaluate(execution);

		if (value instanceof Collection) {
			return (Collection<?>) value;
		}

		else if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}

		else if (value instanceof String) {
			String csv = (String) value;
			return Arrays.asList(csv.split("[,\\s]+"));
		}

		throw new WorkflowException("not a collection: "
				+ value);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void signal(ActivityExecution execution, String signalName,
			Map<String, ?> parameters) throws Exception {
		signal((ExecutionImpl)execution, signalName, parameters);		
	}
	public void signal(ExecutionImpl execution, String signalName,
			Map<String, ?> parameters) throws Exception {
		// Parameters become execution variables before the signal event fires, so listeners on the
		// activity see them.
		ActivityImpl activity = execution.getActivity();
		if(parameters != null)
			execution.setVariables(parameters);
		execution.fire(signalName, activity);
		DbSession taskDbSession = EnvironmentImpl
		.getFromCurrent(DbSession.class);
		// The task's signalling flag is cleared before the execution leaves.
		TaskImpl task = taskDbSession.findTaskByExecution(execution);
		if(task != null){
			task.setSignalling(false);
		}
		
		List<?extends Transition> outgoingTransitions = activity.getOutgoingTransitions();
		TransitionImpl transition = activity.findDefaultTransition();
		//创建一个实际的SignTaskJoinActivity
		ActivityImpl signTaskDestinationActivity;
		// The join activity is found by name in the process definition and created only if
		// missing, so all children of this sign task converge on one SignTaskJoinActivity whose
		// completion and not-pass settings come from signTaskDefinition.
		String  signTaskDestName = SIGNTASK_VIRTUAL_NODE+"_"+ activity.getName();
		signTaskDestinationActivity = activity.getProcessDefinition().findActivity(signTaskDestName);
		if(signTaskDestinationActivity == null){
			signTaskDestinationActivity = new ActivityImpl();
			signTaskDestinationActivity.setType("signtaskjoin");
			signTaskDestinationActivity.setName(signTaskDestName);
			// The join takes over this activity's outgoing transition list.
			signTaskDestinationActivity.setOutgoingTransitions((List<TransitionImpl>)outgoingTransitions);
			activity.getProcessDefinition().addActivity(signTaskDestinationActivity);
			
			SignTaskJoinActivity activityBehaviour = new SignTaskJoinActivity();
			activityBehaviour.setNeedAllComplete(signTaskDefinition.isNeedAllComplete());
			activityBehaviour.setNotPassStrategy(signTaskDefinition.getNotPassStrategy());
			activityBehaviour.setNotPassRollback(signTaskDefinition.getNotPassRollback());
			activityBehaviour.setStrategyType(signTaskDefinition.getStrategyType());
			activityBehaviour.setStrategyValue(signTaskDefinition.getStrategyValue());
			
			signTaskDestinationActivity.setActivityBehaviour(activityBehaviour);
			TransitionImpl signTaskJoinTransition = signTaskDestinationActivity.findDefaultTransition();
			if(signTaskJoinTransition == null){
				signTaskJoinTransition = signTaskDestinationActivity.createOutgoingTransition();
				signTaskJoinTransition.setName(transition.getName());
			}
			// The join's default transition leads to the destination of the activity's first
			// outgoing transition.
			Activity signTaskNextActivity = outgoingTransitions.get(0).getDestination();
			signTaskJoinTransition.setDestination((ActivityImpl)signTaskNextActivity);
		}
		// Redirects the activity's default transition, in the shared process definition, to the
		// join, so each take of it arrives there.
		transition.setDestination(signTaskDestinationActivity);
		if (outgoingTransitions == null || outgoingTransitions.isEmpty()) {
			return;
		}
		
		// An unfinished task is skipped under the transition's name before the execution moves on.
		if (task != null && !task.isCompleted()) {
			task.skip(transition.getName());
		}

		if (transition != null) {
			execution.take(transition);
		}
	}

	

	/**
	 * 获取任务定义
	 * 
	 * @return 任务定义
	 */
	public SignTaskDefinitionImpl getSignTaskDefinition() {
		return signTaskDefinition;
	}

	/**
	 * 设置任务定义
	 * 
	 * @param signTaskDefinition
	 *            任务定义
	 */
	public void setSignTaskDefinition(SignTaskDefinitionImpl signTaskDefinition) {
		this.signTaskDefinition = signTaskDefinition;
	}
	/**
	 * 获取流程定义
	 * 
	 * @param processDefinitionId
	 *            流程定义ID
	 * @return 流程定义
	 */
	public ProcessDefinitionImpl getProcessDefinition(String processDefinitionId) {
		RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
		ProcessDefinitionImpl processDefinition = repositorySession
				.findProcessDefinitionById(processDefinitionId);
		
		// A missing definition is an error rather than a null result, so callers can read its URLs
		// directly.
		if (processDefinition == null) {
			throw new WorkflowException("couldn't find process definition "
					+ processDefinitionId + " in the repository");
		}
		
		return processDefinition;
	}
}
