/*
 * Serializable record pairing a bank name and card number with an id.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BankListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String bankName;

	public String cardNo;

}
