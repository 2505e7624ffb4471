/*
 * Runs or deletes one job by dbid. When deleting, a missing job returns false and a found one is
 * deleted and returns true. When running, a missing job raises WorkflowException and a found one
 * is executed and returns true.
 */
package com.fenrivan.workflow.pvm.internal.cmd;

import com.fenrivan.workflow.api.WorkflowException;
import com.fenrivan.workflow.api.cmd.Command;
import com.fenrivan.workflow.api.cmd.Environment;
import com.fenrivan.workflow.pvm.internal.job.JobImpl;
import com.fenrivan.workflow.pvm.internal.session.DbSession;

/**
 * 执行或删除一个作业; 删除时返回作业是否存在
 */
public class JobCmd implements Command<Boolean> {

	private static final long serialVersionUID = 1L;

	private long jobDbid;
	private boolean delete;

	public JobCmd(long jobDbid, boolean delete) {
		this.jobDbid = jobDbid;
		this.delete = delete;
	}

	public Boolean execute(Environment environment) throws Exception {
		DbSession dbSession = environment.get(DbSession.class);
		JobImpl job = dbSession.get(JobImpl.class, jobDbid);
		if (job == null) {
			// Deleting an absent job is not an error, so callers can delete without checking
			// first.
			if (delete) {
				return false;
			}
			throw new WorkflowException("job " + jobDbid + " does not exist");
		}
		if (delete) {
			dbSession.delete(job);
		} else {
			// Exceptions from the job reach the command service, which rolls back the transaction.
			job.execute();
		}
		return true;
	}
}
