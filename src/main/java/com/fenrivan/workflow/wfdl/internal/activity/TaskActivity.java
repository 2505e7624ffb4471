/*
 * Creates a persisted task when an execution reaches this activity, and moves the execution on
 * when an external signal arrives. execute builds a TaskImpl from the shared taskDefinition plus
 * values carried on the execution. It resolves description, forms, title and URLs, falling back to
 * the process definition's URLs, and saves the task and its copy recipients. It then fires the
 * history event and the notice listener, and either completes the task at once or waits. signal
 * applies incoming variables and, by the execution's result, checks the next user or points a
 * recall or rollback transition at an earlier task activity, then picks an outgoing transition and
 * takes it. taskDefinition must be set before execute or signal, since both dereference it.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.Format;
import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.listener.NoticeListener;
import com.fenrivan.workflow.api.model.OpenExecution;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.task.Assignable;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.cal.Duration;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskActivityStart;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.CopyerImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.ReflectUtil;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 任务生成节点
 */
public class TaskActivity extends WfdlExternalActivity {

	private static final long serialVersionUID = 1L;

	/**
	 * Configuration shared by every task this activity creates; read by execute, signal and
	 * performNoticeListener.
	 */
	protected TaskDefinitionImpl taskDefinition;

	private static final Log log = Log.getLog(TaskActivity.class.getName());

	/**
	 * The cast means any ActivityExecution that is not an ExecutionImpl fails here with
	 * ClassCastException.
	 */
	public void execute(ActivityExecution execution) {
		execute((ExecutionImpl) execution);
	}
 
	/**
	 * The DbSession comes from the current environment, so this must run inside one. Task fields
	 * are filled before dbSession.save; assignments, copy recipients, history and notice follow
	 * the save; completing or waiting comes last.
	 */
	public void execute(ExecutionImpl execution) {
		//1.get Db Session
		DbSession dbSession = EnvironmentImpl.getFromCurrent(DbSession.class);

		//2.create task
		TaskImpl task = dbSession.createTask();//3.常规属性
		task.setTaskDefinition(taskDefinition);
		task.setActivityType("task");//task 节点
		task.setExecution(execution);
		task.setProcessInstance(execution.getProcessInstance());
		// Marks the task as waiting for a signal; signal() clears this flag once the task is
		// triggered.
		task.setSignalling(true);
		//3.上级参数
		task.setLastOperator(execution.getOperator());
		task.setLastTaskId(execution.getLastTaskId());
		task.setLastResult(execution.getResult());
		task.setAppId(execution.getAppId());
		task.setAppType(execution.getAppType());
		task.setAppValue(execution.getAppValue());
		//4.流程定义
		task.setProcessDefinitionId(execution.getProcessDefinitionId());
		task.setProcessDefinitionKey(execution.getProcessDefinitionKey());
		task.setProcessDefinitionBranch(execution.getProcessDefinitionBranch());	
		//5.配置参数 
		task.setIsAssignNext(taskDefinition.getIsAssignNextUser());//配置必须指定下一任务执行人
		task.setNoExecutorResult(taskDefinition.getNoExecutorResult());//配置下一执行人为空，也可自动向下执行的judge关系条件见名知意
		task.setCouldRollback(taskDefinition.getCouldRollback());//可否回退
		task.setApproveByLast(taskDefinition.getApproveByLast());//向上自动审批
		//6.parent
		if(execution.getParent() != null) {
			task.setParentExecutionId(execution.getParent().getId());
		}else if(execution.getSuperProcessExecution() != null) {
			task.setParentExecutionId(execution.getSuperProcessExecution().getId());
		}	

		//6.名称
		if (taskDefinition.getName() != null) {
			task.setName(taskDefinition.getName());
		}else {//建议此节点名称仅作为活动标识进行使用，具体名称应使用title参数
			task.setName(execution.getActivityName());
		}
		//7.描述 
		Expression descriptionExpression = taskDefinition.getDescription();
		if (descriptionExpression != null) {
			String exprValue = descriptionExpression.getExpressionString();
			// Only strings that WF.isExpr treats as expressions are evaluated against the
			// execution; otherwise the raw expression text is stored as the description. A
			// non-String result throws ClassCastException on the cast.
			if(WF.isExpr(exprValue)) {
				exprValue = (String) descriptionExpression.evaluate(execution);
			}
			task.setDescription(exprValue);
		}
		//8.优先级
		task.setPriority(taskDefinition.getPriority());
		//9.表单
		String forms = taskDefinition.getFormsValue();
		if(StringUtil.isNotEmpty(forms)) {
			// Forms first pass through Format.formatKeyValue; if the result is still an expression
			// it is evaluated, and a null result leaves forms unset rather than clearing them.
			forms = Format.formatKeyValue(execution, forms);
			if(WF.isExpr(forms)) {
				Expression formsExpr = Expression.create(forms);
				Object formsResult = formsExpr.evaluate(execution);
				if(formsResult != null) {
					task.setForms((String)formsResult);
				}
			}else {
				task.setForms(forms);
			}
		}
		//10.标题
		Expression titleExpression = taskDefinition.getTitle();
		if (titleExpression != null) {
			String title = titleExpression.getExpressionString();
			// Same formatting and evaluation as forms, except that a null evaluation result is
			// stored as a null title.
			title = Format.formatKeyValue(execution, title);
			if(WF.isExpr(title)) {
				titleExpression = Expression.create(title);
				task.setTitle((String) titleExpression.evaluate(execution));
			}else {
				task.setTitle(title);
			}
		}
		//11.审批相关URL
		String viewHistory = taskDefinition.getViewHistory();
		String approveUrl = taskDefinition.getApproveUrl();
		String appForm = taskDefinition.getAppForm();
		// The process definition is looked up at most once and reused by all three URL fallbacks.
		// A task-level value wins, and an empty one is replaced by the process definition's value.
		ProcessDefinitionImpl processDefinition = taskDefinition.getProcessDefinition();
		//-----如果没有相关URL地址可查看继续向上获取
		if(StringUtil.isEmpty(approveUrl)) {
			if(processDefinition == null) {
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			approveUrl = processDefinition.getApproveUrl();
		}
		//-----没有表单地址时从流程定义获取
		if(StringUtil.isEmpty(appForm)) {
			if(processDefinition == null) {
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			appForm = processDefinition.getAppFormUrl();
		}
		//-----如果没有相关URL地址可查看地址继续向上获取
		if(StringUtil.isEmpty(viewHistory)) {
			if(processDefinition == null) {
				processDefinition = getProcessDefinition(execution.getProcessDefinitionId());
			}
			viewHistory = processDefinition.getViewHistory();
		}
		// approveUrl is formatted even when it is still empty, while appForm is skipped when empty
		// and viewHistory is stored without any formatting.
		approveUrl = Format.formatKeyValue(execution, approveUrl);
		//-----如果approve存在表达则是要使用#{}或[{}]进行变量替换
		if(WF.isExpr(approveUrl)) {
			// getUrl evaluates against the root execution, not the current one.
			approveUrl = getUrl(execution, approveUrl);
		}
		task.setApproveUrl(approveUrl);
		//-----如果appForm存在表达则是要使用#{}或[{}]进行变量替换
		if(StringUtil.isNotEmpty(appForm)) {
			appForm = Format.formatKeyValue(execution, appForm);
			if(WF.isExpr(appForm)) {
				appForm = getUrl(execution, appForm);
			}
			task.setAppForm(appForm);
		}
		task.setViewHistory(viewHistory);
		
		//14 计划属性
		String dueDateDescription = taskDefinition.getDueDateDescription();
		if (dueDateDescription != null) {
			// Duration.calculateDueDate turns the textual duration into a due date; with no
			// description the task has no due date.
			task.setDuedate(Duration.calculateDueDate(dueDateDescription));
		}
		//15 持久化任务
		dbSession.save(task);
		//16 初始化代办 
		execution.initializeAssignments(taskDefinition, task);
		//17 初始化抄送信息
		execution.initializeTaskCopy(taskDefinition, task);
		//18 保存抄送人
		if (task.getCopyers() != null && !task.getCopyers().isEmpty()) {
			// initializeTaskCopy fills task.getCopyers(), and each recipient is saved on its own
			// after the task itself.
			Set<CopyerImpl> copyers = task.getCopyers();
			for (CopyerImpl cp : copyers) {
				dbSession.save(cp);
			}
		}
		//19 生成历史任务
		HistoryEvent.fire(new TaskActivityStart(task), execution);
		//20 生成提醒
		performNoticeListener(task, execution);
		//21 符合自动提交条件进行直接提交
		if (execution.isSkipFirstTask()) {
			// The one-shot flag is reset before completing, so a task reached by the same
			// execution while this one completes is not skipped as well.
			execution.setSkipFirstTask(false);
			task.complete("no_outcome_specified");
		} else {
			// Otherwise the task completes itself when needAutoComplete holds; if not, the
			// execution waits and resumes later through signal().
			if (task.needAutoComplete()) {
				task.complete("no_outcome_specified", null, null);
			}else {
				execution.waitForSignal();//等待外部信号
			}
		}
	}

	//在根执行上计算URL表达式
	private String getUrl(ExecutionImpl execution, String url) {
		Expression expr = Expression.create(url);
		ExecutionImpl rootExecution = getRootExecution(execution);
		String result = (String)expr.evaluate(rootExecution);
		if(result != null) {
			return result;
		}
		return result;
	}

	/**
	 * Climbs the super process execution before the parent, recursing until an execution has
	 * neither. For example, a child of a subprocess goes to its super process execution, then that
	 * execution's parent, which is returned when it has neither link.
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution) {
		if(execution.getSuperProcessExecution()==null && execution.getParent()==null) {
			return execution;
		}else {
			if(execution.getSuperProcessExecution()!=null) {
				return getRootExecution(execution.getSuperProcessExecution());
			}else if(execution.getParent()!=null){
				return getRootExecution(execution.getParent());
			}
		}
		return execution;
	}

	/**
	 * Same cast rule as execute: a non-ExecutionImpl argument throws ClassCastException.
	 */
	public void signal(ActivityExecution execution, String signalName, Map<String, ?> parameters) throws Exception {
		signal((ExecutionImpl) execution, signalName, parameters);
	}
  
	public void signal(ExecutionImpl execution, String signalName, Map<String, ?> parameters) throws Exception {
		// 设置传入的变量，以便取其值来处理流程流转
		ActivityImpl activity = execution.getActivity();
		// Parameters are applied before fire, so the event listeners called next can read them.
		if (parameters != null) {
			execution.setVariables(parameters);
		}
		
		execution.fire(signalName, activity);//执行监听 Event Listener
		
		DbSession taskDbSession = EnvironmentImpl.getFromCurrent(DbSession.class);
		
		// With no task found, the signal still selects and takes a transition, but nothing is
		// marked on a task.
		TaskImpl task = taskDbSession.findTaskByExecution(execution);
		if (task != null) {
			// 任务触发后即不再是信号量任务，如果报错则不会改变标示
			task.setSignalling(false);
		}
		//==必须指定下一执行人时，pass, disagree, refuse 需有下一执行人
		if(taskDefinition.mustAssignNextUser() && ("pass".equals(execution.getResult()) || "disagree".equals(execution.getResult()) || "refuse".equals(execution.getResult()))) {
			if (StringUtil.isEmpty(execution.getNextUser()))
				throw new WorkflowException("com.fenrivan.workflow.task.nextuser.isempty");
		}else if("recall".equals(execution.getResult())) {
			if(StringUtil.isEmpty(execution.getLastTaskId())) {
				throw new WorkflowException("com.fenrivan.workflow.task.recall.node.notpermit");
				//存在空隙点，没有任何人进行的操作无法进行撤回
			}
			TransitionImpl recallTransition = activity.getOutgoingTransition("recall");
			if(recallTransition == null) {
				recallTransition = activity.createOutgoingTransition();
				recallTransition.setName("recall");
				recallTransition.setType("recall");
				recallTransition.setSource(activity);
			}
			HistoryTask historyTask = taskDbSession.createHistoryTaskQuery().taskId(execution.getLastTaskId()).uniqueResult();
			ProcessDefinitionImpl processDefinitionImpl = activity.getProcessDefinition();
			ActivityImpl targetActivity = processDefinitionImpl.findActivity(historyTask.getActivityName());
			if(targetActivity == null) {
				throw new WorkflowException("com.fenrivan.workflow.task.recall.node.notfound");
			}
			recallTransition.setDestination(targetActivity);
			String executor = historyTask.getAssignee();
			if (StringUtil.isEmpty(executor))
				throw new WorkflowException("com.fenrivan.workflow.task.recalluser.isempty");
			execution.setNextUser(historyTask.getAssignee());
			execution.setNextUserName(historyTask.getAssigneeName());
			// Overriding signalName makes the transition selection below pick the recall
			// transition.
			signalName = "recall";
		}else if("rollback".equals(execution.getResult()) || "sendback".equals(execution.getResult())) {
			//==未指定回退连线与回退节点时，回退到上一任务节点
			if(StringUtil.isEmpty(execution.getRollbackTransition()) && StringUtil.isEmpty(execution.getRollbackToNode())) {
				if(StringUtil.isEmpty(execution.getLastTaskId())) {
					throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notpermit");
					//存在空隙点，没有任何人进行的操作无法进行退件
				}
				HistoryTask historyTask = taskDbSession.createHistoryTaskQuery().taskId(execution.getLastTaskId()).uniqueResult();
				if(!"task".equals(historyTask.getActivityType())) {
					throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notpermit");
				}
				TransitionImpl recallTransition = activity.getOutgoingTransition("rollback");
				if(recallTransition == null) {
					recallTransition = activity.createOutgoingTransition();
					recallTransition.setName("rollback");
					recallTransition.setType("rollback");
					recallTransition.setSource(activity);
				}
				ProcessDefinitionImpl processDefinitionImpl = activity.getProcessDefinition();
				ActivityImpl targetActivity = processDefinitionImpl.findActivity(historyTask.getActivityName());
				if(targetActivity == null) {
					throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notfound");
				}
				recallTransition.setDestination(targetActivity);
				String executor = historyTask.getAssignee();
				if (StringUtil.isEmpty(executor))
					throw new WorkflowException("com.fenrivan.workflow.task.rollbackuser.isempty");
				execution.setNextUser(executor);
				execution.setNextUserName(historyTask.getAssigneeName());
				execution.setLastTaskId(historyTask.getLastTaskId());
				signalName = "rollback";
			}else {
				// The named outgoing transition must lead to a task activity. Its most recent
				// history task in this process instance supplies the next user; if none exists,
				// the next user is left unchanged.
				if(StringUtil.isNotEmpty(execution.getRollbackTransition())) {//回退事件向下走
					//当前节点连线后，不一定是task节点类型，有可能是其他流程
					TransitionImpl rollbackTransition = activity.getOutgoingTransition(execution.getRollbackTransition());
					if(rollbackTransition == null) {
						throw new WorkflowException("com.fenrivan.workflow.task.rollback.transition.notfound");
					}
					ActivityImpl targetActivity = rollbackTransition.getDestination();
					if(targetActivity == null) {
						throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notfound");
					}
					if(!"task".equals(targetActivity.getType())) {
						throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notpermit");
					}
					HistoryTaskQueryImpl taskQuery = taskDbSession.createHistoryTaskQuery();
					// Ordered descending by id, so get(0) is the latest history task for that
					// activity.
					List<HistoryTask> historyTaskList = taskQuery.executionId(WF.getProcessInstanceId(execution.getId())).activityName(targetActivity.getName()).orderDesc(taskQuery.getPropertyId()).list();
					if(historyTaskList != null && historyTaskList.size() > 0) {
						HistoryTask historyTask = historyTaskList.get(0);
						String executor = historyTask.getAssignee();
						if (StringUtil.isEmpty(executor))
							throw new WorkflowException("com.fenrivan.workflow.task.rollbackuser.isempty");
						execution.setNextUser(executor);
						execution.setNextUserName(historyTask.getAssigneeName());
						execution.setLastTaskId(historyTask.getLastTaskId());
					}
					signalName = execution.getRollbackTransition();
				}else if(StringUtil.isNotEmpty(execution.getRollbackToNode())) {
					// Rolling back to a named node builds a transition named current plus "_" plus
					// target; for example review and draft give review_draft. It is created once
					// and found again on later rollbacks.
					String rollbackToNode = execution.getRollbackToNode();
					ActivityImpl destination = activity.getProcessDefinition().findActivity(rollbackToNode);
					if(destination == null) {
						throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notfound");
					}
					if(!"task".equals(destination.getType())) {
						throw new WorkflowException("com.fenrivan.workflow.task.rollback.node.notpermit");
					}
					//建立指向回退节点的虚拟连线
					String virtualTransition = activity.getName() + "_" + rollbackToNode;
					TransitionImpl transition = activity.findOutgoingTransition(virtualTransition);
					if(transition == null) {
						transition = activity.createOutgoingTransition();
						transition.setName(virtualTransition);
						transition.setDestination(destination);
					}
					HistoryTaskQueryImpl taskQuery = taskDbSession.createHistoryTaskQuery();
					List<HistoryTask> historyTaskList = taskQuery.executionId(WF.getProcessInstanceId(execution.getId())).activityName(rollbackToNode).orderDesc(taskQuery.getPropertyId()).list();
					if(historyTaskList != null && historyTaskList.size() > 0) {
						HistoryTask historyTask = historyTaskList.get(0);
						String executor = historyTask.getAssignee();
						if (StringUtil.isEmpty(executor))
							throw new WorkflowException("com.fenrivan.workflow.task.rollbackuser.isempty");
						execution.setNextUser(executor);
						execution.setNextUserName(historyTask.getAssigneeName());
						execution.setLastTaskId(historyTask.getLastTaskId());
					}
					// The generated transition name becomes the signal, so the selection below
					// takes that transition.
					signalName = virtualTransition;
				}
			}
		}
		//...选择出箭头并离开当前节点
		Transition transition = null;  
		List<? extends Transition> outgoingTransitions = activity.getOutgoingTransitions();
		// With no outgoing transitions, the signal only applies variables and flags, and the
		// execution stays where it is.
		if (outgoingTransitions != null && !outgoingTransitions.isEmpty()) {
			// Without an outcome (empty or no_outcome_specified), the unnamed transition is used
			// unless one is literally named after the signal; otherwise the name decides. If
			// nothing is found, a real signal name throws, and the fallback is the default
			// transition when its type is forward, else the first forward transition.
			boolean noOutcomeSpecified = StringUtil.isEmpty(signalName) || "no_outcome_specified".equals(signalName);
			if (noOutcomeSpecified && activity.findOutgoingTransition(signalName) == null) {//未指定出口时取无名箭头
				transition = activity.findOutgoingTransition(null);
			}else {
				transition = activity.findOutgoingTransition(signalName);//以signal为主标识
			}
			if (transition == null) {
				if (signalName != null && !noOutcomeSpecified) {
					throw new WorkflowException("No transition named '" + signalName + "' was found.");
				}
				if(outgoingTransitions == null || outgoingTransitions.size()<1) {
					throw new WorkflowException("No unnamed transitions were found for the task '" + getTaskDefinition().getName() + "'");
				}
				transition = activity.findDefaultTransition();//默认箭头
				if(transition == null || !"forward".equals(transition.getType())) {
					transition = activity.findFirstForwardTransition();//向下走一步
				}
			}
			// A task still open here is closed through skip with the chosen transition's name
			// before the execution leaves.
			if (task != null && !task.isCompleted() && transition != null) {
				task.skip(transition.getName());
			}
			// If no transition was found, nothing is taken and the execution stays at this
			// activity.
			if(transition != null) {
				execution.take(transition);
			}
		}
	}

	public TaskDefinitionImpl getTaskDefinition() {
		return taskDefinition;
	}

	public void setTaskDefinition(TaskDefinitionImpl taskDefinition) {
		this.taskDefinition = taskDefinition;
	}

	/**
	 * Throws WorkflowException instead of returning null, so the URL fallbacks in execute can
	 * dereference the result directly.
	 */
	public ProcessDefinitionImpl getProcessDefinition(String processDefinitionId) {
		RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
		ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionById(processDefinitionId);
		if (processDefinition == null) {
			throw new WorkflowException("couldn't find process definition " + processDefinitionId + " in the repository");
		}
		return processDefinition;
	}
	
	/**
	 * Loads the listener class named in the task definition, creates a new instance through its
	 * no-arg constructor on each call and passes it the task and the execution. An empty class
	 * name means no notice; any failure is rethrown as WorkflowException.
	 */
	private void performNoticeListener(Assignable assignable, OpenExecution execution) {
		String className = taskDefinition.getNoticeListenerClass();
		if (StringUtil.isEmpty(className)) {
			return;
		}
		Class clazz = null;
		try {
			clazz = ReflectUtil.classForName(className);
		}
		catch (ClassNotFoundException e) {
			throw new WorkflowException("NoticeListener [" + className + "] not found");
		}

		try {
			NoticeListener noticeListener = (NoticeListener) clazz.newInstance();
			noticeListener.notice(assignable, execution);
			
		}
		catch (InstantiationException e) {
			throw new WorkflowException("NoticeListener [" + className + "] not instantiate");
		}
		catch (IllegalAccessException e) {
			throw new WorkflowException("NoticeListener [" + className + "] not access");
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new WorkflowException(e.getMessage());
		}
		
	}

}
