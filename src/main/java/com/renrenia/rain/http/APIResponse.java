/*
 * Envelope Gson fills from each reply: status ("0" means success to APICallback), msg and the data
 * payload.
 */
package com.renrenia.rain.http;

import java.io.Serializable;

public class APIResponse<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
    public String msg;
    public MapData<T> data;
}
