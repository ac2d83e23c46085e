/*
 * Serializable purchase detail: total, rate, price, picture, down and per-period payments,
 * remaining days, stages and amount, plus a list of BuyList amount and date rows.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class BuyInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String all;// 总计
	public String rate;
	public String price;
	public String pic;
	public String once;// 首付
	public String installment;// 每期

	public String surplusDays;// 剩余天数
	public String surplusStages;// 剩余期数
	public String surplus;// 剩余付款
	public List<BuyList> list;
}
