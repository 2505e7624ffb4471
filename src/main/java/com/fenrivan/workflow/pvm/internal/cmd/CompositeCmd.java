/*
 * Groups commands into one command, so that run through a command service they share one
 * environment and one transaction. Each command runs in the order it was added; the value returned
 * is the last command's result.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * 在同一个事务中依次执行多个命令, 返回最后一个命令的结果
 */
public class CompositeCmd implements Command<Object> {

	private static final long serialVersionUID = 1L;

	/**
	 * Order of addition is order of execution; the same command may be added twice and will run
	 * twice.
	 */
	private List<Command<?>> commands = new ArrayList<Command<?>>();

	public void addCommand(Command<?> command) {
		commands.add(command);
	}

	public Object execute(Environment environment) throws Exception {
		// Stays null when no command was added.
		Object result = null;
		for (Command<?> command : commands) {
			// Earlier results are overwritten; an exception stops the loop and leaves the later
			// commands unrun.
			result = command.execute(environment);
		}
		return result;
	}
}
