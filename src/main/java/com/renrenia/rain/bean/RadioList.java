/*
 * Serializable item like RadioBean but also carrying an id.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class RadioList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String image;
	public String url;
	public String content;
}
