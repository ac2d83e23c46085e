/*
 * Serializable comment entry with content, date and pic, linking a fromUser and a toUser, both
 * PinLunUser.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class PinghLunBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String content;
	public String createDate;

	public PinLunUser fromUser, toUser;

	public String pic;

	/**
	 * Inner class, so each user keeps a reference to its enclosing PinghLunBean.
	 */
	public class PinLunUser implements Serializable {
		private static final long serialVersionUID = 1L;

		public String userId;
		public String name;
		public String nickname;
		public String headPic;
	}
}
