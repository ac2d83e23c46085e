/*
 * Serializable listing with title, price, content and creation date, its pictures as Piclist
 * entries and its user as a nested User.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class Secondbean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String price;
	public String content;
	public List<Piclist> picList;

	public String createDate;
	public User user;

	/**
	 * Both inner classes here keep a reference to the enclosing Secondbean.
	 */
	public class User implements Serializable {
		private static final long serialVersionUID = 1L;
		public String userId;
		public String nickname;
		public String headPic;
		public String name;
		public String mobile;
	}

	/**
	 * Picture entry with id, image, and width and height as Strings.
	 */
	public class Piclist implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String image;
		public String width;
		public String height;
	}
}
