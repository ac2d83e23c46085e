/*
 * Serializable image entry with size, small_ur address, content description and a productId.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class SeriesList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String image;
	public String width;
	public String height;

	public String small_ur;// 图片地址
	public String content;// 描述

	public String productId;

}
