package com.fenrivan.workflow.api.task;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 *         任务接口
 */
public interface Task extends Serializable {
	/** 打开状态 */
	String STATE_OPEN = "open";
	/** 完成状态 */
	String STATE_COMPLETED = "completed";
	/** 暂停状态 */
	String STATE_SUSPENDED = "suspended";

	/**
	 * 得到任务实例ID
	 */
	String getId();

	/**
	 * 得到该任务实例的任务名
	 */
	String getName();

	/** 设置任务名 */
	void setName(String name);

	/**
	 * 得到该任务实例的描述
	 */
	String getDescription();

	/**
	 * 得到该任务实例的标题
	 */
	String getTitle();

	/** 设置任务描述 */
	void setDescription(String description);

	/**
	 * 得到分派的执行人
	 */
	String getAssignee();

	/**
	 * 代理人
	 */
	String getProxyUser();

	/**
	 * 设置分配的人
	 */
	void setAssignee(String assignee);

	/**
	 * 得到该任务的创建时间
	 */
	Date getCreateTime();

	/**
	 * 得到该任务的执行期限
	 */
	Date getDuedate();

	/** 设置任务的执行期限 */
	void setDuedate(Date duedate);

	/**
	 * 任务的优先级
	 */
	int getPriority();

	/**
	 * 设置任务优先级
	 */
	void setPriority(int priority);

	/** 任务进度 */
	Integer getProgress();

	/** 设置任务进度 */
	void setProgress(Integer progress);

	/**
	 * 任务的执行者ID
	 */
	String getExecutionId();

	/**
	 * 父的任务执行者ID
	 */
	String getParentExecutionId();

	/**
	 * 任务的活动名称
	 */
	String getActivityName();

	/**
	 * 获得任务的活动类型
	 */
	String getActivityType();

	/**
	 * 获得表单参数
	 */
	String getForms();

	/**
	 * 获得表单脚本
	 */
	String getFormScript();

	/**
	 * 任务的业务代号
	 */
	String getAppId();

	/**
	 * Gets the task's business type, which goes with the business code from getAppId.
	 */
	String getAppType();

	/**
	 * 业务参数JSON格式
	 */
	String getAppValue();

	/**
	 * 业务参数脚本
	 */
	String getAppValueScript();

	/** 审批链接 */
	String getApproveUrl();

	/**
	 * Gets the task's view-history value as a String, alongside the approval link from
	 * getApproveUrl.
	 */
	String getViewHistory();

	/**
	 * 获得任务会签状态
	 */
	String getSignState();

	/**
	 * 获得任务的流程定义标识
	 */
	String getProcessDefinitionId();

	/** 是否分拣发送下一个节点:1为是:0为否 */
	int getIsAssignNext();

	/** 是否分拣发送下一个节点 */
	boolean isAssignNext();

	/** 是否可回退 */
	String getCouldRollback();

	/** 获得上一办理人 */
	String getLastOperator();

	/** 获得上一任务 标识 */
	String getLastTaskId();

	/** 获得上一任务办理结果 */
	String getLastResult();

}
