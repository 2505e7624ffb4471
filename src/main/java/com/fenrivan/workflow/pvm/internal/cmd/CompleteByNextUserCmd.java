/*
 * Completes a task, passing the chosen next assignee and optional next branch on to it. execute
 * loads the task by numeric id. If the task is absent, it falls back to the history task and
 * returns the owning process instance's state instead of completing anything. Otherwise it records
 * a differing operator as proxy, stores result, idea and object map, takes the operator's name
 * from the identity session, logs the parameters and calls task.complete.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.identity.User;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.Map;

public class CompleteByNextUserCmd extends AbstractCommand<String> {

    private static final long serialVersionUID = 1L;

    private static final Log log = Log.getLog(CompleteByNextUserCmd.class.getName());

    protected String taskId;

    protected String result;

    protected String idea;

    protected String transition;

    protected String nextAssignee;

    protected String operator;

    protected boolean transitionSpecified;

    protected String operatorName;

    protected String nextBranch;

    protected Map<String, Object> objectMap;

    public CompleteByNextUserCmd(String taskId, String result, String idea,
        String transition, String nextAssignee) {
        this.taskId = taskId;
        this.result = result;
        this.idea = idea;
        this.nextAssignee = nextAssignee;
        // A null or empty transition leaves transitionSpecified false, so "" and null both make
        // execute pass "no_outcome_specified".
        if (transition != null && transition.length() > 0) {
            this.transition = transition;
            this.transitionSpecified = true;
        }
    }

    public CompleteByNextUserCmd(String taskId, String result, String idea,
        String transition, String nextAssignee, String operator) {
        this(taskId, result, idea, transition, nextAssignee);
        this.operator = operator;
    }

    public CompleteByNextUserCmd(String taskId, String result, String idea,
        String transition, String nextAssignee, String operator,
        String nextBranch) {
        this(taskId, result, idea, transition, nextAssignee, operator);
        this.nextBranch = nextBranch;
    }

    /**
     * nextBranch and objectMap come from separate constructors, so at least one of them stays
     * null.
     */
    public CompleteByNextUserCmd(String taskId, String result, String idea,
        String transition, String nextAssignee, String operator,
        Map<String, Object> objectMap) {
        this(taskId, result, idea, transition, nextAssignee, operator);
        this.objectMap = objectMap;
    }

    public String execute(Environment environment) throws Exception {

        DbSession dbSession = environment.get(DbSession.class);

        // Checked before parsing, so a blank id gives a coded WorkflowException rather than a
        // NumberFormatException.
        if (StringUtil.isEmpty(taskId)) {
            throw new WorkflowException("com.fenrivan.workflow.taskid.empty");
        }
        TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        if (task == null) {
            log.debug("taskId[" + taskId + "] could not find in wf_task.");

            // With no live task, the history row supplies the execution id. The result is then
            // that process instance's state string, and nothing is completed; a missing history
            // row still ends in WorkflowException.
            String executionId = dbSession.getExecutionIdFromHistoryTask(taskId);
            if (StringUtil.isEmpty(executionId)) {
                throw new WorkflowException("com.fenrivan.workflow.task.notfound");
            }
            String instanceId = WF.getProcessInstanceId(executionId);
            return dbSession.getProcessInstanceState(instanceId);
        } else if ("suspended".equals(task.getState())) {
            throw new WorkflowException("com.fenrivan.workflow.task.suspended");
        }

        // When someone other than the assignee acts, that person is recorded as proxy user; an
        // empty operator, or the assignee itself, leaves the proxy untouched.
        if (!StringUtil.isEmpty(this.operator)
            && !this.operator.equals(task.getAssignee())) {
            task.setProxyUser(this.operator);
        }

        task.setResult(this.result);
        task.setApproveIdea(this.idea);
        task.setObjectMap(this.objectMap);

        // 得到审批人姓名
        IdentitySession identitySession = environment.get(IdentitySession.class);
        // Without an operator known to the identity session the assignee name stays as it is.
        User operatorUser = StringUtil.isEmpty(this.operator) ? null : identitySession.findUserById(this.operator);
        if (operatorUser != null) {
            operatorName = operatorUser.getName();
            task.setAssigneeName(operatorName);
        }

        // 打印 parameter
        showParameter();

        // 完成当前Task
        if (this.transitionSpecified) {
            // The transition was non-empty at construction, so it is used as the outcome name
            // together with the next assignee and branch.
            return task.complete(this.transition, this.nextAssignee,
                this.nextBranch);
        }
        // Without a transition, the fixed placeholder outcome is passed with the same assignee and
        // branch.
        return task.complete("no_outcome_specified", this.nextAssignee,
            this.nextBranch);
    }

    @Override
    public void showParameter() {
        // operatorName is only filled once execute has found the operator, so logging before that,
        // or for an unknown operator, shows null.
        if (log.isDebugEnabled()) {
            StringBuilder parameters = new StringBuilder();
            parameters.append("CompleteByNextUserCmd: {TaskId=").append(this.taskId)
                .append(", Result=").append(this.result)
                .append(", Idea=").append(this.idea)
                .append(", Transition=").append(this.transition)
                .append(", NextAssignee=").append(this.nextAssignee)
                .append(", Operator=").append(this.operator)
                .append(", OperatorName=").append(this.operatorName)
                .append("}");

            log.debug(parameters.toString());

        }
    }
}
