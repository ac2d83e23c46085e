/*
 * Serializable cart line: quantity defaults to 1, isCheck to false, and product starts as a new
 * ShopCarProduct whose imageList starts empty, so neither is null until reassigned.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopCarbean implements Serializable {

	private static final long serialVersionUID = 1L;
	public int quantity = 1;
	public boolean isCheck;
	public ShopCarProduct product = new ShopCarProduct();
	public String cid;

	public class ShopCarProduct implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String price;
		public String title;

		public List<SeriesList> imageList = new ArrayList<SeriesList>();

	}
}
