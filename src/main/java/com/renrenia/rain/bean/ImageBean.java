/*
 * Serializable image entry: source, size, id, praise and collect counts with their flags; only
 * ishttp is boolean.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class ImageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String imgsrc;

	public String width;
	public String imgid;
	public String height;

	public boolean ishttp;

	public String praise;// 点赞数

	public String ispraise;

	public String collect;// 收藏数

	public String iscollect;

}
