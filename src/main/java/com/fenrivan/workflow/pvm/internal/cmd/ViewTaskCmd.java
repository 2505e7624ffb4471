/*
 * Records that an operator has viewed a task. Both task id and operator must be non-empty, and the
 * task must exist. The operator is then added to the task's comma-separated viewed-users list
 * unless already present.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;
import com.fenrivan.workflow.pvm.internal.util.StringUtil;

import java.util.Arrays;

public class ViewTaskCmd extends AbstractCommand<Void> {
  private static final long serialVersionUID = 1L;
  private static final Log log = Log.getLog(ViewTaskCmd.class.getName());

  protected String taskId;
	protected String operator;
	
	public ViewTaskCmd(String taskId, String operator){
		this.taskId = taskId;
		this.operator = operator;
	}
	
	public Void execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		if(StringUtil.isEmpty(taskId))
			throw new WorkflowException("Cannot view a task with a null or empty taskId");
		if(StringUtil.isEmpty(operator))
			throw new WorkflowException("operator is null or empty");
		// A non-numeric id fails here with NumberFormatException, after the emptiness checks.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		if(task == null)
			throw new WorkflowException("No task with id " + taskId + " was found");
		String users = task.getViewedUsers();
		if(StringUtil.isEmpty(users)){
			task.setViewedUsers(operator);
		}else{
			// viewed users are kept as a comma separated list
			if(!Arrays.asList(users.split(",")).contains(operator)){
				task.setViewedUsers(operator+","+users);
			}
		}
		return null;
	}

	@Override
	public void showParameter() {
		if(log.isDebugEnabled()){
			StringBuilder paraString = new StringBuilder();
			paraString.append("ViewTaskCmd: {");
			paraString.append("TaskId=").append(taskId);
			paraString.append("}");
			log.debug(paraString.toString());
		}
	}

}
