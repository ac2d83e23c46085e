/*
 * Serializable shop item with title, price, content, image and url, SeriesList pictures, Stage
 * options, and isCollect as a String flag.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class ShopBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String title;
	public String price;
	public String content;
	public String image;
	public List<SeriesList> imageList;

	public String url;
	public List<Stage> stageList;
	public String isCollect;// 是否被收藏

}
