/*
 * Holds one page of query results together with the total count and the navigation numbers. The
 * seven-argument constructor sets every field except pageSize. The four-argument constructor sets
 * only results, currentPage, pageSize and count, so maxPage, nextPage and prePage stay 0 and
 * pageNum stays null.
 */
package com.garlalin.framework.util;

import java.util.List;

/**
 * 分页结果
 */
public class Page {

	/** 总记录数 */
	private int count;
	/** 当前页, 从1开始 */
	private int currentPage;
	/** 最大页 */
	private int maxPage;
	/** 每页记录数 */
	private int pageSize;
	/** 页码链接 */
	private List<Integer> pageNum;
	/** 当前页的数据 */
	private List results;
	/**
	 * Adjacent page numbers, set only by the seven-argument constructor.
	 */
	private int nextPage;
	private int prePage;

	public Page(int count, int currentPage, int maxPage, List<Integer> pageNum,
			List results, int nextPage, int prePage) {
		this.count = count;
		this.currentPage = currentPage;
		this.maxPage = maxPage;
		this.pageNum = pageNum;
		this.results = results;
		this.nextPage = nextPage;
		this.prePage = prePage;
	}

	public Page(List results, int currentPage, int pageSize, int count) {
		this.results = results;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Integer> getPageNum() {
		return pageNum;
	}

	public List getResults() {
		return results;
	}

	public int getNextPage() {
		return nextPage;
	}

	public int getPrePage() {
		return prePage;
	}
}
