package com.fenrivan.workflow.api.model;

/**
 * 
 *         事件接口
 */
public interface Event {
	/** 拾取 */
	String TAKE = "take";
	/** 启动 */
	String START = "start";
	/** 结束 */
	String END = "end";
	/** 分配 */
	String ASSIGN = "assign";
	/** 取消分配 */
	String UNTAKE = "untake";
	/** 提醒 */
	String REMIND = "remind";
	/** 意见 */
	String NOTICE = "notice";
}
