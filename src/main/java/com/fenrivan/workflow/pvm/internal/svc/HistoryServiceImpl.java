/*
 * Builds history queries and reads history variable names, all through the inherited
 * commandService. Each create method executes a command that returns a new query object, and bind
 * then sets that same commandService on it before the caller gets it, so later calls on the query
 * reach the same service. getVariableNames skips the binding step and returns the command's result
 * directly.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.HistoryService;
import com.fenrivan.workflow.api.history.CopyTaskQuery;
import com.fenrivan.workflow.api.history.CopyTaskQueryImpl;
import com.fenrivan.workflow.api.history.HistoryProcessInstanceQuery;
import com.fenrivan.workflow.api.history.HistoryTaskQuery;
import com.fenrivan.workflow.pvm.internal.cmd.CreateCopyTaskQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateHistoryActivityInstanceQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateHistoryDetailQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateHistoryProcessInstanceQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.CreateHistoryTaskQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.GetHistoryVariableNamesCmd;
import com.fenrivan.workflow.pvm.internal.query.AbstractQuery;
import com.fenrivan.workflow.pvm.internal.query.HistoryActivityInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryDetailQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryProcessInstanceQueryImpl;
import com.fenrivan.workflow.pvm.internal.query.HistoryTaskQueryImpl;

import java.util.Set;

public class HistoryServiceImpl extends AbstractServiceImpl implements HistoryService {

	/**
	 * Generic so that each create method keeps the concrete query type its command returned. It
	 * sets commandService on the query and returns the same instance, not a copy.
	 */
	private <T extends AbstractQuery> T bind(T query) {
		query.setCommandService(commandService);
		return query;
	}

	public HistoryProcessInstanceQuery createHistoryProcessInstanceQuery() {
		return bind(commandService.execute(new CreateHistoryProcessInstanceQueryCmd()));
	}

	public HistoryTaskQuery createHistoryTaskQuery() {
		return bind(commandService.execute(new CreateHistoryTaskQueryCmd()));
	}

	public CopyTaskQuery createCopyTaskQuery() {
		return bind(commandService.execute(new CreateCopyTaskQueryCmd()));
	}

	/**
	 * Unlike the three factories above, this one and createHistoryDetailQuery declare the concrete
	 * Impl type as their return type.
	 */
	public HistoryActivityInstanceQueryImpl createHistoryActivityInstanceQuery() {
		return bind(commandService.execute(new CreateHistoryActivityInstanceQueryCmd()));
	}

	public HistoryDetailQueryImpl createHistoryDetailQuery() {
		return bind(commandService.execute(new CreateHistoryDetailQueryCmd()));
	}

	/**
	 * No query object is involved here. The processInstanceId goes into the command unchanged, and
	 * the command's set is returned as is.
	 */
	public Set<String> getVariableNames(String processInstanceId) {
		return commandService.execute(new GetHistoryVariableNamesCmd(processInstanceId));
	}
}
