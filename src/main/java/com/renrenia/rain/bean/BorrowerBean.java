/*
 * Serializable record of a borrower's name, identity, school, address and mobile, all Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class BorrowerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String identity;
	public String school;
	public String adddress;
	public String mobile;

}
