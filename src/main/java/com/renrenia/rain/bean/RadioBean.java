/*
 * Serializable item holding title, image, url and content strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class RadioBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String image;
	public String url;
	public String content;
}
