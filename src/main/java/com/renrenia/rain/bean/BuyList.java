/*
 * Serializable row of an amount and its creation date, listed in BuyInfoBean.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BuyList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String amount;
	public String createDate;
}
