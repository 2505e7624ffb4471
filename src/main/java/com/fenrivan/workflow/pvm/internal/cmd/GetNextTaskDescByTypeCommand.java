/*
 * Works out the description of the node a task will move to, based on an action type. "rollback"
 * follows history records back to the task that came before this one. "sendback" reads the
 * configured default rollback node. Any other type walks the current activity's forward
 * transitions. The forward walk handles four kinds of node: an end node climbs to the parent
 * execution, a sub-process takes the first node after its start, a decision evaluates route
 * conditions against the root execution, and a signtaskjoin looks one hop further. The result is a
 * node description, the literal "END", an empty string or null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.HistoryTask;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ComplexCondition;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRoute;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;

import java.util.List;

/**
 * 
 * [获取下一任务节点]的命令.
 *
 */
public class GetNextTaskDescByTypeCommand implements Command<String> {

	private static final long serialVersionUID = 1L;
	/** 任务Id */
	protected String taskId;
	
	/** 当前任务的动作类型 */
	protected String type;
	
	/**
	 * Only taskId is checked; a null type is allowed and falls through to the forward-walk branch
	 * of execute.
	 */
	public GetNextTaskDescByTypeCommand(String taskId, String type) {
		if(taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
		this.type = type;
	}


	public String execute(Environment environment) {
		String description = null;
		
		DbSession dbSession = environment.get(DbSession.class);
		// The id is parsed as a long, so a non-numeric taskId fails here with
		// NumberFormatException before any lookup.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(this.taskId));
		
		// 判断任务是否存在
		if(task == null) {
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}
		
		// Every branch reads this execution; the rollback branch uses its id directly to scope the
		// history query.
		ExecutionImpl execution = task.getExecution();
		// 回退类型
		if("rollback".equals(this.type)) {
			HistoryTaskQueryImpl taskQuery = dbSession.createHistoryTaskQuery();
			
			// Finds history entries for the same execution and activity name, sorted ascending by
			// id, so the first entry is the earliest visit to this node.
			List<HistoryTask> historyTaskList = taskQuery.executionId(execution.getId())
					.activityName(task.getName())
					.orderAsc(taskQuery.getPropertyId())
					.list();
			
			// 取历史任务的第一条记录的[当前任务节点任务ID字段]
			if(historyTaskList != null && historyTaskList.size() > 0) {
				// Using index 0 means that after a node has been visited several times, the task
				// that first led into it is still the one chosen.
				String lastTaskId = historyTaskList.get(0).getLastTaskId();
				if(StringUtil.isEmpty(lastTaskId)) {
					throw new WorkflowException("com.fenrivan.workflow.task.lasttaskid.isnull");
				}
				
				// 查找历史任务表，取上一任务表的Id，拿到上一任务的节点描述
				HistoryTask lastHistoryTask = dbSession.createHistoryTaskQuery().taskId(lastTaskId).uniqueResult();
				// If there is no history or the previous task is gone, description stays null and
				// null is returned.
				if(lastHistoryTask != null) {
					description = lastHistoryTask.getDescription();
				}
			}
		}
		else if("sendback".equals(this.type)){// 退回类型
			// Inside a sub-process, any task-level default is ignored and only the root process
			// definition's default is used. An unset default returns null here instead of
			// throwing.
			if(execution.getParent() != null) {// 是否是子流程
				ExecutionImpl rootExecution = getRootExecution(execution);
				ProcessDefinitionImpl processDefinition = getProcessDefinition(rootExecution.getProcessDefinitionId());
				String processDefaultNode = processDefinition.getDefaultRollbackNode();
				if(StringUtil.isEmpty(processDefaultNode)) {
					return description;
				}else{
					description = processDefinition.findActivity(processDefaultNode).getDescription();
				}
			}else{
				// For a top-level process the order is the task definition's default, then the
				// process default, and an exception is thrown if both are empty.
				String taskDefaultNode = task.getTaskDefinition().getDefaultRollbackNode();
				ProcessDefinitionImpl processDefinition = getProcessDefinition(task.getProcessDefinitionId());
				if(StringUtil.isEmpty(taskDefaultNode)) {
					String processDefaultNode = processDefinition.getDefaultRollbackNode();
					if(StringUtil.isEmpty(processDefaultNode)) {
						throw new WorkflowException("com.fenrivan.workflow.process.defaultrollbacknode.notfound");
					}else{
						description = processDefinition.findActivity(processDefaultNode).getDescription();
					}
				}else{
					description = processDefinition.findActivity(taskDefaultNode).getDescription();
				}
			}
		}else{
			// Any type other than "rollback" or "sendback", null included, is treated as moving
			// forward.
			description = getNextTaskNodeDesc(environment, dbSession, task, execution);
		}
		
		return description;
	}
	
	/**
	 * 获取下一任务节点
	 * 
	 * @param environment
	 * @param dbSession
	 * @param task
	 * @param execution
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getNextTaskNodeDesc(Environment environment, DbSession dbSession, TaskImpl task, ExecutionImpl execution) {
		// This empty string is returned when the execution or its activity is missing, when the
		// activity is not a task or signtask, or when there is no forward transition.
		String description = "";
		
		if(execution == null) {
			return description;
		}
		
		ActivityImpl activity = execution.getActivity();
		if(activity == null) {
			return description;
		}
		
		if(!"task".equals(activity.getType()) && !"signtask".equals(activity.getType())) {
			return description;
		}
		
		List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
		
		RepositorySession repositorySession = environment.get(RepositorySession.class);
		
		// Only the first forward transition counts, because every branch below returns on the
		// first pass that gets past the type filter.
		for(TransitionImpl transition : list) {
			if(!"forward".equals(transition.getType())) {// 过滤下一结点跳转线类型
				continue;
			}
			
			ActivityImpl nextActivity = transition.getDestination();
			
			// Reaching an end inside a sub-process does not finish; passing null to
			// handleSubprocess makes it continue from the parent execution's current activity.
			if("end".equals(nextActivity.getType())) {// 结束类型
				if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
					ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
					// 处理子流程跳转
					return handleSubprocess(repositorySession, parentExecution, null);
				}else{
					return "END";
				}
			}else if("sub-process".equals(nextActivity.getType())) {// 子流程结点类型
				SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
				String subprocessKey = subprocessActivity.getSubProcessKey();
				ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
				
				return getDescFromSubprocess(subprocessDefinition);
			}else if("decision".equals(nextActivity.getType())) {// 判断结点类型
				return getDescFromDecision(repositorySession,execution,nextActivity);
			}else if("signtaskjoin".equals(nextActivity.getType())) {// 下一结点为分支结点时，则在向超出一个结点，查看类型是否为sub-process
				List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
				TransitionImpl nextTransition = null;
				for(TransitionImpl t : transitionList) {
					if(!"signtaskjoin".equals(t.getDestination().getType())) {
						nextTransition = t;
						break;
					}
				}
				
				if(nextTransition != null) {
					nextActivity = nextTransition.getDestination();
					
					if("end".equals(nextActivity.getType())) {
						if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
							ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
							// 处理子流程跳转
							return handleSubprocess(repositorySession, parentExecution, null);
						}else{
							return "END";
						}
					}else if("sub-process".equals(nextActivity.getType())) {
						SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
						String subprocessKey = subprocessActivity.getSubProcessKey();
						ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
						
						return getDescFromSubprocess(subprocessDefinition);
					}else if("decision".equals(nextActivity.getType())) {// 判断结点类型
						return getDescFromDecision(repositorySession,execution,nextActivity);
					}
				}
			}
			
			// nextActivity may have been replaced by the node after a join; if no non-join exit
			// was found, this is the join's own description.
			return nextActivity.getDescription();
		}
		
		return description;
	}
	
	/**
	 * 处理子流程跳转
	 * 
	 * @param repositorySession
	 * @param parentExecution
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution, ActivityImpl nextActivity) {
		// Three cases: a decision is evaluated, null or an end climbs up a level, and anything
		// else returns its own description. Every caller in this class passes null, so the climb
		// path is the one used.
		if(nextActivity != null && "decision".equals(nextActivity.getType())) {
			return getDescFromDecision(repositorySession,parentExecution,nextActivity);
		}else if(nextActivity == null || "end".equals(nextActivity.getType()) ){// 多层子流程的处理
			// Continues from the activity the parent execution is currently on, using the same
			// first-forward-transition rule as getNextTaskNodeDesc.
			ActivityImpl activity = parentExecution.getActivity();
			if(activity == null) {
				// With nextActivity null, as every caller passes, a parent with no current
				// activity produces null.
				return nextActivity == null ? null : nextActivity.getDescription();
			}
			List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
			for(TransitionImpl transition : list) {
				if(!"forward".equals(transition.getType())) {// 过滤下一结点跳转线类型
					continue;
				}
				
				ActivityImpl parentNextActivity = transition.getDestination();
				
				if("end".equals(parentNextActivity.getType())) {// 结束类型
					if(parentExecution.getParent() != null) {
						// Recursing on the parent's parent lets a chain of nested sub-processes
						// that all end resolve to the first level that has a real next node, or to
						// "END" at the top.
						return handleSubprocess(repositorySession, parentExecution.getParent(), null);
					}else{
						return "END";
					}
				}else if("sub-process".equals(parentNextActivity.getType())) {// 处理子流程跳转
					SubProcessActivity subprocessActivity = (SubProcessActivity) parentNextActivity.getActivityBehaviour();
					String subprocessKey = subprocessActivity.getSubProcessKey();
					ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
					return getDescFromSubprocess(subprocessDefinition);
				}else if("decision".equals(parentNextActivity.getType())) {// 判断结点类型
					return getDescFromDecision(repositorySession,parentExecution,parentNextActivity);
				}else if("signtaskjoin".equals(parentNextActivity.getType())) {// 下一结点为分支结点时，则在向超出一个结点，查看类型是否为sub-process
					List<TransitionImpl> transitionList = (List<TransitionImpl>) parentNextActivity.getOutgoingTransitions();
					TransitionImpl nextTransition = null;
					for(TransitionImpl t : transitionList) {
						if(!"signtaskjoin".equals(t.getDestination().getType())) {
							nextTransition = t;
							break;
						}
					}
					
					if(nextTransition != null) {
						parentNextActivity = nextTransition.getDestination();
						
						if("end".equals(parentNextActivity.getType())) {
							if(parentExecution.getParent() != null) {
								return handleSubprocess(repositorySession, parentExecution.getParent(), null);
							}else{
								return "END";
							}
						}else if("sub-process".equals(parentNextActivity.getType())) {
							SubProcessActivity subprocessActivity = (SubProcessActivity) parentNextActivity.getActivityBehaviour();
							String subprocessKey = subprocessActivity.getSubProcessKey();
							ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
							
							return getDescFromSubprocess(subprocessDefinition);
						}else if("decision".equals(parentNextActivity.getType())) {// 判断结点类型
							return getDescFromDecision(repositorySession,parentExecution,parentNextActivity);
						}
					}
				}
				return parentNextActivity.getDescription();
			}
		}else{
			return nextActivity.getDescription();
		}
		
		// Reached only when the parent's activity has no forward transition.
		return null;
	}
	
	/**
	 * 获取子流程的开始结点的下一个结点的描述
	 * 
	 * @param subprocessDefinition
	 * @return
	 */
	private String getDescFromSubprocess(ProcessDefinitionImpl subprocessDefinition) {
		//先获取子流程启动结点
		ActivityImpl startActivity = subprocessDefinition.getInitial();
		//子流程启动的下一个结点
		List<? extends Transition> transitions = startActivity.getOutgoingTransitions();
		// Only the first transition out of the start node is used, whatever its type, and its
		// target's description is returned; null if there are none.
		if(transitions != null && transitions.size() > 0) {
			Transition transition = transitions.get(0);
			ActivityImpl targetActivity = (ActivityImpl) transition.getDestination();
			
			return targetActivity.getDescription();
		}
		
		return null;
	}
	
	/**
	 * 获取判断结点的描述
	 * 
	 * @param repositorySession
	 * @param execution
	 * @param nextActivity
	 * @return
	 */
	private String getDescFromDecision(RepositorySession repositorySession, ExecutionImpl execution,ActivityImpl nextActivity) {
		// The decision's behaviour must be a DecisionRouteActivity for this cast to succeed. The
		// route is chosen from the same condition rules used when the process runs.
		DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity) nextActivity.getActivityBehaviour();
		String transitionName = findTransitionByRoute(execution,decisionRouteActivity);
		// Reaching this point with null means no route was defined or no condition matched, and
		// that is treated as an error.
		if(transitionName == null){
			throw new WorkflowException("com.fenrivan.workflow.decision.transition.isempty");
		}
		
		//寻找出路转向
		TransitionImpl transition = nextActivity.getOutgoingTransition(transitionName);
		if(transition == null) {
			throw new WorkflowException("com.fenrivan.workflow.decision.transition.notfound");
		}
		
		ActivityImpl destination = transition.getDestination();
		// An end after the decision gives "END" for a top-level execution; otherwise the lookup
		// continues in the parent process through handleSubprocess.
		if("end".equals(destination.getType())){//如果是结束action
			if(execution.getParent() == null) {
				return "END";
			}else{
				return handleSubprocess(repositorySession, execution.getParent(), null);
			}
		}else{//判断结点的子节点的处理
			return destination.getDescription();
		}
	}
	
	/**
	 *    获取根流程 
	 * 
	 * @param execution
	 * @return
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution) {
		// Follows the super-process links recursively until an execution has none. For example, a
		// sub-process started from a sub-process of A resolves to A's execution.
		ExecutionImpl superExecution = execution.getSuperProcessExecution();
		if(superExecution == null) {
			return execution;
		}else{
			return getRootExecution(superExecution);
		}
	}
	
	/**
	 * 根据规则获取出路转向之名称(根据自定义分支条件)
	 * 
	 * @param execution
	 * @param decisionRouteActivity
	 * @return
	 */
	private String findTransitionByRoute(ExecutionImpl execution,DecisionRouteActivity decisionRouteActivity){
		String transitionName = null;
		
		// A missing route gives null, which getDescFromDecision turns into an exception.
		DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
		if(decisionRoute == null) {
			return transitionName;
		}
		
		List<Condition> conditions = decisionRoute.getConditions();
		
		// Conditions are evaluated against the root execution, not the current one, so values set
		// on the top-level process decide the branch.
		ExecutionImpl rootExecution = getRootExecution(execution);
		// Conditions are checked in list order and the first that evaluates true wins. Null
		// entries are skipped, so a later catch-all condition can act as the default.
		for(Condition condition : conditions){
			// 没有设置条件的跳过, 由其后的条件(默认自动通过)决定
			if(condition != null && condition.evaluate(rootExecution)){
				// A matching condition is cast to ComplexCondition to read its result, which is
				// used as the outgoing transition name.
				ComplexCondition complexCondition = (ComplexCondition) condition;
				transitionName =  complexCondition.getResult();
				return transitionName;
			}
		}
		return transitionName;
	}
	
	/**
	 * 根据id获取流程定义
	 * 
	 * @param processDefinitionId
	 * @return
	 */
	public ProcessDefinitionImpl getProcessDefinition(String processDefinitionId) {
		// Reads the session from the current environment rather than one passed in, so this must
		// run inside an active environment. A missing definition throws instead of returning null.
		RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
		ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionById(processDefinitionId);
		if (processDefinition == null) {
			throw new WorkflowException("couldn't find process definition " + processDefinitionId + " in the repository");
		}
		return processDefinition;
	}
}
