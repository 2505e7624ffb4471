/*
 * Resolves the form URL of a task. A URL that contains an EL expression is evaluated against the
 * execution of the task; any other URL is returned unchanged.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.task.Task;
import com.fenrivan.workflow.pvm.internal.el.Expression;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryTaskImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

public class GetTaskFormCmd extends AbstractCommand<String>{

    private static final long serialVersionUID = 1L;
    protected String taskId;
    protected String url;

    public GetTaskFormCmd(String taskId ,String url) {
        if (taskId == null)
            throw new WorkflowException("taskId is null");
        this.taskId = taskId;
        this.url = url;
    }

    @Override
    public String execute(Environment environment) throws Exception {
        // An empty URL, or one without an EL marker, is returned as is, with no database access;
        // only one containing an expression goes on to evaluation.
        if(StringUtil.isEmpty(url) || url.indexOf("#{") < 0){
            return url;
        }
        DbSession dbSession = environment.get(DbSession.class);
        // The task id must be numeric, since Long.parseLong throws NumberFormatException
        // otherwise; for example, "42" loads the TaskImpl with dbid 42.
        Task task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        ExecutionImpl execution = null;
        Expression expr = null;
        // When no live TaskImpl row exists for the id, the execution is found through the
        // execution id stored on the history task with the same dbid.
        if(task == null){
            HistoryTaskImpl historyTask = dbSession.get(HistoryTaskImpl.class, Long.parseLong(taskId));
            execution = dbSession.findExecutionById(historyTask.getExecutionId());
        }else{
            execution = ((TaskImpl)task).getProcessInstance();
        }
        expr = Expression.create(url);
        // The expression is evaluated with the execution as context, so its variables resolve
        // against that execution.
        Object result = expr.evaluate(execution);
        if (result != null) {
            // A non-null result must be a String; any other type makes this cast throw
            // ClassCastException.
            return (String) result;
        }
        return null;
    }
}
