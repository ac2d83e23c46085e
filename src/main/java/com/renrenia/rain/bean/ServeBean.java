/*
 * Serializable posting with title, num, company, station, a salaryMin to salaryMax range, address,
 * content, phone and creation date, all Strings.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class ServeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String num;
	public String company;
	public String station;
	public String salaryMin;
	public String salaryMax;
	public String address;
	public String content;
	public String phone;
	public String createDate;

}
