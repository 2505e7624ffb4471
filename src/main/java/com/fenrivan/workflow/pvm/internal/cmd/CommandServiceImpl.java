/*
 * Runs a command inside an environment and turns its outcome into a commit or a rollback. If an
 * environment is already current, the command joins it and nothing is committed here, so nested
 * commands share the outer transaction. Otherwise a new environment is opened on the engine,
 * committed on success, rolled back on any exception, and closed in every case. Checked exceptions
 * leave as WorkflowException; runtime exceptions pass through unchanged.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.processengine.ProcessEngineImpl;

/**
 * 每个命令在自己的环境里执行: 一个Hibernate会话和一个事务; 命令中再执行的命令共用当前环境
 */
public class CommandServiceImpl implements CommandService {

	private ProcessEngineImpl processEngine;

	public CommandServiceImpl(ProcessEngineImpl processEngine) {
		this.processEngine = processEngine;
	}

	public <T> T execute(Command<T> command) {
		// Read before the try block, so a nested call sees the environment the outer call opened.
		EnvironmentImpl current = EnvironmentImpl.getCurrent();
		try {
			if (current != null) {
				// No commit or close here: the outer call that created the environment owns it and
				// decides the outcome.
				return command.execute(current);
			}
			EnvironmentImpl environment = new EnvironmentImpl(processEngine);
			try {
				T result = command.execute(environment);
				// Commit only after the command returns normally; if the commit itself throws, the
				// catch below rolls back.
				environment.commit();
				return result;
			} catch (Exception e) {
				environment.rollback();
				// Rethrown as is so the outer handlers can tell runtime from checked exceptions.
				throw e;
			} finally {
				// Runs after commit or rollback, so the environment is released whether or not the
				// command failed.
				environment.close();
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			// Wraps checked exceptions so callers only see unchecked ones; the original is kept as
			// the cause.
			throw new WorkflowException(e.getMessage(), e);
		}
	}
}
