/*
 * Serializable pair of a bank name and a number.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class ReferBankBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bank;
	public String number;
}
