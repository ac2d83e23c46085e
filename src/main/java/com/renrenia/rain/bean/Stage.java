/*
 * Serializable stage option with id, stage, price and all strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class Stage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String stage;
	public String price;
	public String all;

}
