/*
 * Declares a chainable job query: filters and ordering return the query itself, and list,
 * uniqueResult or count end the chain.
 */
package com.fenrivan.workflow.api;

import com.fenrivan.workflow.api.job.Job;

import java.util.List;

public interface JobQuery {
	public static final String PROPERTY_DUEDATE = "dueDate";
	public static final String PROPERTY_STATE = "state";

	JobQuery messages();

	JobQuery timers();

	JobQuery processInstanceId(String processInstanceId);

	JobQuery exception(boolean exception);

	JobQuery orderAsc(String property);

	JobQuery orderDesc(String property);

	/**
	 * Takes a starting row offset and a maximum row count.
	 */
	JobQuery page(int firstResult, int maxResults);

	List<Job> list();

	Job uniqueResult();

	long count();
}
