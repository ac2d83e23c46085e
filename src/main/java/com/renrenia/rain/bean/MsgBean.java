/*
 * Serializable message with id, title, content, creation date and an isList string.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class MsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String msgContent;
	public String createDate;
	public String isList;
	public String msgTitle;
}
