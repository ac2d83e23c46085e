/*
 * Serializable contact holding a name and mobile number.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class PhoneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String mobile;

}
