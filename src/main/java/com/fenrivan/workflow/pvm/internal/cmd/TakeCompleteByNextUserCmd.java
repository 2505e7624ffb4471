/*
 * Completes a workflow task on behalf of an operator and returns the string produced by the task's
 * completion, or the process instance state if the task is already gone from the task table.
 * execute first settles who is acting: it claims an unassigned task for the operator, records the
 * operator as proxy when someone other than the assignee acts, or otherwise brings the assignee
 * name in line with the operator's name. It then copies the result, approval idea and object map
 * onto the task. Finally it completes along the requested transition, or along
 * "no_outcome_specified" when none was given, passing on the next assignee and branch.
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

public class TakeCompleteByNextUserCmd extends AbstractCommand<String> {
	private static final long serialVersionUID = 1L;
  private static final Log log = Log.getLog(TakeCompleteByNextUserCmd.class.getName());
	
	protected String taskId;
	protected String result;
	protected String approveIdea;
	protected String transition;
	protected String nextAssignee;
	protected String nextBranch;
	protected String operator;
	/**
	 * True only when the constructor received a non-empty transition; execute uses it to choose
	 * between the named transition and the default outcome.
	 */
	protected boolean transitionSpecified;
	/**
	 * Set by execute rather than a constructor, so showParameter logs null for it if it runs
	 * before execute.
	 */
	protected String operatorName;
	protected Map<String, Object> objectMap;
	
	public TakeCompleteByNextUserCmd(String taskId, String result, String approveIdea, 
			String transition, String nextAssignee){
		this.taskId = taskId;
		this.result = result;
		this.approveIdea = approveIdea;
		this.nextAssignee = nextAssignee;
	    // A null transition and "" are handled alike: the field stays null and the default outcome
	    // is used.
	    if (transition!=null && transition.length()>0){
	      this.transition = transition;
	      transitionSpecified = true;
	    }
	}
	
	public TakeCompleteByNextUserCmd(String taskId, String result, String approveIdea, 
			String transition, String nextAssignee, String operator){
		this(taskId, result, approveIdea, transition, nextAssignee);
		this.operator = operator;
	}
	
	/**
	 * This constructor and the object-map one below each chain to the six-argument constructor, so
	 * a command built with a branch has a null objectMap, and one built with an object map has a
	 * null nextBranch.
	 */
	public TakeCompleteByNextUserCmd(String taskId, String result, String approveIdea, 
			String transition, String nextAssignee, String operator, String nextBranch){
		this(taskId, result, approveIdea, transition, nextAssignee, operator);
		this.nextBranch = nextBranch;
	}
	
	public TakeCompleteByNextUserCmd(String taskId, String result, String approveIdea, 
			String transition, String nextAssignee, String operator, Map<String, Object> objectMap){
		this(taskId, result, approveIdea, transition, nextAssignee, operator);
		this.objectMap = objectMap;
	}
	
	public String execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		if(StringUtil.isEmpty(taskId))
			throw new WorkflowException("任务编号["+taskId+"]为空!");
		
		// The id must be numeric, because Long.parseLong throws NumberFormatException for any
		// other text.
		TaskImpl task = dbSession.get(TaskImpl.class, Long.parseLong(taskId));
		// A task missing from the task table is taken as already completed. Its execution is
		// looked up in task history, and the process state is returned instead of an error.
		if( task == null ) {
			log.debug("taskId["+taskId+"] could not find in wf_task.");
			//find the taskId from historyTaskInstance
			String executionId = dbSession.getExecutionIdFromHistoryTask(taskId);
			if(StringUtil.isEmpty(executionId))
				throw new WorkflowException("任务编号["+taskId+"]不存在");
			else{
				String processInstanceId = WF.getProcessInstanceId(executionId);
				return dbSession.getProcessInstanceState(processInstanceId);
			}
		}
		//judge the operator
		IdentitySession identitySession = environment.get(IdentitySession.class);
	    // With an empty operator the identity lookup is skipped, so operatorName stays null.
	    User operatorUser = StringUtil.isEmpty(operator) ? null : identitySession.findUserById(operator);
	    operatorName = operatorUser == null ? null : operatorUser.getName();
	    // An unassigned task is claimed here by the operator, unless its sign state already says
	    // "signed".
	    if(StringUtil.isEmpty(task.getAssignee())){
	    	if("signed".equals(task.getSignState()))
	    		throw new WorkflowException("任务["+task.getDescription()+"]已经被签收!");
	    	else{
	    		task.setSignState("signed");	
	    		task.setAssignee(operator, operatorName, false);
	    	}
	    }else{
	    	// When the operator differs from the assignee, the assignee is kept and the operator
	    	// is only stored as proxy user. A null operator never reaches this branch.
	    	if(operator != null && !operator.equals(task.getAssignee())){
	    		task.setProxyUser(operator);
	    		log.info("任务["+task.getDescription()+"]应由用户["+task.getAssigneeName()+"]审批，实际审批人员[" + operatorName + "].");
	    	}else{
	    		// When the same user acts, the stored assignee name is replaced only if one exists
	    		// and differs from the name just looked up.
	    		if(task.getAssigneeName()!=null && !task.getAssigneeName().equals(operatorName))
	    			task.setAssigneeName(operatorName);
	    	}
	    }
	    
	    task.setResult(result);
	    task.setApproveIdea(approveIdea);
	    task.setObjectMap(objectMap);
	    
	    if (transitionSpecified) {
			return task.complete(transition, nextAssignee, nextBranch);
		  }

	    return task.complete("no_outcome_specified", nextAssignee, nextBranch);
	}

	@Override
	public void showParameter() {
		if(log.isDebugEnabled()){
			StringBuilder paraString = new StringBuilder();
			paraString.append("TakeCompleteByNextUserCmd: {");
			paraString.append("TaskId=").append(taskId);
			paraString.append(", Result=").append(result);
			paraString.append(", ApproveIdea=").append(approveIdea);
			paraString.append(", Transition=").append(transition);
			paraString.append(", NextAssignee=").append(nextAssignee);
			paraString.append(", Operator=").append(operator);
			paraString.append(", OperatorName=").append(operatorName);
			paraString.append("}");
			log.debug(paraString.toString());
		}
	}
}
