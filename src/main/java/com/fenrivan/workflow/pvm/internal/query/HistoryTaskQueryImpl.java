/*
 * Abstract base for historical task queries that holds the application type and value and the
 * candidate group for subclasses to filter on.
 */
package com.fenrivan.workflow.pvm.internal.query;

import com.fenrivan.workflow.api.history.HistoryTaskQuery;

/**
 * 历史任务查询的基类; 缺省的实现是按原生SQL查的 CustomHistoryTaskQueryImpl
 */
public abstract class HistoryTaskQueryImpl extends AbstractQuery implements HistoryTaskQuery {

	private static final long serialVersionUID = 1L;

	protected String appType;
	protected String appValue;
	protected String candidateGroup;

	/** 历史任务编号的排序属性 */
	public abstract String getPropertyId();
}
