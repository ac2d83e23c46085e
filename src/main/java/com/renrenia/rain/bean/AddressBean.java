/*
 * Serializable delivery-address record; every field, even the is_default flag, is a public String.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String consignee;
	public String area;
	public String phone;
	public String address;
	public String is_default;
	public String area_name;

}
