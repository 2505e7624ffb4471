/*
 * Queries jobs by type, by process instance and by whether an exception is recorded, combining the
 * filters with AND. messages() and timers() write the same field, so the last one called wins. The
 * exception filter is a literal null test and needs no bound parameter.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.JobQuery;
import com.fenrivan.workflow.api.job.Job;
import com.fenrivan.workflow.pvm.internal.job.JobImpl;
import com.fenrivan.workflow.pvm.internal.util.CollectionUtil;

import java.util.List;

import org.hibernate.Query;

/**
 * 作业的查询
 */
public class JobQueryImpl extends AbstractQuery implements JobQuery {

	private static final long serialVersionUID = 1L;

	protected String type;
	protected String processInstanceId;
	protected Boolean exception;

	public String hql() {
		StringBuilder hql = new StringBuilder(count ? "select count(job) from JobImpl as job" : "select job from JobImpl as job");
		if (type != null) {
			appendWhereClause("job.type = :type", hql);
		}
		if (processInstanceId != null) {
			// The instance filter goes through the job's processInstance association to its id.
			appendWhereClause("job.processInstance.id = :processInstanceId", hql);
		}
		if (exception != null) {
			// true keeps jobs that have an exception recorded; false keeps jobs that have none.
			appendWhereClause(exception ? "job.exception is not null" : "job.exception is null", hql);
		}
		if (!count) {
			appendOrderByClause(hql);
		}
		return hql.toString();
	}

	/**
	 * Only type and processInstanceId are bound, because the exception filter has no placeholder.
	 */
	protected void applyParameters(Query query) {
		if (type != null) {
			query.setString("type", type);
		}
		if (processInstanceId != null) {
			query.setString("processInstanceId", processInstanceId);
		}
	}

	public JobQuery messages() {
		this.type = JobImpl.TYPE_MESSAGE;
		return this;
	}

	public JobQuery timers() {
		this.type = JobImpl.TYPE_TIMER;
		return this;
	}

	public JobQuery processInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
		return this;
	}

	public JobQuery exception(boolean exception) {
		this.exception = exception;
		return this;
	}

	public JobQuery orderAsc(String property) {
		addOrderByClause("job." + property + " asc");
		return this;
	}

	public JobQuery orderDesc(String property) {
		addOrderByClause("job." + property + " desc");
		return this;
	}

	public JobQuery page(int firstResult, int maxResults) {
		this.page = new Page(firstResult, maxResults);
		return this;
	}

	/**
	 * CollectionUtil.checkList is given the expected element type Job.
	 */
	public List<Job> list() {
		return CollectionUtil.checkList(untypedList(), Job.class);
	}

	public Job uniqueResult() {
		return (Job) untypedUniqueResult();
	}

	public long count() {
		count = true;
		// The count form makes Hibernate return a Long.
		return (Long) untypedUniqueResult();
	}
}
