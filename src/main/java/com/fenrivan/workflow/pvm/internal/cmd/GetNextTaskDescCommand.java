/*
 * Works out the description of the activity a task would reach next, without moving the task.
 * execute loads the task from the DbSession, and only looks further when the task's current
 * activity is of type "task" or "signtask". It then picks one outgoing transition, either the
 * first "forward" one or the first with the given name, and resolves its destination by type. An
 * "end" gives "END" or continues in the parent process, a "sub-process" gives its first step, and
 * a "decision" is routed by evaluating its conditions. A "signtaskjoin" is stepped past once.
 * Cases that match none of these return null.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ComplexCondition;
import com.fenrivan.workflow.pvm.internal.model.Condition;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.model.TransitionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRoute;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;

import java.util.List;

/**
 * Produces a String result, which is either an activity description, the literal "END", or null
 * when no next step could be resolved.
 */
public class GetNextTaskDescCommand implements Command<String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String and parsed to a long only in execute.
	 */
	protected String taskId;
	/**
	 * Optional; when empty, execute follows the first transition typed "forward" instead of
	 * matching by name.
	 */
	protected String transitionName;

	public GetNextTaskDescCommand(String taskId) {
		// Only null is rejected here; a non-numeric id fails later, when execute calls
		// Long.parseLong.
		if (taskId == null) {
			throw new WorkflowException("任务编号为空");
		}
		this.taskId = taskId;
	}

	public GetNextTaskDescCommand(String taskId, String transitionName) {
		this(taskId);
		this.transitionName = transitionName;
	}

	public String execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = null;

		// Long.parseLong throws NumberFormatException for an id such as "abc" before any lookup
		// happens.
		task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		if (task == null) {
			throw new WorkflowException("任务编号【" + taskId + "】不存在或已被处理.");
		}

		ExecutionImpl execution = task.getExecution();
		if (execution != null) {
			ActivityImpl activity = execution.getActivity();
			// Any other activity type, or a missing execution or activity, skips every branch and
			// ends in the null return.
			if (activity != null && ("task".equals(activity.getType()) || "signtask".equals(activity.getType()))) {
				List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
				RepositorySession repositorySession = environment.get(RepositorySession.class);
				// With no name given, list order decides: the first transition whose type is
				// "forward" is the only one followed.
				if (StringUtil.isEmpty(transitionName)) {
					for (TransitionImpl transition : list) {
						if ("forward".equals(transition.getType())) {
							ActivityImpl nextActivity = transition.getDestination();

							if ("end".equals(nextActivity.getType())) {
								// A non-empty parentExecutionId means the task runs inside a
								// subprocess. The answer is then taken from what follows the
								// parent execution's current activity.
								if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
									ExecutionImpl parentExecution = dbSession
											.findExecutionById(task.getParentExecutionId());
									return handleSubprocess(repositorySession, parentExecution, null);
								} else {
									return "END";
								}
							} else if ("sub-process".equals(nextActivity.getType())) {
								// The cast requires sub-process activities to carry a
								// SubProcessActivity behaviour, otherwise a ClassCastException is
								// thrown.
								SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
										.getActivityBehaviour();
								String subprocessKey = subprocessActivity.getSubProcessKey();
								ProcessDefinitionImpl subprocessDefinition = repositorySession
										.findProcessDefinitionByKey(subprocessKey);
								return getDescFromSubprocess(subprocessDefinition);
							} else if ("decision".equals(nextActivity.getType())) {
								return getDescFromDecision(repositorySession, execution, nextActivity);
							} else if ("signtaskjoin".equals(nextActivity.getType())) {
								// 路径固定为第一个不指向会签汇聚节点的分支
								List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
								TransitionImpl nextTransition = null;
								// Picks the first outgoing branch of the join whose destination is
								// not another join. For example, branches leading to [join,
								// approve, end] select approve.
								for (TransitionImpl t : transitionList) {
									ActivityImpl destination = t.getDestination();
									if (!"signtaskjoin".equals(destination.getType())) {
										nextTransition = t;
										break;
									}
								}
								// If every branch leads to a join, nextActivity stays the join
								// itself and its own description is returned by the final else.
								if (nextTransition != null) {
									nextActivity = nextTransition.getDestination();
								}

								// This repeats the outer dispatch once rather than recursing, so a
								// join reached after this step is answered with its description.
								if ("end".equals(nextActivity.getType())) {
									if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
										ExecutionImpl parentExecution = dbSession
												.findExecutionById(task.getParentExecutionId());
										return handleSubprocess(repositorySession, parentExecution, null);
									} else {
										return "END";
									}
								} else if ("sub-process".equals(nextActivity.getType())) {
									SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
											.getActivityBehaviour();
									String subprocessKey = subprocessActivity.getSubProcessKey();
									ProcessDefinitionImpl subprocessDefinition = repositorySession
											.findProcessDefinitionByKey(subprocessKey);
									return getDescFromSubprocess(subprocessDefinition);
								} else if ("decision".equals(nextActivity.getType())) {
									return getDescFromDecision(repositorySession, execution, nextActivity);
								} else {
									return nextActivity.getDescription();
								}
							} else {
								return nextActivity.getDescription();
							}
						}
					}
				} else {
					for (TransitionImpl transition : list) {
						// The match is an exact, case-sensitive comparison with
						// transition.getName(); no match falls through to the null return.
						if (transitionName.equals(transition.getName())) {
							ActivityImpl nextActivity = transition.getDestination();

							if ("end".equals(nextActivity.getType())) {
								if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
									ExecutionImpl parentExecution = dbSession
											.findExecutionById(task.getParentExecutionId());
									return handleSubprocess(repositorySession, parentExecution, null);
								} else {
									return "END";
								}
							} else if ("sub-process".equals(nextActivity.getType())) {
								SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
										.getActivityBehaviour();
								String subprocessKey = subprocessActivity.getSubProcessKey();
								ProcessDefinitionImpl subprocessDefinition = repositorySession
										.findProcessDefinitionByKey(subprocessKey);
								return getDescFromSubprocess(subprocessDefinition);
							} else if ("decision".equals(nextActivity.getType())) {
								return getDescFromDecision(repositorySession, execution, nextActivity);
							} else if ("signtaskjoin".equals(nextActivity.getType())) {
								// 路径固定为第一个同名且不指向会签汇聚节点的分支
								List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
								TransitionImpl nextTransition = null;
								for (TransitionImpl t : transitionList) {
									// On the named path, the branch leaving the join must carry
									// the same name as well as avoid another join.
									if (transitionName.equals(t.getName())) {
										ActivityImpl destination = t.getDestination();
										if (!"signtaskjoin".equals(destination.getType())) {
											nextTransition = t;
											break;
										}
									}
								}
								if (nextTransition != null) {
									nextActivity = nextTransition.getDestination();
								}

								if ("end".equals(nextActivity.getType())) {
									if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
										ExecutionImpl parentExecution = dbSession
												.findExecutionById(task.getParentExecutionId());
										return handleSubprocess(repositorySession, parentExecution, null);
									} else {
										return "END";
									}
								} else if ("sub-process".equals(nextActivity.getType())) {
									SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity
											.getActivityBehaviour();
									String subprocessKey = subprocessActivity.getSubProcessKey();
									ProcessDefinitionImpl subprocessDefinition = repositorySession
											.findProcessDefinitionByKey(subprocessKey);
									return getDescFromSubprocess(subprocessDefinition);
								} else if ("decision".equals(nextActivity.getType())) {
									return getDescFromDecision(repositorySession, execution, nextActivity);
								} else {
									return nextActivity.getDescription();
								}
							} else {
								return nextActivity.getDescription();
							}
						}
					}
				}

			}
		}
		// Reached when there is no execution, the activity type is not handled, or no transition
		// was selected.
		return null;
	}

	/**
	 * A decision nextActivity is routed, and any other non-end nextActivity gives its description.
	 * A null or "end" one moves on to the parent execution's current activity. Every caller in
	 * this class passes null, so it goes straight to the parent.
	 */
	private String handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution, ActivityImpl nextActivity) {
		if (nextActivity != null && "decision".equals(nextActivity.getType())) {
			return getDescFromDecision(repositorySession, parentExecution, nextActivity);
		}
		if (nextActivity!= null && !"end".equals(nextActivity.getType())) {
			return nextActivity.getDescription();
		}
		
		ActivityImpl activity = parentExecution.getActivity();
		if (activity == null) {
			// With a null nextActivity this yields null.
			return nextActivity == null ? null : nextActivity.getDescription();
		}
		List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
		for (TransitionImpl transition : list) {
			// As in execute, only the first "forward" transition of the parent's activity is
			// followed.
			if ("forward".equals(transition.getType())) {
				ActivityImpl parentNextActivity = transition.getDestination();

				if ("end".equals(parentNextActivity.getType())) {
					// An "end" in the parent climbs one more level through getParent, recursing
					// until an execution without a parent returns "END".
					if (parentExecution.getParent() != null) {
						return handleSubprocess(repositorySession, parentExecution.getParent(), null);
					} else {
						return "END";
					}
				} else if ("sub-process".equals(parentNextActivity.getType())) {
					SubProcessActivity subprocessActivity = (SubProcessActivity) parentNextActivity
							.getActivityBehaviour();
					String subprocessKey = subprocessActivity.getSubProcessKey();
					ProcessDefinitionImpl subprocessDefinition = repositorySession
							.findProcessDefinitionByKey(subprocessKey);
					return getDescFromSubprocess(subprocessDefinition);
				} else if ("decision".equals(parentNextActivity.getType())) {
					return getDescFromDecision(repositorySession, parentExecution, parentNextActivity);
				} else {
					return parentNextActivity.getDescription();
				}
			}
		}
		return null;
	}

	/**
	 * Follows only the first outgoing transition of the subprocess's initial activity. The
	 * destination's type is not examined, so a decision placed right after the start gives the
	 * decision's own description.
	 */
	private String getDescFromSubprocess(ProcessDefinitionImpl subprocessDefinition) {
		ActivityImpl startActivity = subprocessDefinition.getInitial();
		List<? extends Transition> transitions = startActivity.getOutgoingTransitions();
		// A start activity with a null or empty transition list gives null.
		if (transitions != null && transitions.size() > 0) {
			Transition transition = transitions.get(0);
			ActivityImpl targetActivity = (ActivityImpl) transition.getDestination();
			return targetActivity.getDescription();
		}
		return null;
	}

	/**
	 * Routes through a decision node without executing it. The condition result names the outgoing
	 * transition, and that transition's destination decides the answer.
	 */
	private String getDescFromDecision(RepositorySession repositorySession, ExecutionImpl execution, ActivityImpl nextActivity) {
		// 流程路由
		DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity) nextActivity.getActivityBehaviour();

		// A null result means no route was defined or no condition held. The error message lists
		// every condition through getCondition.
		String transitionName = findTransitionByRoute(execution, decisionRouteActivity);
		if (transitionName == null) {
			throw new WorkflowException("执行路由条件【" + getCondition(decisionRouteActivity) + "】时没有找到匹配的路径,请检查流程.");
		}

		// The name from the route must exist among the decision's outgoing transitions.
		TransitionImpl transition = nextActivity.getOutgoingTransition(transitionName);
		if (transition == null) {
			throw new WorkflowException("找不到流程执行路径【" + transitionName + "】或路径【" + transitionName + "】被删除,请检查流程.");
		}
		ActivityImpl destination = transition.getDestination();

		if ("end".equals(destination.getType())) {
			// Here the parent is taken from execution.getParent(), whereas execute looks the
			// parent up by the task's parentExecutionId.
			if (execution.getParent() == null) {
				return "END";
			} else {
				return handleSubprocess(repositorySession, execution.getParent(), null);
			}
		} else {
			return destination.getDescription();
		}
	}

	/**
	 * Walks getSuperProcessExecution upward recursively and returns the first execution that has
	 * no super-process execution.
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution) {
		ExecutionImpl superExecution = execution.getSuperProcessExecution();
		if (superExecution == null) {
			return execution;
		} else {
			return getRootExecution(superExecution);
		}
	}

	private String findTransitionByRoute(ExecutionImpl execution, DecisionRouteActivity decisionRouteActivity) {
		String transitionName = null;
		DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
		// No route gives null, which getDescFromDecision turns into a WorkflowException.
		if (decisionRoute == null) {
			return null;
		}

		List<Condition> conditions = decisionRoute.getConditions();
		// Conditions are evaluated against the topmost execution, not the one passed in.
		ExecutionImpl rootExecution = getRootExecution(execution);
		// The first condition that evaluates to true wins, so list order matters; null entries are
		// skipped.
		for (Condition condition : conditions) {
			if (condition == null) {
				continue;
			}

			if (condition.evaluate(rootExecution)) {
				// A matching condition must be a ComplexCondition, or the cast fails.
				transitionName = ((ComplexCondition) condition).getResult();
				break;
			}
		}

		return transitionName;
	}

	/**
	 * Builds a display string of all route conditions for error messages.
	 */
	private String getCondition(DecisionRouteActivity decisionRouteActivity) {
		DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
		if (decisionRoute == null) {
			return null;
		}
		List<Condition> conditions = decisionRoute.getConditions();
		StringBuilder sb = new StringBuilder();
		for (Condition condition : conditions) {
			// Each condition appears as "[expr]" with a leading comma, and a null entry appears as
			// "[]". For example, a and b build ",[a],[b]".
			sb.append(",[").append(condition == null ? "" : condition.getExpression()).append("]");
		}
		// Dropping the first comma turns ",[a],[b]" into "[a],[b]". The size check keeps
		// deleteCharAt from being called on an empty builder, which would throw
		// StringIndexOutOfBoundsException.
		if (conditions != null && conditions.size() > 0) {
			sb.deleteCharAt(0);
		}
		return sb.toString();
	}

}
