package com.fenrivan.workflow.api.task;

/**
 * 
 *         候选接口
 */
public class Candidate {
	/** 自己 */
	public static final String SELF = "self";
	/** 上1级 */
	public static final String UP_ONE = "up_1";
	/** 上2级 */
	public static final String UP_TWO = "up_2";
	/** 所有 */
	public static final String ALL = "all";
}
