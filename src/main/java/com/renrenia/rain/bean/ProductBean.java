/*
 * Serializable product with title, price, content, ImageList pictures and StageList stage options.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class ProductBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String title;
	public String price;
	public String content;
	public List<ImageList> imageList;
	public List<StageList> stageList;

	/**
	 * Inner class; each StageList keeps a reference to its enclosing ProductBean.
	 */
	public class StageList implements Serializable {
		private static final long serialVersionUID = 1L;

		public String stage;
	}
}
