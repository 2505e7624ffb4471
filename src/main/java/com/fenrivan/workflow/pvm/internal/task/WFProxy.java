package com.fenrivan.workflow.pvm.internal.task;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 一项委托: user 在起止时间内把所列流程的任务委托给 proxyUser 办理
 */
public class WFProxy implements IWFProxy {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric key. getId returns it as text, so a record that was never saved reports "0".
	 */
	private long dbid;
	private String user;
	private String userName;
	private String proxyUser;
	private String proxyUserName;
	private Date startTime;
	private Date endTime;
	private String state = STATE_ENABLED;
	/**
	 * This class does not decide whether two entries for the same key count as one. That depends
	 * on equals and hashCode in WFProxyProcess.
	 */
	private Set<WFProxyProcess> processes = new HashSet<WFProxyProcess>();

	/** 委托一个流程key的任务 */
	public void addProcess(String processKey) {
		WFProxyProcess process = new WFProxyProcess();
		process.setProcessKey(processKey);
		// Sets the back-reference so the entry points at the delegation that owns it.
		process.setWfProxy(this);
		processes.add(process);
	}

	public String getId() {
		return String.valueOf(dbid);
	}

	public long getDbid() {
		return dbid;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}

	public String getProxyUserName() {
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName) {
		this.proxyUserName = proxyUserName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the live set, not a copy, so adding or removing through it changes this record
	 * directly.
	 */
	public Set<WFProxyProcess> getProcesses() {
		return processes;
	}
}
