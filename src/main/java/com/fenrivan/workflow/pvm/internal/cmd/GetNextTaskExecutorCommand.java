/*
 * Works out who will handle the step after a given task by following that task's outgoing
 * transition and reading the assignee, candidate group and level settings of the task activity it
 * reaches. execute loads the task and its execution, picks a forward transition (the first one, or
 * the one whose name matches transitionName) and routes on the destination type: end, sub-process,
 * decision, signtaskjoin or a plain task. End nodes climb to a parent execution through
 * handleSubprocess, sub-processes look at the first activity after the sub-process start, and
 * decisions evaluate route conditions against the root process execution. Every path ends in
 * getExecutors or in NO_EXECUTOR, so the result is always a three-element array of users, groups
 * and level.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityBehaviour;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ComplexCondition;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.TaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRoute;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SignTaskActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;
import com.fenrivan.workflow.wfdl.internal.activity.TaskActivity;

import java.util.List;

/**
 * 获取下个节点任务执行者
 * 
 */
public class GetNextTaskExecutorCommand implements Command<String[]> {
	private static final long serialVersionUID = 1L;
	private final static Log log = Log.getLog(GetNextTaskExecutorCommand.class.getName());
	/**
	 * Result for "no next executor": users, groups and level all empty, in the same order
	 * getExecutors fills them.
	 */
	private static final String[] NO_EXECUTOR = new String[] { "", "", "" };
	protected String taskId;
	/**
	 * Optional; when null or empty, execute follows the first forward transition instead of a
	 * named one.
	 */
	protected String transitionName;

	public GetNextTaskExecutorCommand(String taskId) {
		// Only null is rejected here; a non-numeric id such as "" passes and fails later in
		// Long.parseLong with a NumberFormatException.
		if (taskId == null) {
			throw new WorkflowException("taskId is null");
		}
		this.taskId = taskId;
	}

	public GetNextTaskExecutorCommand(String taskId, String transitionName) {
		this(taskId);
		this.transitionName = transitionName;
	}

	public String[] execute(Environment environment) {
		showParameter();
		DbSession dbSession = environment.get(DbSession.class);
		// The task id is stored as a string but the task key is a long, so it must parse as a
		// number.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		if (task == null) {
			throw new WorkflowException("com.fenrivan.workflow.task.notfound");
		}
		ExecutionImpl execution = task.getExecution();
		if (execution == null) {
			// A task with no execution has no current activity to route from, so there is nothing
			// to resolve.
			return NO_EXECUTOR;
		}
		ActivityImpl activity = execution.getActivity();
		// Only regular and sign tasks have outgoing routes this command understands; any other
		// current activity type yields the empty result.
		if (activity == null || (!"task".equals(activity.getType()) && !"signtask".equals(activity.getType()))) {
			return NO_EXECUTOR;
		}
		List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
		RepositorySession repositorySession = environment.get(RepositorySession.class);
		// Unnamed case: the first outgoing transition of type "forward" decides the result, and
		// later forward transitions are never looked at.
		if (StringUtil.isEmpty(transitionName)) {
			for (TransitionImpl transition : list) {
				if ("forward".equals(transition.getType())) {
					ActivityImpl nextActivity = transition.getDestination();
					if ("end".equals(nextActivity.getType())) {
						// The task belongs to a sub-process run, so ending here means the flow
						// continues in the parent execution rather than stopping.
						if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
							ExecutionImpl parentExecution = dbSession
									.findExecutionById(task.getParentExecutionId());
							return handleSubprocess(repositorySession, parentExecution, null);
						}
						// With no parent, getExecutors is asked about the end activity itself;
						// unless its behaviour is a task or sign task it returns NO_EXECUTOR.
						return getExecutors(execution, nextActivity);
					}
					if ("sub-process".equals(nextActivity.getType())) {
						SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
								.getActivityBehaviour();
						String subprocessKey = subprocessActivity.getSubProcessKey();
						ProcessDefinitionImpl subprocessDefinition = repositorySession
								.findProcessDefinitionByKey(subprocessKey);
						// The sub-process has not started yet, so its first task's expressions are
						// evaluated against the current execution.
						return getExecutorFromSubprocess(execution, subprocessDefinition);
					}
					if ("decision".equals(nextActivity.getType())) {
						return getExecutorsFromDecision(repositorySession, execution, nextActivity);
					}
					// A sign-task join is passed through: the first outgoing transition that does
					// not lead to another join is taken and its destination is routed the same way
					// as a direct successor.
					if ("signtaskjoin".equals(nextActivity.getType())) {
						List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity
								.getOutgoingTransitions();
						TransitionImpl nextTransition = null;
						for (TransitionImpl t : transitionList) {
							if (!"signtaskjoin".equals(t.getDestination().getType())) {
								nextTransition = t;
								break;
							}
						}
						if (nextTransition != null) {
							// nextActivity is reassigned here, so when the new destination is none
							// of end, sub-process or decision, the getExecutors call after this
							// block resolves the activity beyond the join.
							nextActivity = nextTransition.getDestination();
							if ("end".equals(nextActivity.getType())) {
								if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
									ExecutionImpl parentExecution = dbSession
											.findExecutionById(task.getParentExecutionId());
									return handleSubprocess(repositorySession, parentExecution, null);
								}
								return getExecutors(execution, nextActivity);
							}
							if ("sub-process".equals(nextActivity.getType())) {
								SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
										.getActivityBehaviour();
								String subprocessKey = subprocessActivity.getSubProcessKey();
								ProcessDefinitionImpl subprocessDefinition = repositorySession
										.findProcessDefinitionByKey(subprocessKey);
								return getExecutorFromSubprocess(execution, subprocessDefinition);
							}
							if ("decision".equals(nextActivity.getType())) {
								return getExecutorsFromDecision(repositorySession, execution, nextActivity);
							}
						}
					}
					// Reached for plain successors, and for a join with no usable outgoing
					// transition, in which case the join itself is passed to getExecutors.
					return getExecutors(execution, nextActivity);
				}
			}
			// No forward transition at all means there is no next step.
			return NO_EXECUTOR;
		}
		// Named case: the transition must be both "forward" and carry exactly transitionName; a
		// name that matches nothing returns NO_EXECUTOR.
		for (TransitionImpl transition : list) {
			if ("forward".equals(transition.getType()) && transitionName.equals(transition.getName())) {
				ActivityImpl nextActivity = transition.getDestination();
				if ("end".equals(nextActivity.getType())) {
					if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
						ExecutionImpl parentExecution = dbSession
								.findExecutionById(task.getParentExecutionId());
						return handleSubprocess(repositorySession, parentExecution, null);
					}
					return getExecutors(execution, nextActivity);
				}
				if ("sub-process".equals(nextActivity.getType())) {
					SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
					String subprocessKey = subprocessActivity.getSubProcessKey();
					ProcessDefinitionImpl subprocessDefinition = repositorySession
							.findProcessDefinitionByKey(subprocessKey);
					return getExecutorFromSubprocess(execution, subprocessDefinition);
				}
				if ("decision".equals(nextActivity.getType())) {
					return getExecutorsFromDecision(repositorySession, execution, nextActivity);
				}
				if ("signtaskjoin".equals(nextActivity.getType())) {
					List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity
							.getOutgoingTransitions();
					TransitionImpl nextTransition = null;
					for (TransitionImpl t : transitionList) {
						// After a join the same transitionName must also match the join's outgoing
						// transition, so a join whose exits use different names falls back to
						// getExecutors on the join itself.
						if (transitionName.equals(t.getName()) && !"signtaskjoin".equals(t.getDestination().getType())) {
							nextTransition = t;
							break;
						}
					}
					if (nextTransition != null) {
						nextActivity = nextTransition.getDestination();
						if ("end".equals(nextActivity.getType())) {
							if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
								ExecutionImpl parentExecution = dbSession
										.findExecutionById(task.getParentExecutionId());
								return handleSubprocess(repositorySession, parentExecution, null);
							}
							return getExecutors(execution, nextActivity);
						}
						if ("sub-process".equals(nextActivity.getType())) {
							SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
									.getActivityBehaviour();
							String subprocessKey = subprocessActivity.getSubProcessKey();
							ProcessDefinitionImpl subprocessDefinition = repositorySession
									.findProcessDefinitionByKey(subprocessKey);
							return getExecutorFromSubprocess(execution, subprocessDefinition);
						}
						if ("decision".equals(nextActivity.getType())) {
							return getExecutorsFromDecision(repositorySession, execution, nextActivity);
						}
					}
				}
				return getExecutors(execution, nextActivity);
			}
		}
		// Either no transition matched the name or the only matches were not forward transitions.
		return NO_EXECUTOR;
	}

	/**
	 * 处理子流程执行完后父节点
	 * 
	 * @param parentExecution 子流程的父Execution
	 * @param nextActivity    下一节点
	 * @return
	 */
	private String[] handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution,
			ActivityImpl nextActivity) {
		// The decision branch needs a non-null nextActivity; with null the method always goes on
		// to read the parent execution's current activity.
		if (nextActivity != null && "decision".equals(nextActivity.getType())) {
			return getExecutorsFromDecision(repositorySession, parentExecution, nextActivity);
		}
		if (nextActivity == null || "end".equals(nextActivity.getType())) {
			// The parent execution is expected to be parked on the activity that started the
			// sub-process, and its outgoing forward transition gives the next step after the
			// sub-process ends.
			ActivityImpl activity = parentExecution.getActivity();
			if (activity == null) {
				return NO_EXECUTOR;
			}
			List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
			for (TransitionImpl transition : list) {
				if ("forward".equals(transition.getType())) {
					ActivityImpl parentNextActivity = transition.getDestination();
					if ("end".equals(parentNextActivity.getType())) {
						// Ending inside a nested sub-process climbs one more level through
						// getParent and repeats; at the top level the process simply ends with no
						// executor.
						if (parentExecution.getParent() != null) {
							return handleSubprocess(repositorySession, parentExecution.getParent(), null);
						}
						return NO_EXECUTOR;
					}
					if ("sub-process".equals(parentNextActivity.getType())) {
						SubProcessActivity subprocessActivity = (SubProcessActivity) parentNextActivity
								.getActivityBehaviour();
						String subprocessKey = subprocessActivity.getSubProcessKey();
						ProcessDefinitionImpl subprocessDefinition = repositorySession
								.findProcessDefinitionByKey(subprocessKey);
						// Executors of the next sub-process are resolved against the parent
						// execution, not the finishing child.
						return getExecutorFromSubprocess(parentExecution, subprocessDefinition);
					}
					if ("decision".equals(parentNextActivity.getType())) {
						return getExecutorsFromDecision(repositorySession, parentExecution, parentNextActivity);
					}
					return getExecutors(parentExecution, parentNextActivity);
				}
			}
			return NO_EXECUTOR;
		}
		return NO_EXECUTOR;
	}

	/**
	 * 根据子流程获取下一个节点
	 * 
	 * @param subprocessDefinition   子流程定义
	 * @return
	 */
	private String[] getExecutorFromSubprocess(ExecutionImpl parentExecution, ProcessDefinitionImpl subprocessDefinition) {
		// Only the first outgoing transition of the start activity is followed; if that leads to a
		// non-task activity, getExecutors returns NO_EXECUTOR.
		ActivityImpl startActivity = subprocessDefinition.getInitial();
		List<? extends Transition> transitions = startActivity.getOutgoingTransitions();
		if (transitions != null && transitions.size() > 0) {
			Transition transition = transitions.get(0);
			ActivityImpl targetActivity = (ActivityImpl) transition.getDestination();
			return getExecutors(parentExecution, targetActivity);
		} else {
			return NO_EXECUTOR;
		}
	}

	/**
	 * 组装决策节点后的执行者
	 * 
	 * @param execution
	 * @param nextActivity
	 * @return
	 */
	private String[] getExecutorsFromDecision(RepositorySession repositorySession, ExecutionImpl execution,
			ActivityImpl nextActivity) {
		DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity) nextActivity.getActivityBehaviour();
		// Conditions are evaluated against the root process execution, so decisions inside
		// sub-processes see the top-level process data.
		String transitionName = findTransitionByRoute(execution, decisionRouteActivity);// 根据实例数据获取条件
		if (transitionName == null) {
			// A decision whose conditions all fail (or that has no route) is treated as a
			// definition error, not as "no executor".
			throw new WorkflowException("com.fenrivan.workflow.decision.transition.isempty");
		}
		// The condition result is a transition name, which must match one of the decision's
		// outgoing transitions exactly.
		TransitionImpl transition = nextActivity.getOutgoingTransition(transitionName);
		if (transition == null) {
			throw new WorkflowException("com.fenrivan.workflow.decision.transition.notfound");
		}
		ActivityImpl destination = transition.getDestination();
		if ("end".equals(destination.getType())) {
			// 判断parent有没有
			if (execution.getParent() == null) {
				return NO_EXECUTOR;
			} else {
				return handleSubprocess(repositorySession, execution.getParent(), null);
			}
		} else {
			// The destination's expressions use the current execution, unlike the condition
			// evaluation, which used the root one.
			return getExecutors(execution, destination);
		}
	}

	/**
	 * 获取主流程的Execution
	 * 
	 * @param execution 当前的Execution
	 * @return 主流程的Execution
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution) {
		// Follows super-process links upward; for example a task two sub-processes deep takes two
		// recursive steps before reaching an execution with no super execution.
		ExecutionImpl superExecution = execution.getSuperProcessExecution();
		if (superExecution == null) {
			return execution;
		}
		return getRootExecution(superExecution);
	}

	/**
	 * 根据实例的数据获取条件结果值
	 * 
	 * @param execution
	 * @param decisionRouteActivity
	 * @return
	 */
	private String findTransitionByRoute(ExecutionImpl execution, DecisionRouteActivity decisionRouteActivity) {
		String transitionName = null;
		DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
		if (decisionRoute == null) {
			return null;
		}
		List<Condition> conditions = decisionRoute.getConditions();
		ExecutionImpl rootExecution = getRootExecution(execution);
		// Order matters: the first non-null condition that evaluates true wins, even if later ones
		// would also match.
		for (Condition condition : conditions) {
			if (condition != null && condition.evaluate(rootExecution)) {
				// Every matching condition is assumed to be a ComplexCondition; any other
				// Condition type would fail this cast.
				transitionName = ((ComplexCondition) condition).getResult();
				break;
			}
		}
		return transitionName;
	}

	private String[] getExecutors(ExecutionImpl execution, ActivityImpl nextActivity) {
		String users = "";
		String groups = "";
		String level = "";
		ActivityBehaviour activityBehaviour = nextActivity.getActivityBehaviour();
		TaskDefinitionImpl taskDefinition = null;
		// Only task and sign-task behaviours carry a task definition; every other activity kind
		// yields the empty result.
		if (activityBehaviour instanceof TaskActivity) {
			TaskActivity activity = (TaskActivity) activityBehaviour;
			taskDefinition = activity.getTaskDefinition();
		} else if (activityBehaviour instanceof SignTaskActivity) {
			SignTaskActivity activity = (SignTaskActivity) activityBehaviour;
			taskDefinition = activity.getSignTaskDefinition();
		} else {
			return NO_EXECUTOR;
		}
		Expression userExpression = taskDefinition.getAssigneeExpression();
		// An explicit assignee takes precedence; candidate users are used only when no assignee
		// expression is defined.
		if (userExpression == null) {
			userExpression = taskDefinition.getCandidateUsersExpression();
		}

		if (userExpression != null) {
			users = userExpression.getExpressionString();
			// Plain strings are returned as written; only strings WF.isExpr recognises as
			// expressions are evaluated against the execution, and the result must be a String or
			// the cast fails.
			if (WF.isExpr(users)) // 是表达式
			{
				users = (String) userExpression.evaluate(execution);
			}
		}
		Expression groupExpression = taskDefinition.getCandidateGroupsExpression();
		if (groupExpression != null) {
			groups = groupExpression.getExpressionString();
			if (WF.isExpr(groups)) // 获取组表达式
			{
				groups = (String) groupExpression.evaluate(execution);
			}

			// Level is read only inside the group branch, so a task with no candidate groups
			// always reports an empty level even if a level expression exists.
			Expression levelExpression = taskDefinition.getCandidateLevelExpression();
			if (levelExpression != null) {
				level = levelExpression.getExpressionString();
				if (WF.isExpr(level)) // 获取级别表达式
				{
					level = (String) levelExpression.evaluate(execution);
				}
			}
		}
		// For example a literal assignee "mgr" with no groups gives {"mgr", "", ""}.
		return new String[] { users, groups, level };
	}

	/**
	 * 打印参数
	 */
	public void showParameter() {
		// Checking the level first avoids building the message when debug logging is off.
		if (log.isDebugEnabled()) {
			StringBuilder parameters = new StringBuilder();
			parameters.append("GetNextTaskExecutorCommand: {TaskId=").append(taskId).append(", transitionName=")
					.append(transitionName).append("}");
			log.debug(parameters.toString());
		}
	}
}
