/*
 * Base for history records: fire attaches the execution when one is given and runs process, which
 * writes through the DbSession of the environment on the current thread. The one-argument fire
 * leaves execution as it was, so subclasses that read it need the two-argument form.
 */
package com.fenrivan.workflow.pvm.internal.history;

import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

import java.io.Serializable;

/**
 * 一件要记入历史的事; process 在当前环境中写历史表
 */
public abstract class HistoryEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	protected ExecutionImpl execution;

	public static void fire(HistoryEvent historyEvent, ExecutionImpl execution) {
		historyEvent.execution = execution;
		historyEvent.process();
	}

	public static void fire(HistoryEvent historyEvent) {
		historyEvent.process();
	}

	protected DbSession getDbSession() {
		return EnvironmentImpl.getFromCurrent(DbSession.class);
	}

	public abstract void process();
}
