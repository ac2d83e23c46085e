/*
 * Serializable detail with totals, rate, remaining money and days, a status, and a list of HkList
 * amount and repayTime rows.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class HkInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String all;
	public String rate;
	public String money;
	public String residueMoney;
	public String totalDays;
	public String residueDays;
	public String status;
	public List<HkList> list;
}
