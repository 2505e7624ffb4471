/*
 * Lists the rollback transitions that leave the activity where a task's execution currently sits.
 * execute loads the task by numeric id and follows it to its execution and activity. It keeps only
 * outgoing transitions whose type is "rollback". A task with no execution or no activity yields an
 * empty list, and an unknown task throws.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.model.Transition;
import com.fenrivan.workflow.pvm.internal.model.ActivityImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetBackTransitionsCommand implements Command<List<Transition>> {

	private static final long serialVersionUID = 1L;

	protected String taskId;

	public GetBackTransitionsCommand( String taskId) {
		if (taskId == null)
            throw new WorkflowException("taskId is null");
		this.taskId = taskId;
	}

	@SuppressWarnings("unchecked")
	public List<Transition> execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);		
		// A non-numeric taskId throws NumberFormatException here, before the existence check
		// below.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        if (task == null)
        	 throw new WorkflowException("task "+taskId+" doesn't exist");
        ExecutionImpl execution = task.getExecution();
        if (execution != null){
            ActivityImpl activity = execution.getActivity();
            if (activity != null){
            	// The unchecked cast lets the activity's transitions be iterated as the API
            	// Transition type.
            	List<Transition> list = (List<Transition>) activity.getOutgoingTransitions();
            	List<Transition> transitions =  new ArrayList<Transition>();
            	for (Transition transition : list) {
					// Putting the constant first keeps a transition with a null type from
					// throwing; forward and all other types are dropped.
					if("rollback".equals(transition.getType())){
						transitions.add(transition);
					}
				}
            	return transitions;
            }
        }
		// This is the immutable empty list, so callers must not add to it.
		return Collections.emptyList();
	}

}
