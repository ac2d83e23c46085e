/*
 * Serializable help data: contact phone and qq strings plus a list of HelpList entries.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class HelpBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String phone;
	public String qq;

	public List<HelpList> list;

}
