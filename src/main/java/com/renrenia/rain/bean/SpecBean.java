/*
 * Named spec group whose list starts empty and holds SpecDetailBean options.
 */
package com.renrenia.rain.bean;

import java.util.ArrayList;
import java.util.List;

public class SpecBean {

	public String id;
	public String name;
	public List<SpecDetailBean> list = new ArrayList<SpecDetailBean>();
}
