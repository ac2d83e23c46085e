/*
 * Serializable record of a money amount, a repay value, a repayment state and a jkTime string.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class HkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String money;
	public String repay;
	public String state; // 还款状态
	public String jkTime;

}
