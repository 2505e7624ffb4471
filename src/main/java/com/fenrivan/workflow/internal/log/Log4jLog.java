/*
 * Adapts Log to one log4j Logger, passing each call straight through.
 */
package com.fenrivan.workflow.internal.log;

import org.apache.log4j.Logger;

/**
 * Log backed by one log4j logger.
 */
public class Log4jLog extends Log {

	private Logger logger;

	public Log4jLog(Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(String message) {
		logger.debug(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void error(Object message) {
		if (message instanceof Throwable) {
			// For a Throwable the message becomes the log text and the throwable is passed too, so
			// log4j prints its stack trace.
			logger.error(((Throwable) message).getMessage(), (Throwable) message);
		} else {
			logger.error(message);
		}
	}
}
