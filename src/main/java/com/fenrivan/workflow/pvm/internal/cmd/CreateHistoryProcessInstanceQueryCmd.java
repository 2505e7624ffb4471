/*
 * Returns a new history process-instance query created by the DbSession taken from the
 * environment. It holds no fields, so each run just delegates the creation to the session.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.query.HistoryProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

public class CreateHistoryProcessInstanceQueryCmd implements Command<HistoryProcessInstanceQueryImpl> {

	private static final long serialVersionUID = 1L;

	public HistoryProcessInstanceQueryImpl execute(Environment environment) throws Exception {
		return environment.get(DbSession.class).createHistoryProcessInstanceQuery();
	}

}
