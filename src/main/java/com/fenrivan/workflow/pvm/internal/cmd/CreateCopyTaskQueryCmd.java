/*
 * Returns a new copy-task query created by the DbSession taken from the execution environment. The
 * command holds no fields, so the same instance can be run again.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.api.history.CopyTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
* @ClassName: CreateCopyTaskQueryCmd
* @Description: 创建抄送任务查询
*
*/
public class CreateCopyTaskQueryCmd implements Command<CopyTaskQueryImpl> {

	private static final long serialVersionUID = 1L;

	@Override
	public CopyTaskQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createCopyTaskQuery();
	}

}
