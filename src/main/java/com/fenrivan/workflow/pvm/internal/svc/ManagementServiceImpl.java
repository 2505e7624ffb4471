/*
 * Runs job commands and builds job queries through the inherited commandService. Executing and
 * deleting a job both use JobCmd, told apart only by its boolean flag.
 */
package com.fenrivan.workflow.pvm.internal.svc;

import com.fenrivan.workflow.api.JobQuery;
import com.fenrivan.workflow.api.ManagementService;
import com.fenrivan.workflow.pvm.internal.cmd.CreateJobQueryCmd;
import com.fenrivan.workflow.pvm.internal.cmd.JobCmd;
import com.fenrivan.workflow.pvm.internal.query.JobQueryImpl;

public class ManagementServiceImpl extends AbstractServiceImpl implements ManagementService {

	public void executeJob(String jobId) {
		// The string id is parsed to long first, so a non-numeric id throws NumberFormatException
		// before any command runs. Passing false selects execution rather than deletion.
		commandService.execute(new JobCmd(Long.parseLong(jobId), false));
	}

	public JobQuery createJobQuery() {
		JobQueryImpl query = commandService.execute(new CreateJobQueryCmd());
		// The command creates the query, and the service is set on it before it is returned.
		query.setCommandService(commandService);
		return query;
	}

	public boolean deleteJob(long jobId) {
		return commandService.execute(new JobCmd(jobId, true));
	}
}
