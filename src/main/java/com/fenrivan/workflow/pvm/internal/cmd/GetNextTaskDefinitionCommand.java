/*
 * Works out which task definition would come after a given task, without advancing the process.
 * execute loads the task, checks that its execution sits on a task or sign-task activity, and
 * picks an outgoing transition: the first "forward" one, or the first whose name equals the given
 * name. It then branches on the destination's type. An end climbs to the parent execution through
 * handleSubprocess, a sub-process looks at the child definition's first activity through
 * getDescFromSubprocess, and a decision evaluates route conditions against the root execution
 * through getDescFromDecision. Any other destination yields the definition held by its task or
 * sign-task behaviour, and null means no next task definition was found.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.activity.ActivityBehaviour;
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
 * <p>
 * 描述：根据流转路径和当前任务id, 获取下一步的任务定义
 */

public class GetNextTaskDefinitionCommand implements Command<TaskDefinitionImpl> {
    private static final long serialVersionUID = 1L;
    /**
     * Kept as a string and parsed to a long only in execute, so a non-numeric id fails with
     * NumberFormatException when the command runs, not when it is built.
     */
    protected String taskId;
    /**
     * Optional; when null or empty, execute follows the first "forward" transition, otherwise
     * transitions are selected by this exact name.
     */
    protected String transitionName;


    /**
     * Only null is rejected here; an empty string passes and then fails at Long.parseLong in
     * execute.
     */
    public GetNextTaskDefinitionCommand(String taskId) {
        if (taskId == null) {
            throw new WorkflowException("任务编号为空");
        }
        this.taskId = taskId;
    }

    /**
     * Chains to the one-argument constructor first, so the null check on taskId applies to both
     * forms.
     */
    public GetNextTaskDefinitionCommand(String taskId, String transitionName) {
        this(taskId);
        this.transitionName = transitionName;
    }

    /**
     * Needs an environment that supplies both DbSession and RepositorySession. Returns null when
     * the task has no execution, when the execution is not on a task or signtask activity, when no
     * matching transition exists, or when the path reaches an end with no parent; an unknown task
     * id throws instead.
     */
    public TaskDefinitionImpl execute(Environment environment) {
        DbSession dbSession = environment.get(DbSession.class);
        // The id string is converted for the lookup, e.g. "1024" becomes 1024L.
        TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        if (task == null) {
            throw new WorkflowException("任务编号【" + taskId + "】不存在或已被处理.");
        }
        ExecutionImpl currentExecution = task.getExecution();
        // A task without an execution has no position in the process graph, so there is no next
        // step to report.
        if (currentExecution == null)
            return null;
        ActivityImpl currentActivity = currentExecution.getActivity();
        // Only "task" and "signtask" activities are accepted; an execution positioned on any other
        // type, or on none, yields null.
        if (currentActivity == null || !("task".equals(currentActivity.getType()) ||
                "signtask".equals(currentActivity.getType()))) {
            return null;
        }
        // The cast assumes every outgoing transition of the model activity is a TransitionImpl.
        List<TransitionImpl> trans = (List<TransitionImpl>) currentActivity.getOutgoingTransitions();
        RepositorySession repositorySession = environment.get(RepositorySession.class);
        // 未指定路径名称时, 沿 forward 路径查找
        if (StringUtil.isEmpty(transitionName)) {
            TransitionImpl transition = null;
            // The first forward transition in list order wins when several are typed forward.
            for (TransitionImpl tran : trans) {
                if ("forward".equals(tran.getType())) {
                    // forward - 流程正常流转的路径
                    transition = tran;
                    break;
                }
            }
            if (transition == null) {
                return null;
            }
            // 下一活动
            ActivityImpl nextActivity = transition.getDestination();
            // 如果是结束, 则说明流程要结束
            if ("end".equals(nextActivity.getType())) {
                // 如果有父执行实例，说明流程是子流程
                if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
                    // The parent is looked up by the id stored on the task rather than through
                    // currentExecution; handleSubprocess then continues from the activity where
                    // that parent waits.
                    ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
                    // 处理子流程执行实例
                    return handleSubprocess(repositorySession, parentExecution, null);
                } else {
                    return null; // 父流程, 没下一步了
                }
            }
            // sub-process子流程
            else if ("sub-process".equals(nextActivity.getType())) {
                // 找到下一环节的第一处理人
                SubProcessActivity subProcessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
                // The cast assumes every "sub-process" activity carries a SubProcessActivity
                // behaviour.
                String key = subProcessActivity.getSubProcessKey();
                // 根据键获取流程定义
                ProcessDefinitionImpl definition = repositorySession.findProcessDefinitionByKey(key);
                // 获取该环节的第一处理人
                return getDescFromSubprocess(definition);
            }
            // 如果下一活动为分支活动
            else if ("decision".equals(nextActivity.getType())) {
                // The decision's conditions are evaluated against the root of the current
                // execution, see findTransitionByRoute.
                return getDescFromDecision(repositorySession, currentExecution, nextActivity);
            }
            else if ("signtaskjoin".equals(nextActivity.getType())) { // 会签任务
                // A sign-task join is looked through: the step after it comes from its first
                // outgoing transition whose destination is not another join.
                List<TransitionImpl> outTrans = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
                TransitionImpl nextTran = null;
                for (TransitionImpl tran : outTrans) {
                    if (!"signtaskjoin".equals(tran.getDestination().getType())) {
                        nextTran = tran;
                        break;
                    }
                }
                // When no such transition exists, nextActivity stays the join and falls through to
                // getTaskDefinitionImpl, which gives null unless the join's behaviour is a task or
                // sign task.
                if (nextTran != null) {
                    // A plain task destination matches none of the branches below and reaches
                    // getTaskDefinitionImpl with this reassigned activity.
                    nextActivity = nextTran.getDestination();
                    // 如果是结束, 则说明流程要结束
                    if ("end".equals(nextActivity.getType())) {
                        // 如果有父执行实例，说明流程是子流程
                        if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
                            ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
                            // 处理子流程执行实例
                            return handleSubprocess(repositorySession, parentExecution, null);
                        } else {
                            return null; // 父流程, 没下一步了
                        }
                    }
                    // sub-process子流程
                    else if ("sub-process".equals(nextActivity.getType())) {
                        // 找到下一环节的第一处理人
                        SubProcessActivity subProcessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
                        String key = subProcessActivity.getSubProcessKey();
                        // 根据键获取流程定义
                        ProcessDefinitionImpl definition = repositorySession.findProcessDefinitionByKey(key);
                        // 获取该环节的第一处理人
                        return getDescFromSubprocess(definition);
                    }
                    // 如果下一活动为分支活动
                    else if ("decision".equals(nextActivity.getType())) {
                        return getDescFromDecision(repositorySession, currentExecution, nextActivity);
                    }
                }

            }
            // 下一环节不是结束也不是子流程也不是分支, 就直接根据配置获取处理人
            return getTaskDefinitionImpl(nextActivity);
        } else {
            // 按指定路径名称查找
            TransitionImpl transition = null;
            // Matching is by exact, case-sensitive name equality; the first transition with that
            // name is used.
            for (TransitionImpl tran : trans) {
                if (transitionName.equals(tran.getName())) {
                    transition = tran;
                    break;
                }
            }
            if (transition == null) {
                return null;
            }
            // 下一活动
            ActivityImpl nextActivity = transition.getDestination();
            // 如果是结束, 则说明流程要结束
            if ("end".equals(nextActivity.getType())) {
                // 如果有父执行实例，说明流程是子流程
                if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
                    ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
                    // 处理子流程执行实例
                    return handleSubprocess(repositorySession, parentExecution, null);
                } else {
                    return null; // 父流程, 没下一步了
                }
            }
            // sub-process子流程
            else if ("sub-process".equals(nextActivity.getType())) {
                // 找到下一环节的第一处理人
                SubProcessActivity subProcessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
                String key = subProcessActivity.getSubProcessKey();
                // 根据键获取流程定义
                ProcessDefinitionImpl definition = repositorySession.findProcessDefinitionByKey(key);
                // 获取该环节的第一处理人
                return getDescFromSubprocess(definition);
            }
            // 如果下一活动为分支活动
            else if ("decision".equals(nextActivity.getType())) {
                return getDescFromDecision(repositorySession, currentExecution, nextActivity);
            }
            else if ("signtaskjoin".equals(nextActivity.getType())) { // 会签任务
                List<TransitionImpl> outTrans = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
                TransitionImpl nextTran = null;
                for (TransitionImpl tran : outTrans) {
                    // Here the join's outgoing transition must carry the same name as the one
                    // leaving the current task, e.g. "approve" must label both hops.
                    if (transitionName.equals(tran.getName()) && !"signtaskjoin".equals(tran.getDestination().getType())) {
                        nextTran = tran;
                        break;
                    }
                }
                if (nextTran != null) {
                    nextActivity = nextTran.getDestination();
                    // 如果是结束, 则说明流程要结束
                    if ("end".equals(nextActivity.getType())) {
                        // 如果有父执行实例，说明流程是子流程
                        if (StringUtil.isNotEmpty(task.getParentExecutionId())) {
                            ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
                            // 处理子流程执行实例
                            return handleSubprocess(repositorySession, parentExecution, null);
                        } else {
                            return null; // 父流程, 没下一步了
                        }
                    }
                    // sub-process子流程
                    else if ("sub-process".equals(nextActivity.getType())) {
                        // 找到下一环节的第一处理人
                        SubProcessActivity subProcessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
                        String key = subProcessActivity.getSubProcessKey();
                        // 根据键获取流程定义
                        ProcessDefinitionImpl definition = repositorySession.findProcessDefinitionByKey(key);
                        // 获取该环节的第一处理人
                        return getDescFromSubprocess(definition);
                    }
                    // 如果下一活动为分支活动
                    else if ("decision".equals(nextActivity.getType())) {
                        return getDescFromDecision(repositorySession, currentExecution, nextActivity);
                    }
                }

            }
            // 下一环节不是结束也不是子流程也不是分支, 就直接根据配置获取处理人
            return getTaskDefinitionImpl(nextActivity);
        }
    }

    /**
     * Only TaskActivity and SignTaskActivity behaviours produce a definition; any other behaviour,
     * such as an end or a decision, gives null.
     */
    private TaskDefinitionImpl getTaskDefinitionImpl(ActivityImpl nextActivity) {
        ActivityBehaviour nextActivityBehaviour = nextActivity.getActivityBehaviour();
        TaskDefinitionImpl td = null;
        if (nextActivityBehaviour instanceof TaskActivity) {
            TaskActivity taskActivity = (TaskActivity) nextActivityBehaviour;
            td = taskActivity.getTaskDefinition();
        } else if (nextActivityBehaviour instanceof SignTaskActivity) {
            SignTaskActivity signTaskActivity = (SignTaskActivity) nextActivityBehaviour;
            td = signTaskActivity.getSignTaskDefinition();
        }
        return td;
    }

    /**
     * 处理子流程
     *
     * @param parentExecution   父流程执行实例
     */
    private TaskDefinitionImpl handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution,
                                                ActivityImpl nextActivity) {
        // With a non-null activity the next step is resolved directly: a decision through its
        // routes, any other non-end type through its behaviour; end or null falls through to walk
        // the parent.
        if (nextActivity != null && "decision".equals(nextActivity.getType())) { // 已经是最后一个流程了, 最后一个节点是分支路由
            return getDescFromDecision(repositorySession, parentExecution, nextActivity);
        } else if (nextActivity != null && !"end".equals(nextActivity.getType())) { // 已经是最后一个流程了, 最后一步直接执行下一步
            return getTaskDefinitionImpl(nextActivity);
        }
        // The parent is expected to be waiting on the activity that launched the child, so that
        // activity's forward transition leads to the step after the sub-process.
        ActivityImpl currentActivity = parentExecution.getActivity();
        if (currentActivity == null) { // 如果当前节点为空, 执行任务的下一步
            // Every call in this class passes a null nextActivity, so reaching this line returns
            // null.
            return nextActivity == null ? null : getTaskDefinitionImpl(nextActivity);
        }
        List<TransitionImpl> trans = (List<TransitionImpl>) currentActivity.getOutgoingTransitions();
        TransitionImpl transition = null;
        // Same forward selection as in execute: first transition typed "forward" in list order.
        for (TransitionImpl tran : trans) {
            if ("forward".equals(tran.getType())) {
                transition = tran;
                break;
            }
        }
        if (transition == null) {
            return null;
        }
        // 父流程的下一活动
        ActivityImpl parentNextActivity = transition.getDestination();
        // 如果是结束, 则说明流程要结束
        if ("end".equals(parentNextActivity.getType())) {
            // 如果有父执行实例，说明流程是子流程
            if (parentExecution.getParent() != null) {
                ExecutionImpl parent = parentExecution.getParent();
                // 处理子流程执行实例
                return handleSubprocess(repositorySession, parent, null);
            } else {
                return null; // 父流程, 没下一步了
            }
        }
        // sub-process子流程
        else if ("sub-process".equals(parentNextActivity.getType())) {
            // 找到下一环节的第一处理人
            SubProcessActivity subProcessActivity = (SubProcessActivity) parentNextActivity.getActivityBehaviour();
            // The cast assumes a SubProcessActivity behaviour, as in execute.
            String key = subProcessActivity.getSubProcessKey();
            // 根据键获取流程定义
            ProcessDefinitionImpl definition = repositorySession.findProcessDefinitionByKey(key);
            // 获取该环节的第一处理人
            return getDescFromSubprocess(definition);
        }
        // 如果下一活动为分支活动
        else if ("decision".equals(parentNextActivity.getType())) {
            // Conditions are evaluated from the root of parentExecution, not from the child that
            // just ended.
            return getDescFromDecision(repositorySession, parentExecution, parentNextActivity);
        }
        // 下一环节不是结束也不是子流程也不是分支, 就直接根据配置获取处理人
        return getTaskDefinitionImpl(parentNextActivity);
    }

    /**
     * 获取子流程的第一处理人, 子流程就一处理人, 一般认为子流程处理人是不变的
     */
    private TaskDefinitionImpl getDescFromSubprocess(ProcessDefinitionImpl definition) {
        // 找到下一环节的第一处理人
        ActivityImpl startActivity = definition.getInitial();
        // Only the first outgoing transition of the initial activity is read, so a start with
        // several transitions reports only the first target; a null or empty list gives null.
        List<? extends Transition> trans = startActivity.getOutgoingTransitions();
        if (trans != null && trans.size() > 0) {
            Transition tran = trans.get(0);
            ActivityImpl activityImpl = (ActivityImpl) tran.getDestination();
            // If that first target is a decision or another sub-process, getTaskDefinitionImpl
            // returns null for it because its behaviour is not a task.
            return getTaskDefinitionImpl(activityImpl);
        }
        return null;
    }

    /**
     * 获取分支路由的第一处理人
     */
    private TaskDefinitionImpl getDescFromDecision(RepositorySession repositorySession, ExecutionImpl execution,
                                                   ActivityImpl nextActivity) {
        // The cast assumes decision activities carry a DecisionRouteActivity behaviour.
        DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity) nextActivity.getActivityBehaviour();
        String transitionName = findTransitionByRoute(execution, decisionRouteActivity);
        // 判断管道是否存在
        if (transitionName == null) {
            // The message lists every condition expression as built by getCondition, e.g.
            // "[a>1],[b<2]".
            throw new WorkflowException("执行路由条件【" + getCondition(decisionRouteActivity)
                    + "】时没有找到匹配的路径,请检查流程.");
        }
        // The route result is a transition name that must exist on the decision activity; a name
        // with no such transition makes the next line throw.
        TransitionImpl tran = nextActivity.getOutgoingTransition(transitionName);
        if (tran == null) { // 流程路径不存在
            throw new WorkflowException("找不到流程执行路径【" + transitionName + "】或路径【" + transitionName + "】被删除,请检查流程.");
        }
        ActivityImpl destination = tran.getDestination();
        // 如果是结束, 则说明流程要结束
        if ("end".equals(destination.getType())) {
            // 如果有父执行实例，说明流程是子流程
            if (execution.getParent() == null) {
                return null; // 父流程, 没下一步了
            } else {
                ExecutionImpl parent = execution.getParent();
                // 处理子流程执行实例
                return handleSubprocess(repositorySession, parent, null);
            }
        }
        // Non-end destinations resolve by behaviour only, so a destination that is a sub-process
        // or another decision gives null here.
        return getTaskDefinitionImpl(destination);
    }

    /**
     * Follows getSuperProcessExecution recursively until none is set, returning the top process
     * instance's execution; recursion depth equals the nesting depth.
     */
    private ExecutionImpl getRootExecution(ExecutionImpl execution) {
        ExecutionImpl superExecution = execution.getSuperProcessExecution();
        if (superExecution == null) {
            return execution;
        } else {
            return getRootExecution(superExecution);
        }
    }

    /**
     * 根据路由条件获取下一步转入管道名称
     */
    private String findTransitionByRoute(ExecutionImpl execution, DecisionRouteActivity decisionRouteActivity) {
        String transitionName = null;
        DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
        if (decisionRoute == null) {
            return null;
        }
        List<Condition> conditions = decisionRoute.getConditions();
        // 查找根流程实例
        ExecutionImpl rootExecution = getRootExecution(execution);
        // Conditions are tried in list order and the first that evaluates true wins; null entries
        // are skipped, and the matching one is cast to ComplexCondition to read its result.
        for (Condition condition : conditions) {
            if (condition != null && condition.evaluate(rootExecution)) { // 找到下一步转入管道
                transitionName = ((ComplexCondition) condition).getResult();
                return transitionName;
            }
        }
        return null;
    }

    /**
     * Builds a readable list of the route's condition expressions for the error message in
     * getDescFromDecision; a missing route gives null.
     */
    private String getCondition(DecisionRouteActivity decisionRouteActivity) {
        DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
        if (decisionRoute == null) {
            return null;
        }
        List<Condition> conditions = decisionRoute.getConditions();
        StringBuilder sb = new StringBuilder();
        for (Condition condition : conditions) {
            // Each condition adds ",[expr]", and a null entry adds ",[]".
            sb.append(",[").append(condition == null ? "" : condition.getExpression()).append("]");
        }
        if (conditions != null && conditions.size() > 0) {
            // Drops the leading comma, e.g. ",[a],[b]" becomes "[a],[b]".
            sb.deleteCharAt(0);
        }
        return sb.toString();
    }

}
