/*
 * Serializable order record: dates, sn, amounts, status, mobile and freight as Strings, a nested
 * AddressBean, and a list of orderItems lines.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class NoStageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String create_date;
	public String payment_date;
	public String sn;
	public String bj;
	public String mobile;
	public String order_status;
	public String money;
	public String freight;

	public AddressBean address;

	/**
	 * Non-static inner class, so each item keeps a reference to an enclosing NoStageBean.
	 */
	public class orderItems implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String name;
		public String price;
		public String image;
		public String product_quantity;
	}

	public List<orderItems> orderItems;

}
