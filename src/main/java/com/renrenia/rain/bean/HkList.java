/*
 * Serializable row of an amount with its repayTime, listed in HkInfoBean.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class HkList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String amount;
	public String repayTime;
}
