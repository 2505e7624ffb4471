/*
 * Serializable read-only view of a delegation record linking a user to a proxy user over a start
 * and end time, with a state string.
 */
package com.fenrivan.workflow.pvm.internal.task;

import java.io.Serializable;
import java.util.Date;

public interface IWFProxy extends Serializable{
	/**
	 * String values for the state; the PROPERTY_ constants spell the bean property names behind
	 * getState, getStartTime and getEndTime.
	 */
	public static final String STATE_ENABLED = "enabled";
	public static final String STATED_DISABLED = "disabled";
	
	public static final String PROPERTY_STATE = "state";
	public static final String PROPERTY_STARTTIME = "startTime";
	public static final String PROPERTY_ENDTIME = "endTime";
	
	public String getId();

	public String getUser();

	public String getProxyUser();

	public Date getStartTime();

	public Date getEndTime();

	public String getState();
}
