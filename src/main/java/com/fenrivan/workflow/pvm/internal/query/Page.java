/*
 * Holds the paging window that AbstractQuery.applyPage hands to Hibernate as the first result and
 * the maximum result count. For example, Page(20, 10) asks for rows 20 to 29.
 */
package com.fenrivan.workflow.pvm.internal.query;

import java.io.Serializable;

/**
 * 查询结果的一页: 从第 firstResult 行起最多 maxResults 行
 */
public class Page implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so applyPage reads these fields directly. No range check is made, so
	 * negative values go to Hibernate as they are.
	 */
	int firstResult;
	int maxResults;

	public Page(int firstResult, int maxResults) {
		this.firstResult = firstResult;
		this.maxResults = maxResults;
	}

	public int getFirstResult() {
		return firstResult;
	}

	public int getMaxResults() {
		return maxResults;
	}
}
