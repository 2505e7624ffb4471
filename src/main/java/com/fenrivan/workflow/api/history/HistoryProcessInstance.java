/*
 * Read-only history of a process instance, with string constants naming its states.
 */
package com.fenrivan.workflow.api.history;

import java.util.Date;

public interface HistoryProcessInstance {

	/**
	 * STATE_CANCELED's value is cancel, while each other constant's value is its own name in lower
	 * case.
	 */
	String STATE_ENDED = "ended";
	String STATE_ACTIVE = "active";
	String STATE_CANCELED = "cancel";
	String STATE_REFUSED = "refused";
	String STATE_SUSPENDED = "suspended";
	String STATE_SENDBACKED = "sendbacked";
	String STATE_ROLLBACKED = "rollbacked";
	String STATE_RECALLED = "recalled";
	
	String getProcessInstanceId();
	
	String getProcessDefinitionId();
	
	String getProcessDefinitionKey();
	
	String getKey();
	
	String getState();
	
	Date getStartTime();
	
	Date getEndTime();
	
	Long getDuration();
	
	String getEndActivityName();
	
	String getTransitions();
	
	String getAppId();
}
