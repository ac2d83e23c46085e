/*
 * Serializable set of borrowday, amount, surplusday, available and isList values, all kept as
 * Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class HomeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String borrowday;
	public String amount;
	public String surplusday;
	public String available;
	public String isList;
}
