/*
 * Carries one page of results as a typed array plus a total count and an optional id list; the
 * paging constructor keeps the given count and slices the array with page.
 */
package com.norrolix.dts.core.model;

import java.util.Arrays;
import java.util.List;

public class PageDatas<T> extends BaseModel {

	private static final long serialVersionUID = -8458809894922197195L;

	private long count;

	private T[] datas;

	protected List<String> idList;

	public PageDatas() {

	}

	public PageDatas(long count, T[] datas) {
		this.count = count;
		this.datas = datas;
	}

	public PageDatas(long count, T[] datas, long curPageNum, long pageSize) {
		this.count = count;
		this.datas = page(datas, curPageNum, pageSize);
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public T[] getDatas() {
		return datas;
	}

	public void setDatas(T[] datas) {
		this.datas = datas;
	}

	public List<String> getIdList() {
		return idList;
	}

	public void setIdList(List<String> idList) {
		this.idList = idList;
	}

	public static <T> T[] page(T[] totals, long curPageNum, long pageSize) {

		// A non-positive page number or size returns the input array itself, unsliced.
		if (pageSize <= 0 || curPageNum <= 0) {
			return totals;
		}
		// For 25 items, page 3 and size 10: start is 20, 30 exceeds 25, so rowCount is 5 and items
		// 20 to 24 are returned; a page starting past the end gives a negative count, which
		// Arrays.copyOfRange rejects.
		long start = (curPageNum - 1) * pageSize;
		long totalNumber = totals.length;
		long rowCount = 0;
		if (curPageNum * pageSize <= totalNumber) {
			rowCount = pageSize;
		} else {
			rowCount = totalNumber - (curPageNum - 1) * pageSize;
		}
		return Arrays.copyOfRange(totals, (int) start, (int) (start + rowCount));
	}

}
