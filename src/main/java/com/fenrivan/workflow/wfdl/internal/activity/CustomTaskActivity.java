/*
 * Runs a task shared among several assignees. On execute it creates a parent task, then for each
 * comma-separated assignee it creates a subtask with its own concurrent child execution, and then
 * waits. Each signal ends the child execution of the submitted subtask and counts the ended
 * children against the configured strategy. Once the strategy is met, the other subtasks are
 * completed and ended, the parent task is completed, the chosen outgoing transition is taken and
 * the parent execution is ended.
 */
package com.fenrivan.workflow.wfdl.internal.activity;

import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.TaskService;
import com.fenrivan.workflow.api.activity.ActivityExecution;
import com.fenrivan.workflow.api.model.Activity;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskActivityStart;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.CustomTaskDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.task.SignTaskStrategy;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.Clock;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class CustomTaskActivity extends WfdlExternalActivity {
    /**
     * State given to a child execution once its subtask is done; isComplete counts child
     * executions in this state.
     */
    public final static String SUB_EXECUTION_ENDED          = "sub_execution_ended";
    public final static String TASK_CANCEL                  = "customtask_cancel";
    public final static String SUBTASK                      = "subtask";
    public final static String SUB_CUSTOMTASK               = "sub_customtask";
    /**
     * Serves as the parent task name, the activity type and the WFDL element tag in
     * CustomTaskBinding.
     */
    public final static String CUSTOM_TASK_NAME = "customtask";
    private static final long serialVersionUID = 1L;

    /**
     * Supplies the assignee expression and the strategy type and value; CustomTaskBinding sets it
     * while parsing.
     */
    protected CustomTaskDefinitionImpl customTaskDefinition;

    @Override
    public void execute(ActivityExecution activityExecution) throws Exception {
        ExecutionImpl execution = (ExecutionImpl) activityExecution;

        DbSession dbsession = EnvironmentImpl.getFromCurrent(DbSession.class);

        // The parent task is created first, because its dbid locates the history row to which each
        // subtask's history is attached.
        TaskImpl task = newCustomTask(dbsession, execution);

        // This row exists because newCustomTask fired TaskActivityStart for the parent task.
        HistoryTaskImpl historyTask = dbsession.get(HistoryTaskImpl.class, task.getDbid());

        // The expression must yield a String of assignees separated by commas.
        String assigneeText= (String)customTaskDefinition.getAssigneeExpression().evaluate(execution);

        // StringTokenizer skips empty tokens, so "a, b,,c" yields the three assignees a, b and c
        // after trimming.
        StringTokenizer st = new StringTokenizer(assigneeText, ",");
        String assignee = null;
        while (st.hasMoreTokens()) {
            assignee = st.nextToken().trim();
            newSubCustomTask(dbsession, execution, task, assignee, historyTask);
        }
        // The execution waits here; the rest of the work happens in signal as subtasks are
        // submitted.
        execution.waitForSignal();
    }

    /**
     * 创建任务对象
     * @param dbsession  数据库会话
     * @param execution 任务节点的执行者
     * @return  创建的任务
     */
    private TaskImpl newCustomTask(DbSession dbsession, ExecutionImpl execution) {
        TaskImpl task = dbsession.createTask();

        task.setName(CUSTOM_TASK_NAME);

        // Sets the type on the same ActivityImpl that newSubCustomTask later changes to
        // SUB_CUSTOMTASK, so after at least one subtask the type is sub_customtask.
        execution.getActivity().setType(CUSTOM_TASK_NAME);
        task.setExecution(execution);
        task.setProcessInstance(execution.getProcessInstance());
        task.setSignalling(false);

        dbsession.save(task);

        //记录任务历史
        HistoryEvent.fire(new TaskActivityStart(task), execution);
        return task;
    }

    private void newSubCustomTask(DbSession dbsession,ExecutionImpl execution, TaskImpl task, String assignee, HistoryTaskImpl historyTask) {
        TaskImpl subtask = task.createSubTask();

        subtask.setName(execution.getActivityName());// 任务名
        subtask.setAssignee(assignee);// 任务执行人，一般是userid
        subtask.setSignalling(false);

        // Each subtask gets its own child execution of the current execution. signal later reads
        // these children through the parent execution to judge completion.
        ExecutionImpl newExecution = execution.createExecution();

        ActivityImpl activity = execution.getActivity();
        activity.setType(SUB_CUSTOMTASK);
        newExecution.setActivity(activity);
        newExecution.setState("active-concurrent");
        newExecution.setHistoryActivityStart(Clock.getTime());
        subtask.setExecution(newExecution);

        dbsession.save(subtask);
        //记录任务历史
        HistoryEvent.fire(new TaskActivityStart(subtask), newExecution);

        // Links the subtask's history row, created by the event just fired, under the parent
        // task's history row.
        historyTask.addSubTask(dbsession.get(HistoryTaskImpl.class, subtask.getDbid()));
    }

    /**
     * @param activityExecution activity执行者
     * @param signalName 连线的名字
     * @param parameters 参数
     * @throws Exception 异常
     */
    @Override
    public void signal(ActivityExecution activityExecution,String signalName, Map<String, ?> parameters) throws Exception {

        ExecutionImpl execution = (ExecutionImpl) activityExecution;

        // The parameters must carry the submitted TaskImpl under the SUBTASK key.
        TaskImpl subtask = (TaskImpl) parameters.get(SUBTASK);
        TaskImpl task = subtask.getSuperTask();
        // A subtask without a parent task does not advance the activity; the execution keeps
        // waiting.
        if (task == null) {
            execution.waitForSignal();
            return;
        }

        //子流程结束
        subtask.getExecution().endCustomTask(SUB_EXECUTION_ENDED);

        //父执行者
        ExecutionService executionService = EnvironmentImpl.getFromCurrent(ExecutionService.class);
        // The parent task's execution is the one that owns the concurrent child executions created
        // in newSubCustomTask.
        ExecutionImpl parentExecution = (ExecutionImpl) executionService.findExecutionById(task.getExecutionId());

        //所有子流程未完成，继续等待
        Collection<ExecutionImpl> subExecutions = parentExecution.getExecutions();
        if (!isComplete(execution, subExecutions)) {
            execution.waitForSignal();
            return;
        }

        //结束其余子流程(非本次提交的任务)
        TaskService taskService = EnvironmentImpl.getFromCurrent(TaskService.class);
        // The remaining subtasks are finished only once the strategy is met. Subtasks with a
        // different assignee from the submitter are detached from the parent, completed with
        // "pass", and have their executions ended.
        List<Task> subTaskList = taskService.getSubTasks(task.getId());
        if (subTaskList != null && subTaskList.size() > 1) {
            String assignee = subtask.getAssignee();
            for (Task subTask : subTaskList) {
                if (!assignee.equals(subTask.getAssignee())) {
                    TaskImpl subTaskImpl = (TaskImpl) subTask;
                    subTaskImpl.setSuperTask(null);
                    taskService.complete(subTaskImpl.getId(), "pass", "");
                    subTaskImpl.getExecution().endCustomTask(SUB_EXECUTION_ENDED);
                }
            }
        }

        //结束流程
        String outcome = signalName;
        Transition transition = null;

        Activity activity = execution.getActivity();
        // Any other non-empty outcome is looked up by name, as is any outcome when the activity
        // lacks exactly one outgoing transition. A null or empty outcome, or "completed" or
        // "no_outcome_specified" with a single transition, takes the first listed transition. For
        // example, "reject" looks up the transition named reject, which gives null when none
        // exists.
        if (outcome != null && outcome.length() != 0 && ( (!"completed".equals(outcome) &&
                !"no_outcome_specified".equals(outcome)) ||
                activity.getOutgoingTransitions() == null ||
                activity.getOutgoingTransitions().size() != 1)) {
            transition = activity.findOutgoingTransition(outcome);
        } else {
            transition = (Transition) activity.getOutgoingTransitions().get(0);
        }
        String transitionName = transition == null ? null : transition.getName();
        // The parent task is completed with the chosen transition's name, or with null when no
        // transition was found.
        taskService.complete(task.getId(), "pass", null,  transitionName , "", parameters);

        if (transition != null) {
            // The transition is taken only when one was found; otherwise the execution does not
            // move on.
            execution.take(transition);
        }

        // Ended last, after the transition has been taken.
        parentExecution.endCustomTask("ended");
    }

    /**
     * Counts child executions in SUB_EXECUTION_ENDED and compares the count with the strategy. ALL
     * needs every child ended. PASS_NUMBER needs at least the evaluated value; a value of -1 is
     * met at once. PASS_RATIO needs ceil(total × percent / 100), so 3 children at 50 need
     * ceil(1.5) = 2. Any other strategy type returns false.
     */
    private boolean isComplete(ExecutionImpl execution, Collection<ExecutionImpl> subExecutions) {
        int totalExecuted = 0;
        for (ExecutionImpl subExecution : subExecutions) {
            if (subExecution.getState().equals(SUB_EXECUTION_ENDED)) {
                totalExecuted++;
            }
        }
        String strategyType = customTaskDefinition.getStrategyType();
        if(SignTaskStrategy.ALL.getValue().equals(strategyType)){
            // 比较所有子流程个数是否相等
            if(totalExecuted >= subExecutions.size()){
                return true;
            }
        }else if(SignTaskStrategy.PASS_NUMBER.getValue().equals(strategyType)){
            int executionsToJoin = evaluateNumber(execution, customTaskDefinition.getStrategyValue());
            if(totalExecuted >= executionsToJoin){
                return true;
            }
        }else if(SignTaskStrategy.PASS_RATIO.getValue().equals(strategyType)){
            int total = subExecutions.size();
            int joinPercent = evaluateNumber(execution, customTaskDefinition.getStrategyValue());
            int executionsToJoin = (int)Math.ceil(total * joinPercent * 0.01);
            if (totalExecuted >= executionsToJoin) {
                return true;
            }
        }
        return false;
    }

    /**
     * A Number result is truncated by intValue, so 2.7 gives 2. A String result is parsed with
     * Integer.parseInt, which throws on non-numeric text. A null expression or any other result
     * type gives -1.
     */
    private int evaluateNumber(ExecutionImpl execution, Expression expr) {
        if (expr != null) {
            Object value = expr.evaluate(execution);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            if (value instanceof String) {
                return Integer.parseInt((String) value);
            }
        }
        return -1;
    }

    public CustomTaskDefinitionImpl getCustomTaskDefinition() {
        return customTaskDefinition;
    }

    public void setCustomTaskDefinition(CustomTaskDefinitionImpl customTaskDefinition) {
        this.customTaskDefinition = customTaskDefinition;
    }
}
