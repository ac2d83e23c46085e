/*
 * Serializable record of a bank name with its id and a time string.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BankNameBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String bankName;
	public String time;

}
