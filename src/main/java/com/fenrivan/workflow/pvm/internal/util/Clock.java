/*
 * Gives the engine's current time as a new Date read from the system clock on each call.
 */
package com.fenrivan.workflow.pvm.internal.util;

import java.util.Date;

/**
 * 引擎取当前时间的地方
 */
public abstract class Clock {

	public static Date getTime() {
		return new Date();
	}
}
