/*
 * Returns the execution the DbSession finds for an execution id fixed at construction.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
* <p>Title: FindExecutionCmd</p>
* <p>Description: 查询流程实例</p>
*
*/
public class FindExecutionCmd extends AbstractCommand<Execution> {

	private static final long serialVersionUID = 1L;

	protected String executionId;
	
	/**
	 * Only null is refused here; an empty or unknown id reaches findExecutionById unchanged.
	 */
	public FindExecutionCmd(String executionId){
		if(executionId == null)
			throw new WorkflowException("executionId is null");
		this.executionId = executionId; 
	}

	/** 
	* <p>Description: 其他类调用execute方法进行查询</p> 
	* @param environment
	* @return 
	* @see com.fenrivan.workflow.api.cmd.Command#execute(com.fenrivan.workflow.api.cmd.Environment) 
	*/ 
	@Override
	public Execution execute(Environment environment) throws Exception {
		// No validation or logging happens at run time, since showParameter is empty.
		DbSession dbSession = environment.get(DbSession.class); 
		return dbSession.findExecutionById(this.executionId);
	}

	@Override
	public void showParameter() {
	}

}
