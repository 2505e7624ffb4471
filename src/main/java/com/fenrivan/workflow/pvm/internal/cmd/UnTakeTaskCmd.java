/*
 * Releases a claimed task, the counterpart of TakeTaskCmd. It loads the task by id, rejects it
 * when missing or already "unsigned", sets the sign state back to "unsigned", lets TaskImpl.untake
 * undo the claim, and fires a TaskUnTake history event.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.HistoryEvent;
import com.fenrivan.workflow.pvm.internal.history.events.TaskUnTake;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

public class UnTakeTaskCmd extends AbstractCommand<Void> {
  private static final long serialVersionUID = 1L;
  private static final Log log = Log.getLog(UnTakeTaskCmd.class.getName());
	
	protected String taskId;
	
	public UnTakeTaskCmd(String taskId){
		this.taskId = taskId;
	}
	
	public Void execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
	    if(task==null)
	    	throw new WorkflowException("task "+taskId+" does not exist");
	    // Only the exact value "unsigned" is refused, so a task with a null or any other sign
	    // state is still reset.
	    if("unsigned".equals(task.getSignState()))
	    	throw new WorkflowException("task "+taskId+" is unsigned already.");
	    task.setSignState("unsigned");
	    // The sign state is set first, and clearing the claim itself is left to the task.
	    task.untake();
	    HistoryEvent.fire(new TaskUnTake(task));
	    return null;
	}

	@Override
	public void showParameter() {
		if(log.isDebugEnabled()){
			StringBuilder paraString = new StringBuilder();
			paraString.append("UnTakeTaskCmd: {");
			paraString.append("TaskId=").append(taskId);
			paraString.append("}");
			log.debug(paraString.toString());
		}
	}

}
