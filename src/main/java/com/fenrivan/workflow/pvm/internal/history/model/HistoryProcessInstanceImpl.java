/*
 * History of one process instance. The constructor copies identifying fields from the instance and
 * stamps the start time. end records the final state, last activity and transition trail together
 * with the end time and duration. The state starts as active and can also be changed through
 * setState without ending the record. Duration stays null until end is called.
 */
package com.fenrivan.workflow.pvm.internal.history.model;

import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;
import com.fenrivan.workflow.pvm.internal.util.Clock;

import java.io.Serializable;
import java.util.Date;

/**
 * 流程实例的历史记录, 在实例结束并删去后仍然保留
 */
public class HistoryProcessInstanceImpl implements HistoryProcessInstance, Serializable {

	private static final long serialVersionUID = 1L;

	private long dbid;
	private String processInstanceId;
	private String processDefinitionId;
	private String processDefinitionKey;
	private String key;
	private String state = STATE_ACTIVE;
	private Date startTime;
	private Date endTime;
	private Long duration;
	private String endActivityName;
	private String transitions;
	private String appId;
	private String createdUser;

	public HistoryProcessInstanceImpl() {
	}

	public HistoryProcessInstanceImpl(ExecutionImpl processInstance) {
		this.processInstanceId = processInstance.getId();
		this.processDefinitionId = processInstance.getProcessDefinitionId();
		this.processDefinitionKey = processInstance.getProcessDefinitionKey();
		this.key = processInstance.getKey();
		this.appId = processInstance.getAppId();
		this.createdUser = processInstance.getCreatedUser();
		// The start is the clock time when this record is built, not a time read from the
		// instance.
		this.startTime = Clock.getTime();
	}

	public void end(String state, String endActivityName, String transitions) {
		this.state = state;
		this.endActivityName = endActivityName;
		this.transitions = transitions;
		this.endTime = Clock.getTime();
		// Milliseconds from start to end; for example, a start at 1000 ms and an end at 4500 ms
		// store 3500.
		this.duration = endTime.getTime() - startTime.getTime();
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public String getProcessDefinitionKey() {
		return processDefinitionKey;
	}

	public String getKey() {
		return key;
	}

	public String getState() {
		return state;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Long getDuration() {
		return duration;
	}

	public String getEndActivityName() {
		return endActivityName;
	}

	public String getTransitions() {
		return transitions;
	}

	public String getAppId() {
		return appId;
	}

	public String getCreatedUser() {
		return createdUser;
	}
}
