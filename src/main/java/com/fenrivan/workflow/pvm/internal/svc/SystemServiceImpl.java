/*
 * Saves, finds and deletes proxy records through commands, and lists them through ProxyQuery. All
 * three listProxy overloads start from createQuery, so each call gets a new query bound to
 * commandService. That query is narrowed by user, then by state, before list runs.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.ProxyQuery;
import com.fenrivan.workflow.api.SystemService;
import com.fenrivan.workflow.pvm.internal.cmd.CreateProxyQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.DeleteProxyCmd;
import com.fenrivan.workflow.pvm.internal.cmd.FindProxyCmd;
import com.fenrivan.workflow.pvm.internal.cmd.SaveProxyCmd;
import com.fenrivan.workflow.pvm.internal.query.ProxyQueryImpl;
import com.fenrivan.workflow.pvm.internal.task.IWFProxy;

import java.util.List;

public class SystemServiceImpl extends AbstractServiceImpl implements SystemService {

	public String saveProxy(IWFProxy po) {
		// Returns whatever string SaveProxyCmd produces for the saved record.
		return commandService.execute(new SaveProxyCmd(po));
	}

	public void deleteProxy(String proxyId) {
		commandService.execute(new DeleteProxyCmd(proxyId));
	}

	public List<IWFProxy> listProxy() {
		// No filter is set, so this lists every proxy the query returns.
		return createQuery().list();
	}

	/** 委托给该用户的委托 */
	public List<IWFProxy> listProxy(String userId) {
		return createQuery().userId(userId).list();
	}

	public List<IWFProxy> listProxy(String userId, String state) {
		// Both filters are chained on one query object, user first and then state, before a single
		// list call.
		return createQuery().userId(userId).state(state).list();
	}

	public IWFProxy findProxy(String proxyId) {
		return commandService.execute(new FindProxyCmd(proxyId));
	}

	public ProxyQuery createQuery() {
		// The service is set here, before any filter or list call. This is why the listProxy
		// overloads go through this method instead of running CreateProxyQueryCmd themselves.
		ProxyQueryImpl query = commandService.execute(new CreateProxyQueryCmd());
		query.setCommandService(commandService);
		return query;
	}
}
