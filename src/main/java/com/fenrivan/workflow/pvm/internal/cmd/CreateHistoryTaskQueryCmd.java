/*
 * Returns a new history task query created by the DbSession taken from the environment. It holds
 * no fields and adds no filtering; callers set criteria on the returned query.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateHistoryTaskQueryCmd implements Command<HistoryTaskQueryImpl> {

	private static final long serialVersionUID = 1L;

	public HistoryTaskQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createHistoryTaskQuery();
	}

}
