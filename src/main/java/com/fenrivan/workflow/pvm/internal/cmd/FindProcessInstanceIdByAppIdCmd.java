/*
 * Looks up the history record of a process instance by its business-system id and returns that
 * instance's id. It returns null when no record matches. The constructor rejects a null id, and
 * execute logs the parameter at debug level before querying the DbSession taken from the
 * environment.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.internal.log.Log;
import com.fenrivan.workflow.pvm.internal.history.model.HistoryProcessInstanceImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
 * 根据业务系统ID获取流程ID，只会返回一条记录
 */
public class FindProcessInstanceIdByAppIdCmd extends AbstractCommand<String> {

	private static final long serialVersionUID = 1L;
	private static final Log log = Log.getLog(FindProcessInstanceIdByAppIdCmd.class.getName());

	protected String appId;

	public FindProcessInstanceIdByAppIdCmd(String appId) {
		if (appId == null) {
			throw new WorkflowException("appId is null");
		}
		this.appId = appId;
	}

	public String execute(Environment environment) throws Exception {
		showParameter();
		DbSession dbSession = environment.get(DbSession.class);
		HistoryProcessInstanceImpl historyProcessInstance = dbSession.findHistoryProcessInstanceByAppId(appId);
		// A missing history record yields null rather than an exception, so callers must check the
		// result before using it.
		if(historyProcessInstance == null){
			return null;
		}
		
		return historyProcessInstance.getProcessInstanceId();
	}

	@Override
	public void showParameter() {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder().append("FindProcessInstanceIdByAppIdCmd : {AppId=").append(appId).append("}").toString());
		}
	}
}
