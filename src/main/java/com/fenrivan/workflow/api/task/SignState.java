package com.fenrivan.workflow.api.task;

/**
 * 
 *         会签状态
 */
public interface SignState {
	/** 已会签状态 */
	String STATE_SIGNED = "signed";
	/** 未会签状态 */
	String STATE_UNSIGNED = "unsigned";
	/** 禁用所有会签状态*/
	String STATE_DISABLED = "disabled";
}
