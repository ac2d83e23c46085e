/*
 * Serializable purchase summary with id, name, price, creation date, stage and state as Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BuyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String price;
	public String createDate;
	public String stage;
	public String state;

}
