/*
 * Returns whatever execution the DbSession finds for an application id. The id is fixed at
 * construction, and execute does a single lookup with no further checks.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.Execution;
import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
* <p>Title: FindExecutionByAppIdCmd</p>
* <p>Description: 查询流程实例</p>
*
*/
public class FindExecutionByAppIdCmd extends AbstractCommand<Execution> {

	private static final long serialVersionUID = 1L;
	
	private static final Log log = Log.getLog(FindExecutionByAppIdCmd.class.getName());

	protected String appId;
	
	/**
	 * Only null is refused; an empty string is accepted and passed to the lookup unchanged.
	 */
	public FindExecutionByAppIdCmd(String appId){
		if(appId == null)
			throw new WorkflowException("appId is null");
		this.appId = appId; 
	}

	/** 
	* <p>Description: 其他类调用execute方法进行查询</p> 
	* @param environment
	* @return 
	* @see com.fenrivan.workflow.api.cmd.Command#execute(com.fenrivan.workflow.api.cmd.Environment) 
	*/ 
	@Override
	public Execution execute(Environment environment) throws Exception {
		// execute does not call showParameter, so the debug line appears only if the caller
		// invokes it.
		DbSession dbSession = environment.get(DbSession.class); 
		return dbSession.findExecutionByAppId(this.appId);
	}

	@Override
	public void showParameter() {
		// The message is built only when debug logging is enabled, so it costs nothing otherwise.
		if(log.isDebugEnabled()) {
			log.debug(new StringBuilder("FindExecutionByAppIdCmd : {AppId=").append(this.appId).append("}").toString());
		}
	}

}
