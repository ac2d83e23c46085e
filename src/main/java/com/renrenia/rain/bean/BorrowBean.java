/*
 * Serializable record holding only an id and a num string.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BorrowBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String num;

}
