package com.fenrivan.workflow.api;

/**
 * 该接口用来描述一个部署的定义
 * <br/>
 */
public interface Deployment {

	/** 流程定义无效这种状态 */
	public static String STATE_DISABLED = "disabled";
	/** 流程定义激活状态 */
	public static String STATE_ACTIVE = "active";
	/** 流程定义挂起状态 */
	public static String STATE_SUSPENDED = "suspended";
	
	/**
	 * 流程定义的ID值
	 * @return id - 返回流程定义的ID值
	 */
	String getId();

	/**
	 * 流程定义的名称
	 * @return name - 返回流程定义的名称
	 */
	String getName();

	/**
	 * 流程定义的时间戳
	 * @return timeStamp - 返回流程定义的时间戳
	 */
	long getTimestamp();

	/**
	 * 流程定义的当前状态
	 * @return status - 返回流程定义的当前状态
	 */
	String getState();
}
