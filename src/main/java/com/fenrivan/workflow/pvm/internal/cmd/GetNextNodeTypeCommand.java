/*
 * Predicts the type of the node a task will move to next without moving it. It only acts when the
 * current activity is a task or signtask, and follows the first forward transition from it. An end
 * gives "end", a sub-process gives the type of its first node after start, and a decision is
 * resolved through its route conditions. A signtaskjoin is stepped past to a non-join successor.
 * When a decision reaches an end inside a nested execution, handleSubprocess climbs parent
 * executions to find what follows.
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
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRoute;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;

import java.util.List;

public class GetNextNodeTypeCommand implements Command<String> {

	private static final long serialVersionUID = 1L;
	protected String taskId;

	public GetNextNodeTypeCommand( String taskId) {
		if (taskId == null)
            throw new WorkflowException("taskId is null");
		this.taskId = taskId;
	}

	@SuppressWarnings("unchecked")
	public String execute(Environment environment) {
		DbSession dbSession = environment.get(DbSession.class);		
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
        if (task == null)
        	 throw new WorkflowException("com.fenrivan.workflow.task.notfound");
        ExecutionImpl execution = task.getExecution();
        if (execution != null){
            ActivityImpl activity = execution.getActivity();
            if (activity != null){
              // Any other activity type falls through to null, so callers get no prediction for
              // it.
              if("task".equals(activity.getType())||"signtask".equals(activity.getType())){//当前环节为普通任务或会签任务
                  List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
                  RepositorySession repositorySession = environment.get(RepositorySession.class);
                  // Only the first forward transition counts, because every path inside that
                  // branch returns; later forward transitions are never examined.
                  for (TransitionImpl transition : list) {
                	  if("forward".equals(transition.getType())){
            			ActivityImpl nextActivity = transition.getDestination();
            			if("end".equals(nextActivity.getType())){
            				return "end";
            			}
            			// A sub-process is reported by its first inner node. For example, a
            			// subprocess whose start links to a task node yields "task".
            			if("sub-process".equals(nextActivity.getType())){
            				SubProcessActivity subprocessActivity = (SubProcessActivity)nextActivity.getActivityBehaviour();
            		        String subprocessKey = subprocessActivity.getSubProcessKey();
            		        ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
            		        return getTypeFromSubprocess(subprocessDefinition);
            			}else if("decision".equals(nextActivity.getType())){
            				//为决策节点
            				return getTypeFromDecision(repositorySession, execution, nextActivity);
            			}else if("signtaskjoin".equals(nextActivity.getType())){
            				// The join is stepped past once, to the first outgoing transition
            				// whose destination is not another join. If every transition leads to
            				// a join, nextTransition stays null and "signtaskjoin" itself is
            				// returned below.
            				List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
            				TransitionImpl nextTransition = null;
            				for (TransitionImpl t : transitionList) {
            					if(!"signtaskjoin".equals(t.getDestination().getType())){
            						nextTransition = t;
                    				break;
            					}
            				}
            				if(nextTransition!=null){
            					nextActivity = nextTransition.getDestination();
            					if("end".equals(nextActivity.getType())){
            	    				return "end";
            	    			}
            					if("sub-process".equals(nextActivity.getType())){
                    				SubProcessActivity subprocessActivity = (SubProcessActivity)nextActivity.getActivityBehaviour();
                    		        String subprocessKey = subprocessActivity.getSubProcessKey();
                    		        ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
                    		        return getTypeFromSubprocess(subprocessDefinition);
                    			}else if("decision".equals(nextActivity.getType())){
                    				return getTypeFromDecision(repositorySession, execution, nextActivity);
                    			}
            				}
            			}
    		            // Reached for plain destinations, and for a join whose successor is
    		            // neither end, sub-process nor decision.
    		            return nextActivity.getType();
            		}
                  }
                  return null;
              } //end 普通节点
            } //end activity
          }
        return null;
	}
	
	/**
	 * Resolves what follows when a nested execution runs out. A non-end, non-decision nextActivity
	 * returns its type directly, and a decision is evaluated. With null or end, the parent's
	 * current activity is used: its first forward transition is resolved as in execute.
	 */
	@SuppressWarnings("unchecked")
	private String handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution, ActivityImpl nextActivity) {
		if (nextActivity != null && "decision".equals(nextActivity.getType())) {
			return getTypeFromDecision(repositorySession, parentExecution, nextActivity);
		} else if (nextActivity != null && !"end".equals(nextActivity.getType())) {
			return nextActivity.getType();
		}
		
		// Reached when nextActivity is null or an end node.
		ActivityImpl activity = parentExecution.getActivity();
		
		if (activity == null) {
			// With no current activity the description of nextActivity is returned, not a type;
			// this is null when nextActivity is null.
			return nextActivity == null ? null : nextActivity.getDescription();
		}
		
		List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
		for (TransitionImpl t : list) {
			if (!"forward".equals(t.getType())) {
				continue;
  	    	}
			ActivityImpl parentNextActivity = t.getDestination();
  	    	if ("end".equals(parentNextActivity.getType())) {
  	    		// An end inside a nested execution does not end the flow. Resolution recurses to
  	    		// the next parent with null, which lands back in this branch for that parent.
  	    		if (parentExecution.getParent() != null) {
  	    			return handleSubprocess(repositorySession, parentExecution.getParent(), null);
  	    		} else {
  	    			return "end";
  	    		}
  	    	}
			if ("sub-process".equals(parentNextActivity.getType())) {
				SubProcessActivity subprocessActivity = (SubProcessActivity) parentNextActivity.getActivityBehaviour();
		        String subprocessKey = subprocessActivity.getSubProcessKey();
		        ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
		        return getTypeFromSubprocess(subprocessDefinition);
			} else if ("decision".equals(parentNextActivity.getType())) {
				return getTypeFromDecision(repositorySession, parentExecution, parentNextActivity);
			}
			return parentNextActivity.getType();
		 }
		return null;
	}
	
	//获取子流程的第一个节点的类型
	private String getTypeFromSubprocess(ProcessDefinitionImpl subprocessDefinition){
		// Only the first transition out of the start node is used; a start node with no
		// transitions yields null.
		ActivityImpl startActivity = subprocessDefinition.getInitial();
		List<? extends Transition> transitions = startActivity.getOutgoingTransitions();
		
		if(transitions!=null&&transitions.size()>0){
			Transition transition = transitions.get(0);
			ActivityImpl targetActivity = (ActivityImpl)transition.getDestination();
			return targetActivity.getType();
		}
		return null;
	}
	
	//获取决策节点路由到的节点类型
	private String getTypeFromDecision(RepositorySession repositorySession, ExecutionImpl execution, ActivityImpl nextActivity) {
		//nextActivity为决策节点
		DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity) nextActivity.getActivityBehaviour();
        // The route result names an outgoing transition of the decision node. No route or no true
        // condition gives null, which is raised as an error.
        String transitionName = findTransitionByRoute(execution, decisionRouteActivity);
        if (transitionName == null) {
          throw new WorkflowException("com.fenrivan.workflow.decision.transition.isempty");
        }
        
        TransitionImpl transition = nextActivity.getOutgoingTransition(transitionName);
        if (transition == null) {
          throw new WorkflowException("com.fenrivan.workflow.decision.transition.notfound");
        }
        ActivityImpl destination = transition.getDestination();
        // An end reached from a decision in a nested execution continues in the parent via
        // handleSubprocess; only a top-level execution reports "end".
        if("end".equals(destination.getType())){
        	if (execution.getParent() == null) {
        		return "end";
        	} else {
        		return handleSubprocess(repositorySession, execution.getParent(), null);
        	}
        }
        
        return destination.getType();
	}
	
	/**
	 * Follows super-process links recursively and returns the first execution that has none. For
	 * example, sub-process execution → calling execution → its caller, if any.
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution){
		ExecutionImpl superExecution = execution.getSuperProcessExecution();
		if(superExecution==null){
			return execution;			
		}else{
			return getRootExecution(superExecution);
		}
	}
	
	private String findTransitionByRoute(ExecutionImpl execution, DecisionRouteActivity decisionRouteActivity) {
	    String transitionName = null;
	    DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
	    if (decisionRoute == null) {
	      return null;
	    }
	    List<Condition> conditions = decisionRoute.getConditions();
	    // Conditions are evaluated against the outermost process execution, not the possibly
	    // nested one passed in.
	    ExecutionImpl rootExecution = getRootExecution(execution);
	    for (Condition condition : conditions) {
	      // The first condition that evaluates true wins, and null entries are skipped. The cast
	      // requires that matching condition to be a ComplexCondition, whose result is taken as
	      // the transition name.
	      if (condition != null && condition.evaluate(rootExecution)) {
	        transitionName = ((ComplexCondition)condition).getResult();
	        break;
	      }
	    }
	    return transitionName;
	}

}
