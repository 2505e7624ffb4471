/*
 * Holds the CommandService through which subclass service methods run their commands; it must be
 * set before any of those methods is called.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.pvm.internal.cmd.CommandService;

/**
 * 服务的基类: 每个服务方法把命令交给命令服务执行
 */
public abstract class AbstractServiceImpl {

	protected CommandService commandService;

	public CommandService getCommandService() {
		return commandService;
	}

	public void setCommandService(CommandService commandService) {
		this.commandService = commandService;
	}
}
