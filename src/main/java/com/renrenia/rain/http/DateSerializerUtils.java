/*
 * Gson serializer that writes each Date as a JSON number: its milliseconds since the epoch from
 * getTime. It only takes effect once registered on a Gson builder for Date.
 */
package com.renrenia.rain.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class DateSerializerUtils implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTime());
	}

}
