/*
 * Serializable wrapper around a single freight string.
 */
package com.renrenia.rain.bean;

import java.io.Serializable;

public class FreightBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String freight;

}
