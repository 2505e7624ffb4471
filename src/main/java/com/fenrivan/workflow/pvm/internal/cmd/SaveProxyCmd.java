/*
 * Inserts or updates a proxy entry through Hibernate's saveOrUpdate and returns its id.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.task.IWFProxy;

import org.hibernate.Session;

/**
 * 保存(新增或修改)一项委托, 返回它的编号
 */
public class SaveProxyCmd implements Command<String> {

	private static final long serialVersionUID = 1L;

	private IWFProxy proxy;

	public SaveProxyCmd(IWFProxy proxy) {
		this.proxy = proxy;
	}

	public String execute(Environment environment) throws Exception {
		// saveOrUpdate picks insert or update from the entity's identifier state.
		environment.get(Session.class).saveOrUpdate(proxy);
		return proxy.getId();
	}
}
