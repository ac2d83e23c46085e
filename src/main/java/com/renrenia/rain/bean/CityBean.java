/*
 * Serializable region node whose subAddress list nests further CityBean nodes, so regions form a
 * tree.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String parentId;

	public List<CityBean> subAddress;

}
