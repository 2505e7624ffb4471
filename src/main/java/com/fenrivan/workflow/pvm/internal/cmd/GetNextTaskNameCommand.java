/*
 * Predicts the name of the activity a task will move to when it is completed, by reading the
 * process model around the task's current activity. execute loads the task and reads the activity
 * its execution sits at. It picks one outgoing transition: the first "forward" one, or the first
 * one with the given name. It then handles the destination by type: end activities go to
 * handleSubprocess, which climbs to parent executions; sub-process activities go to
 * getNameFromSubprocess, which looks inside the sub-process definition; decisions go to
 * getNameFromDecision, which evaluates route conditions against the root execution. The helpers
 * return the literal "END" when a path reaches an end activity with no parent execution above it.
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
import com.fenrivan.workflow.pvm.internal.util.StringUtil;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRoute;
import com.fenrivan.workflow.wfdl.internal.activity.DecisionRouteActivity;
import com.fenrivan.workflow.wfdl.internal.activity.SubProcessActivity;

import java.util.Iterator;
import java.util.List;

public class GetNextTaskNameCommand implements Command<String>{

	private static final long serialVersionUID = 1L;
	/**
	 * Decimal database id of the task; execute parses it with Long.parseLong, so a non-numeric
	 * value fails there with NumberFormatException.
	 */
	protected String taskId;
	/**
	 * Optional route choice: when it is empty per StringUtil.isEmpty, the first transition of type
	 * "forward" is followed; otherwise outgoing transitions are matched against it by name.
	 */
	protected String transitionName;
	
	/**
	 * Rejecting a null id here stops execute from failing later at the parse; transitionName stays
	 * null, so the forward route is used.
	 */
	public GetNextTaskNameCommand (String taskId) {
      if (taskId == null) {
        throw new WorkflowException("taskId is null");
      }
      this.taskId = taskId;
    }
	
	public GetNextTaskNameCommand (String taskId, String transitionName) {
	  this(taskId);
	  this.transitionName = transitionName;
    }
	
	/**
	 * Returns null when the task has no execution, the execution has no activity, the activity
	 * type is neither "task" nor "signtask", or no outgoing transition matches; a missing task
	 * raises WorkflowException instead.
	 */
	public String execute( Environment environment) {
      DbSession dbSession = environment.get(DbSession.class);
      TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
      if (task == null) {
          throw new WorkflowException("com.fenrivan.workflow.task.notfound");
      }
      ExecutionImpl execution = task.getExecution();
      if(execution != null) {
          ActivityImpl activity = execution.getActivity();
          if (activity != null && ("task".equals(activity.getType()) || "signtask".equals(activity.getType()))) {
        	  List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
        	  RepositorySession repositorySession = environment.get(RepositorySession.class);
        	  ActivityImpl nextActivity = null;
        	  // Forward route: the first transition typed "forward" decides, and later ones are
        	  // never examined because every path inside the match returns.
        	  if(StringUtil.isEmpty(transitionName)) {
        		  for(TransitionImpl transition : list) {
          			  if("forward".equals(transition.getType())) {
          				nextActivity = transition.getDestination();
          				// When the task runs inside a sub-process (parentExecutionId is set), the
          				// answer comes from where the parent execution continues; at top level,
          				// the end activity's own name is returned.
          				if("end".equals(nextActivity.getType())) {
          					if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
          						ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
          						return handleSubprocess(repositorySession, parentExecution, null);
          					}
          					return nextActivity.getName();
          				} else if("sub-process".equals(nextActivity.getType())) {
          					// For a "sub-process" activity, the behaviour is cast to
          					// SubProcessActivity; the result is the first activity after the
          					// initial one of the definition found by its key.
          					SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
          					String subprocessKey = subprocessActivity.getSubProcessKey();
          					ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
          					return getNameFromSubprocess(subprocessDefinition);
          				} else if("decision".equals(nextActivity.getType())) {
          					// The decision is resolved with the task's own execution; its
          					// conditions are evaluated on that execution's root, found by
          					// getRootExecution.
          					return getNameFromDecision(repositorySession, execution, nextActivity);
          				} else if("signtaskjoin".equals(nextActivity.getType())) {
          					// A join is looked through by one step: the first outgoing transition
          					// whose destination is not another "signtaskjoin" is used, e.g.
          					// targets [signtaskjoin, Approve] pick Approve.
          					List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
          					TransitionImpl nextTransition = null;
          					
          					for(TransitionImpl t : transitionList) {
          						if(!"signtaskjoin".equals(t.getDestination().getType())) {
          							nextTransition = t;
          							break;
          						}
          					}
          					
          					// If no such transition exists, nextActivity still points at the join,
          					// and the join's name is returned at the end of this branch; an
          					// ordinary destination's name is returned there as well.
          					if(nextTransition != null) {
          						nextActivity = nextTransition.getDestination();
          						if("end".equals(nextActivity.getType())) {
                					if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
                						ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
                						return handleSubprocess(repositorySession, parentExecution, null);
                					}
                					return nextActivity.getName();
                				} else if("sub-process".equals(nextActivity.getType())) {
                					SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
                					String subprocessKey = subprocessActivity.getSubProcessKey();
                					ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
                					return getNameFromSubprocess(subprocessDefinition);
                				} else if("decision".equals(nextActivity.getType())) {
                					return getNameFromDecision(repositorySession, execution, nextActivity);
                				}
          					}
          				}
          				
          				// Ordinary destinations, and join cases that did not return above, end
          				// here with the current nextActivity's name.
          				return nextActivity.getName();
          			  }
          		  }
        	  } else {
        		  for(TransitionImpl transition : list) {
        			  // Named route: String.equals makes the match exact and case-sensitive, and
        			  // only the first transition with that name is used.
        			  if(transitionName.equals(transition.getName())) {
        				  nextActivity = transition.getDestination();
        				  if("end".equals(nextActivity.getType())) {
        					if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
          						ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
          						return handleSubprocess(repositorySession, parentExecution, null);
          					}
        					return nextActivity.getName();
      					} else if("sub-process".equals(nextActivity.getType())) {
      						SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
      						String subprocessKey = subprocessActivity.getSubProcessKey();
      						ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
      						return getNameFromSubprocess(subprocessDefinition);
      					} else if("decision".equals(nextActivity.getType())) {
      						return getNameFromDecision(repositorySession, execution, nextActivity);
      					} else if("signtaskjoin".equals(nextActivity.getType())) {
      						List<TransitionImpl> transitionList = (List<TransitionImpl>) nextActivity.getOutgoingTransitions();
      						TransitionImpl nextTransition = null;
      					
      						for(TransitionImpl t : transitionList) {
      							// Past a join, the named route also requires the join's outgoing
      							// transition to carry the same name, so "approve" only crosses a
      							// join through a transition also named "approve".
      							if(transitionName.equals(t.getName()) && !"signtaskjoin".equals(t.getDestination().getType())) {
      								nextTransition = t;
      								break;
      							}
      						}
      					
      						if(nextTransition != null) {
      							nextActivity = nextTransition.getDestination();
      							if("end".equals(nextActivity.getType())) {
      								if(StringUtil.isNotEmpty(task.getParentExecutionId())) {
      									ExecutionImpl parentExecution = dbSession.findExecutionById(task.getParentExecutionId());
      									return handleSubprocess(repositorySession, parentExecution, null);
      								}
      								return nextActivity.getName();
      							} else if("sub-process".equals(nextActivity.getType())) {
      								SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
      								String subprocessKey = subprocessActivity.getSubProcessKey();
      								ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
      								return getNameFromSubprocess(subprocessDefinition);
      							} else if("decision".equals(nextActivity.getType())) {
      								return getNameFromDecision(repositorySession, execution, nextActivity);
      							}
      						}
      					}
        				
        				return nextActivity.getName();
        			  }
        		  }
        	  }
          }
      }
      return null;	
    }
	
	/**
	 * Finds the next name from a parent execution once a child path has reached an end. Each call
	 * in this class passes a null nextActivity, so it reads the parent's current activity, takes
	 * its first "forward" transition, and handles the destination by type as execute does. An end
	 * there climbs one more level through getParent, and "END" is returned at the top. The result
	 * is null when the parent has no activity or no forward transition.
	 */
	private String handleSubprocess(RepositorySession repositorySession, ExecutionImpl parentExecution, ActivityImpl nextActivity) {
		if(nextActivity != null && "decision".equals(nextActivity.getType())) {
  			return getNameFromDecision(repositorySession, parentExecution, nextActivity);
		}
		if(nextActivity == null || "end".equals(nextActivity.getType())) {
			ActivityImpl activity = parentExecution.getActivity();
			if(activity == null) {
				// With a null nextActivity this gives null.
				return nextActivity == null ? null : nextActivity.getDescription();
			}
	          List<TransitionImpl> list = (List<TransitionImpl>) activity.getOutgoingTransitions();
	          for(TransitionImpl transition : list) {
	        	  if("forward".equals(transition.getType())) {
	        		nextActivity = transition.getDestination();
	        		if("end".equals(nextActivity.getType())) {
	        			// Each recursion moves up one parent, so the climb stops at the first
	        			// execution without a parent.
	        			if(parentExecution.getParent() != null) {
	        				return handleSubprocess(repositorySession, parentExecution.getParent(), null);
	        			}
	        			return "END";
	      			} else if("sub-process".equals(nextActivity.getType())) {
	      				SubProcessActivity subprocessActivity = (SubProcessActivity) nextActivity.getActivityBehaviour();
	      				String subprocessKey = subprocessActivity.getSubProcessKey();
	      				ProcessDefinitionImpl subprocessDefinition = repositorySession.findProcessDefinitionByKey(subprocessKey);
	      				return getNameFromSubprocess(subprocessDefinition);
	      			} else if("decision".equals(nextActivity.getType())) {
	      				// Here the decision's conditions are evaluated starting from the parent
	      				// execution, not the task's own.
	      				return getNameFromDecision(repositorySession, parentExecution, nextActivity);
	      			}
	        		return nextActivity.getName();
	        	  }
	          }
	          return null;
		}

		return nextActivity.getName();
	}
	
	/**
	 * Name of the activity a sub-process starts with: the destination of the first outgoing
	 * transition of its initial activity, whatever type that activity has.
	 */
	private String getNameFromSubprocess(ProcessDefinitionImpl subprocessDefinition) {
		ActivityImpl startActivity = subprocessDefinition.getInitial();
		List<? extends Transition> transitions = startActivity.getOutgoingTransitions();
		// An initial activity with a null or empty list of outgoing transitions yields null.
		if(transitions != null && transitions.size() > 0) {
			Transition transition = transitions.get(0);
			ActivityImpl targetActivity  = (ActivityImpl) transition.getDestination();
			return targetActivity.getName();
		}
		
		return null;
	}
	
	/**
	 * Follows the route a decision would take: findTransitionByRoute picks a transition name, the
	 * decision's outgoing transition with that name is looked up, and its destination's name is
	 * returned. For example, a condition whose result is "toReview", on a transition leading to
	 * "Review", returns "Review". A destination of type "end" returns "END" at top level, or
	 * continues from the parent via handleSubprocess.
	 */
	private String getNameFromDecision(RepositorySession repositorySession, ExecutionImpl execution, ActivityImpl nextActivity) {
        DecisionRouteActivity decisionRouteActivity = (DecisionRouteActivity)nextActivity.getActivityBehaviour();
        String transitionName = findTransitionByRoute(execution, decisionRouteActivity);
        // A missing route, or no condition that holds, raises this error; a chosen name with no
        // matching transition raises the distinct error at the end.
        if (transitionName == null) {
            throw new WorkflowException("com.fenrivan.workflow.decision.transition.isempty");
        }
        TransitionImpl transition = nextActivity.getOutgoingTransition(transitionName);
        if (transition != null) {
            ActivityImpl destination = transition.getDestination();
 			if ("end".equals(destination.getType())) {
 				if(execution.getParent() == null) {
 					return "END";
 				}
 				return handleSubprocess(repositorySession, execution.getParent(), null);
	        }
			return destination.getName();
        }
        throw new WorkflowException("com.fenrivan.workflow.decision.transition.notfound");
	}
	
	/**
	 * Follows getSuperProcessExecution links recursively until an execution has none; the
	 * recursion depth equals the depth of sub-process nesting.
	 */
	private ExecutionImpl getRootExecution(ExecutionImpl execution) {
		ExecutionImpl superExecution = execution.getSuperProcessExecution();
		if(superExecution == null) {
			return execution;
		}
		
		return getRootExecution(superExecution);
	}
	
    /**
     * Returns the result of the first condition, in list order, that evaluates true against the
     * root execution, so list order settles overlaps; returns null when the decision has no route
     * or no condition holds.
     */
    private String findTransitionByRoute(ExecutionImpl execution, DecisionRouteActivity decisionRouteActivity) {
    	String transitionName = null;
    	DecisionRoute decisionRoute = decisionRouteActivity.getDecisionRoute();
    	if(decisionRoute == null) {
    		return null;
    	}
    	
    	List<Condition> conditions = decisionRoute.getConditions();
    	ExecutionImpl rootExecution = getRootExecution(execution);
    	Condition condition = null;
    	for(Iterator<Condition> it = conditions.iterator(); it.hasNext(); ) {
    		condition = it.next();
    		// A null condition is passed over, so a later condition decides.
    		if(condition != null && condition.evaluate(rootExecution)) {
    			// A matching condition must be a ComplexCondition, whose result names the
    			// transition; any other Condition type fails here with ClassCastException.
    			transitionName = ((ComplexCondition)condition).getResult();
    			break;
    		}
    	}
    	
    	return transitionName;
    }
}
