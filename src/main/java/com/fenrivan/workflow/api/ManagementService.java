package com.fenrivan.workflow.api;

/**
 * provides operations for working with jobs. Some key concepts:
 * <ul>
 * <li>query resources</li>
 * <li>delete resources</li> 
 * </ul>  
 * <br>
 * 
 */
public interface ManagementService {
	/**manually execute a job*/
	void executeJob(String jobId);
	/**
	 * Job ids are strings for executeJob but a long here, so callers must convert between the two.
	 */
	JobQuery createJobQuery();
	boolean deleteJob(long jobId);
}
