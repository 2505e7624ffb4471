/*
 * Read-only history of one activity: its name, start, end, duration, execution id and transition
 * names.
 */
package com.fenrivan.workflow.api.history;

import java.util.Date;
import java.util.List;

public interface HistoryActivityInstance {

	String getActivityName();
	
	Date getStartTime();
	
	Date getEndTime();
	
	long getDuration();
	
	String getExecutionId();

	List<String> getTransitionNames();
}
