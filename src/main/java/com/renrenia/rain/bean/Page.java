/*
 * Serializable paging state; the boxed Integer fields stay null until set.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class Page implements Serializable {

	private static final long serialVersionUID = -7991002736828223928L;

	public Integer currentPage;

	public Integer totalPage;
	public Integer totalNum;

}
