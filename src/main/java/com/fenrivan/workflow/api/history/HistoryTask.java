package com.fenrivan.workflow.api.history;

import java.util.Date;
import java.util.Map;

/**
 * 
 *         已完成任务实例接口
 */
public interface HistoryTask {
	/** 完成状态 */
	String STATE_COMPLETED = "completed";
	/** 终止状态 */
	String STATE_OBSOLETE = "obsolete";
	// 拒绝
	String STATE_REFUSE = "refused";
	// 回滚
	String STATE_ROLLBACK = "rollbacked";
	// 打回
	String STATE_SENDBACK = "sendbacked";
	// 撤回
	String STATE_RECALL = "recalled";

	/**
	 * 获得任务的ID
	 */
	String getId();

	/**
	 * Gets the task's description, which is kept separately from the title returned by getTitle.
	 */
	String getDescription();

	/**
	 * 获得任务的标题
	 */
	String getTitle();

	/**
	 * 获得执行者ID
	 */
	String getExecutionId();

	/**
	 * 获得任务的创建时间
	 */
	Date getCreateTime();

	/**
	 * 获得任务的结束时间
	 */
	Date getEndTime();

	/**
	 * 获得任务的持续时间
	 */
	long getDuration();

	/**
	 * 获得任务的状态
	 */
	String getState();

	/**
	 * 获得任务的执行人
	 */
	String getAssignee();

	/**
	 * Gets the assignee's name. getAssignee returns the assignee itself, and Assignable sets the
	 * two values through separate setters.
	 */
	String getAssigneeName();

	/**
	 * 获得任务的处理结果
	 */
	String getOutcome();

	/**
	 * 获得任务的活动类型
	 */
	String getActivityType();

	/**
	 * 获得任务的活动名称
	 */
	String getActivityName();

	/**
	 * 获得审批结果
	 */
	String getResult();

	/**
	 * 获得发送的意见内容
	 */
	String getApproveIdea();

	/**
	 * 获得执行者父ID
	 */
	String getParentExecutionId();

	/**
	 * 获得业务参数
	 */
	String getAppValue();

	/**
	 * 获得业务参数脚本
	 */
	String getAppValueScript();

	/**
	 * 获得业务参数
	 */
	Map getAppValueMap();

	/**
	 * 获得上一个任务ID
	 */
	String getLastTaskId();

	/**
	 * 获得表单参数
	 */
	String getForms();

	/**
	 * 获得表单脚本
	 */
	String getFormScript();

	/**
	 * 获得表单参数
	 */
	Map getFormsMap();

	/**
	 * 获得代理人
	 */
	String getProxyUser();

	/**
	 * 获得任务的业务代号
	 */
	String getAppId();

	/**
	 * 获得任务的业务类型
	 */
	String getAppType();
}
