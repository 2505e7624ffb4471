/*
 * Stores the row bounds of one page, computed from the page number and page size of an Ipage.
 */
package com.fenrivan.workflow.query.domain;

import app.util.toolkit.Ipage;

/**
 * 查询条件与结果行的公共部分: 当前页的行号范围 (startNum, endNum]
 */
public abstract class PagedQuery {
	private int startNum;
	private int endNum;

	public void setStartNumAndEndNum(Ipage ipage) {
		// Example: page 3 with size 10 gives startNum 20 and endNum 30. Page numbers start at 1,
		// and page 0 would give a negative start.
		this.startNum = (ipage.getPageNo() - 1) * ipage.getPageSize();
		this.endNum = this.startNum + ipage.getPageSize();
	}

	public int getStartNum() {
		return startNum;
	}

	public int getEndNum() {
		return endNum;
	}
}
