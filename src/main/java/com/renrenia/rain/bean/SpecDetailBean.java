/*
 * Spec option with id, name and an isSelect flag defaulting to false.
 */
package com.renrenia.rain.bean;

public class SpecDetailBean {

	public String id;
	public String name;
	public boolean isSelect;
}
