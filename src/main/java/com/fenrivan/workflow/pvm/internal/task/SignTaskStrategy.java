/*
 * Enumerates five sign strategies, each carrying a string equal to its constant name in lower
 * case.
 */
package com.fenrivan.workflow.pvm.internal.task;

public enum SignTaskStrategy {
	/**
	 * 全票通过
	 */
	ALL("all"),
	/**
	 * 一票通过
	 */
	ONE_PASS("one_pass"),
	/**
	 * 一票不通过
	 */
	ONE_REFUSE("one_refuse"),
	/**
	 * 按票数
	 */
	PASS_NUMBER("pass_number"),
	/**
	 * 按比率
	 */
	PASS_RATIO("pass_ratio");

	/**
	 * Differs from name() only in case; for example, PASS_RATIO holds pass_ratio.
	 */
	private String value;

	private SignTaskStrategy(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
