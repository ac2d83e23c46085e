/*
 * Serializable help entry grouping a title, a question and its answer.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class HelpList implements Serializable {

	private static final long serialVersionUID = 1L;

	public String helpTitle;
	public String question;
	public String answer;

}
