/*
 * Serializable link between a userId and a productId, carrying the full ProductBean as well.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class CollectBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String productId;

	public String userId;

	public ProductBean product;
}
