/*
 * Extends the task definition with countersign settings: a strategy type, an Expression for the
 * strategy value, whether every task must finish before moving on, and what to do when the result
 * is not a pass. Apart from plain properties, its only behaviour is a fixed answer from
 * getSkipWhileSame.
 */
package com.fenrivan.workflow.pvm.internal.task;

import com.fenrivan.workflow.pvm.internal.el.Expression;

public class SignTaskDefinitionImpl extends TaskDefinitionImpl {

	private static final long serialVersionUID = 1L;
	/**
	 * 签收策略类型(all,one,number,ratio)
	 */
	protected String strategyType;
	/**
	 * 签收策略值
	 * 
	 */
	protected Expression strategyValue;
	/**
	 * 是否需要所有任务完成才执行下一步（true直至所有任务完成才执行下一步，
	 * false当签收策略完成时即可执行下一步）
	 */
	protected boolean needAllComplete;
	
	/**
	 *  结果为不通过
	 */
	protected String notPassStrategy;
	/**
	 * 回退议题
	 */
	protected String notPassRollback;


	public String getStrategyType() {
		return strategyType;
	}

	public void setStrategyType(String strategyType) {
		this.strategyType = strategyType;
	}

	public Expression getStrategyValue() {
		return strategyValue;
	}

	public void setStrategyValue(Expression strategyValue) {
		this.strategyValue = strategyValue;
	}

	public boolean isNeedAllComplete() {
		return needAllComplete;
	}

	public void setNeedAllComplete(boolean needAllComplete) {
		this.needAllComplete = needAllComplete;
	}

	public void setNotPassStrategy(String notPassStrategy) {
		this.notPassStrategy = notPassStrategy;
	}

	public String getNotPassStrategy() {
		return notPassStrategy;
	}

	public void setNotPassRollback(String notPassRollback) {
		this.notPassRollback = notPassRollback;
	}

	public String getNotPassRollback() {
		return notPassRollback;
	}	
	
	/**
	 * Always returns N, so a value set through the inherited setSkipWhileSame never reaches
	 * callers of a sign task definition.
	 */
	@Override
	public String getSkipWhileSame(){
		return "N";
	}

}
