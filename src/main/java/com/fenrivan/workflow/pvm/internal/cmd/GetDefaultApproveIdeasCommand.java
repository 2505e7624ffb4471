/*
 * Returns the default approval ideas for a task, falling back from the task's own definition to
 * its process definition and then to an empty list. execute loads the task by numeric id and
 * checks the task definition first. The process definition is fetched through the
 * RepositorySession of the current thread's environment, not the environment passed to execute.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ProcessDefinitionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;
import com.fenrivan.workflow.pvm.internal.session.RepositorySession;
import com.fenrivan.workflow.pvm.internal.task.IApproveIdea;
import com.fenrivan.workflow.pvm.internal.task.TaskImpl;

import java.util.Collections;
import java.util.List;

/**
 * 取得环节节点上设置的审批意见
 */
public class GetDefaultApproveIdeasCommand implements Command<List<IApproveIdea>> {

	private static final long serialVersionUID = 1L;

	protected String taskId;

	public GetDefaultApproveIdeasCommand( String taskId) {
		if (taskId == null)
            throw new WorkflowException("taskId is null");
		this.taskId = taskId;
	}

	public List<IApproveIdea> execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);		
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        if (task == null)
        	 throw new WorkflowException("task "+taskId+" doesn't exist");
        List<IApproveIdea> approveIdeas = task.getTaskDefinition().getDefaultApproveIdea();
        // A non-null list, even an empty one, wins over the process-level default.
        if (approveIdeas != null)
        	return approveIdeas;
        
        ProcessDefinitionImpl pd = getProcessDefinition(task.getProcessDefinitionId());
        if (pd != null) {
	        List<IApproveIdea> proApproveIdeas = pd.getDefaultApproveIdea();
	        if (proApproveIdeas != null)
	        	return proApproveIdeas;
        }
		return Collections.emptyList();
	}
	
	  /**
	   * Throws instead of returning null when the id is unknown, so the pd != null check in
	   * execute only guards the non-throwing path.
	   */
	  public ProcessDefinitionImpl getProcessDefinition(String processDefinitionId) {
	    RepositorySession repositorySession = EnvironmentImpl.getFromCurrent(RepositorySession.class);
	    ProcessDefinitionImpl processDefinition = repositorySession.findProcessDefinitionById(processDefinitionId);
	    if (processDefinition == null) {
	      throw new WorkflowException("couldn't find process definition "+processDefinitionId+" in the repository");
	    }
	    return processDefinition;
	  }
}
