package com.fenrivan.workflow.api.model;

/**
 * 
 *         转移接口
 */
public interface Transition {
	/** 前进 */
	String TYPE_FORWARD = "forward";
	/** 回滚 */
	String TYPE_ROLLBACK = "rollback";
	/** 召回 */
	String TYPE_RECALL = "recall";

	/**
	 * 获得转移的名称
	 */
	String getName();

	/**
	 * 获得转移的描述
	 */
	String getDescription();

	/**
	 * 获得转移的意见
	 */
	String getIdea();

	/**
	 * 获得转移的类型
	 */
	String getType();

	/**
	 * 获得转移来源
	 */
	Activity getSource();

	/**
	 * 获得转移目的地
	 */
	Activity getDestination();
}
