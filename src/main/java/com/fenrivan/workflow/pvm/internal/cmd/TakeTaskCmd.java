/*
 * Claims a task for a user. The task is loaded by id, and the command refuses a missing task or
 * one whose sign state is already "signed". It then marks the task signed, assigns it under the
 * user's id and the name from the identity session, and fires a TaskTake history event.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskTake;
import com.fenrivan.workflow.pvm.internal.identity.spi.IdentitySession;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

public class TakeTaskCmd extends AbstractCommand<Void> {
  private static final long serialVersionUID = 1L;
  private static final Log log = Log.getLog(TakeTaskCmd.class.getName());

  protected String taskId;
	protected String userId;
	private String userName;
	
	public TakeTaskCmd(String taskId, String userId){
		this.taskId = taskId;
		this.userId = userId;
	}
	
	public Void execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
	    if(task==null)
	    	throw new WorkflowException("task "+taskId+" does not exist");
	    // The check compares the exact string "signed", so a task with a null or any other sign
	    // state can be claimed.
	    if("signed".equals(task.getSignState()))
	    	throw new WorkflowException("task "+taskId+" is signed already.");
	    task.setSignState("signed");
	    IdentitySession identitySession = environment.get(IdentitySession.class);
	    // The name is kept in a field so that showParameter can log it after execute has run.
	    userName = identitySession.findUserById(userId).getName();
	    task.setAssignee(userId, userName, false);
	    // The event is fired after the assignment, so it is built with the same user id and name
	    // now on the task.
	    HistoryEvent.fire(new TaskTake(task,userId,userName));
	    return null;
	}

	@Override
	public void showParameter() {
		if(log.isDebugEnabled()){
			StringBuilder paraString = new StringBuilder();
			paraString.append("TakeTaskCmd: {");
			paraString.append("TaskId=").append(taskId);
			paraString.append(", UserId=").append(userId);
			paraString.append(", UserName=").append(userName);
			paraString.append("}");
			log.debug(paraString.toString());
		}
	}

}
