/*
 * Records one stay of an execution in an activity: it is built when the execution enters, and end
 * adds the end time and leaving transition. Duration is derived only when the end time is set, as
 * the distance from the start time. The no-argument constructor leaves every field empty.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import com.fenrivan.workflow.WF;
import com.fenrivan.workflow.api.history.HistoryActivityInstance;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.util.Clock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 执行在一个节点上停留的历史
 */
public class HistoryActivityInstanceImpl implements HistoryActivityInstance, Serializable {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String processInstanceId;
	private String executionId;
	private String activityName;
	private Date startTime;
	private Date endTime;
	private long duration;
	private String transitionName;

	public HistoryActivityInstanceImpl() {
	}

	public HistoryActivityInstanceImpl(ExecutionImpl execution) {
		this.executionId = execution.getId();
		this.processInstanceId = WF.getProcessInstanceId(execution.getId());
		this.activityName = execution.getActivityName();
		// The start time the execution recorded is used when there is one, otherwise the current
		// clock time, so the record can start earlier than its creation.
		this.startTime = execution.getHistoryActivityStart() != null ? execution.getHistoryActivityStart() : Clock.getTime();
	}

	/** 离开节点 */
	public void end(String transitionName) {
		// Calling end again overwrites the end time, duration and transition.
		setEndTime(Clock.getTime());
		this.transitionName = transitionName;
	}

	public long getDbid() {
		return dbid;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getExecutionId() {
		return executionId;
	}

	public String getActivityName() {
		return activityName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
		// Milliseconds from start to end; for example, a start at 1000 ms and an end at 6000 ms
		// give 5000.
		this.duration = endTime.getTime() - startTime.getTime();
	}

	public long getDuration() {
		return duration;
	}

	public void setTransitionName(String transitionName) {
		this.transitionName = transitionName;
	}

	public List<String> getTransitionNames() {
		// A new list on each call with zero or one name, because only one leaving transition is
		// stored.
		List<String> names = new ArrayList<String>();
		if (transitionName != null) {
			names.add(transitionName);
		}
		return names;
	}
}
