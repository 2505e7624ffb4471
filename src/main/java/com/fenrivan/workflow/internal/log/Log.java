/*
 * Abstract engine logger; getLog hands every name to one static factory, so all logs go through
 * the same backend.
 */
package com.fenrivan.workflow.internal.log;

/**
 * 引擎日志; 由 LogFactory 创建, 缺省经由 log4j.
 */
public abstract class Log {

	/**
	 * Fixed at class load; no setter is shown, so Log4jLogFactory is always used.
	 */
	private static LogFactory logFactory = new Log4jLogFactory();

	public static Log getLog(String name) {
		return logFactory.getLog(name);
	}

	public abstract boolean isDebugEnabled();

	public abstract void debug(String message);

	public abstract void info(String message);

	public abstract void error(Object message);
}
