/*
 * Serializable image reference: id, image, and width and height as Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class ImageList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String image;
	public String width;
	public String height;

}
