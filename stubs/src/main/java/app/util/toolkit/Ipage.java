/*
 * Stand-in for the host company's framework class app.util.toolkit.Ipage, which cannot be had:
 * one page of a paged query, the page number and size asked for, the totals and the rows.
 */
package app.util.toolkit;

import java.util.List;

public class Ipage {
	private int pageNo = 1;
	private int pageSize = 10;
	private int totalCount;
	private int totalPage;
	@SuppressWarnings("rawtypes")
	private List result;

	public Ipage() {
	}

	public Ipage(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	/**
	 * 按总行数算出总页数, 页号落在 1 到总页数之间
	 */
	public void initPageCounts(int totalCount) {
		this.totalCount = totalCount;
		this.totalPage = (totalCount + pageSize - 1) / pageSize;
		if (pageNo > totalPage) {
			pageNo = totalPage;
		}
		if (pageNo < 1) {
			pageNo = 1;
		}
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	@SuppressWarnings("rawtypes")
	public List getResult() {
		return result;
	}

	@SuppressWarnings("rawtypes")
	public void setResult(List result) {
		this.result = result;
	}
}
