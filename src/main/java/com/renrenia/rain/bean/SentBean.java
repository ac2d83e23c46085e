/*
 * Serializable record with title, price, content and id; imagelist starts as an empty ArrayList,
 * so it is non-null until reassigned.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String price;
	public String content;

	public List<ImageBean> imagelist = new ArrayList<ImageBean>();
	public String id;

}
