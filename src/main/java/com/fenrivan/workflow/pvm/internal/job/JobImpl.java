/*
 * A scheduled job that is either a timer or a message, told apart by the type field, which starts
 * as timer. execute signals the linked execution with signalName, or, when there is no signal
 * name, fires eventName on its current activity. With neither name set, or with no execution,
 * nothing is sent. Afterwards a job with a repeat text gets a new due date and is kept, while any
 * other job is deleted through the DbSession of the current environment.
 */
package com.fenrivan.workflow.pvm.internal.job;

import com.fenrivan.workflow.api.job.Message;
import com.fenrivan.workflow.api.job.Timer;
import com.fenrivan.workflow.pvm.internal.cal.Duration;
import com.fenrivan.workflow.pvm.internal.env.EnvironmentImpl;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

import java.util.Date;

/**
 * 一个作业: 到期的定时器 (type "timer") 或待处理的消息 (type "message")
 */
public class JobImpl implements Timer, Message {

	private static final long serialVersionUID = 1L;

	public static final String TYPE_TIMER = "timer";
	public static final String TYPE_MESSAGE = "message";

	private long dbid;
	private String type = TYPE_TIMER;
	private String state;
	private Date dueDate;
	private String lockOwner;
	private Date lockExpirationTime;
	private String exception;
	/**
	 * A new job starts with 3 retries.
	 */
	private int retries = 3;
	private boolean exclusive;
	private ExecutionImpl execution;
	private ExecutionImpl processInstance;
	private String signalName;
	private String eventName;
	private String repeat;

	/**
	 * 执行作业: 定时器以信号名向执行发信号(或触发事件), 重复的定时器排到下一次, 否则删去
	 */
	public void execute() {
		if (execution != null) {
			if (signalName != null) {
				// signalName takes precedence, and eventName is used only when no signal name is
				// set.
				execution.signal(signalName);
			} else if (eventName != null) {
				execution.fire(eventName, execution.getActivity());
			}
		}
		if (repeat != null) {
			// The job is kept and rescheduled rather than deleted, with the new due date computed
			// by Duration from the repeat text.
			dueDate = Duration.calculateDueDate(repeat);
		} else {
			// Deletion needs an environment registered on the current thread.
			EnvironmentImpl.getFromCurrent(DbSession.class).delete(this);
		}
	}

	public String getId() {
		return String.valueOf(dbid);
	}

	public String getType() {
		return type;
	}

	public String getState() {
		return state;
	}

	public String getLockOwner() {
		return lockOwner;
	}

	public Date getDueDate() {
		return dueDate;
	}

	/**
	 * A second spelling of the due date getter that returns the same field.
	 */
	public Date getDuedate() {
		return dueDate;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public int getRetries() {
		return retries;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public ExecutionImpl getExecution() {
		return execution;
	}

	public ExecutionImpl getProcessInstance() {
		return processInstance;
	}

	public Date getLockExpirationTime() {
		return lockExpirationTime;
	}

	public String getSignalName() {
		return signalName;
	}

	public String getEventName() {
		return eventName;
	}

	public String getRepeat() {
		return repeat;
	}
}
