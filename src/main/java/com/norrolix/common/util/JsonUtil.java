package com.norrolix.common.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON conversion with Gson. Numbers read into untyped containers (Object, List, Map) come back
 * as Double, and map keys as strings.
 */
public class JsonUtil {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeSpecialFloatingPointValues().create();

	private JsonUtil() {
	}

	/**
	 * The JSON text of the object; null gives "null".
	 */
	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * The object of the class read from JSON text; null or empty text gives null.
	 */
	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		return GSON.fromJson(json, cls);
	}

	/**
	 * The elements of a JSON array, each read as cls; a null cls keeps the plain values (maps,
	 * lists, strings, Double numbers, booleans). Null or empty text gives null.
	 */
	public static <T> List<T> arrayFromJson(String json, Class<T> cls) {
		if (json == null || json.length() == 0) {
			return null;
		}
		JsonElement element = JsonParser.parseString(json);
		if (element.isJsonNull()) {
			return null;
		}
		JsonArray array = element.getAsJsonArray();
		List<T> list = new ArrayList<T>(array.size());
		for (JsonElement item : array) {
			@SuppressWarnings("unchecked")
			T value = cls == null ? (T) GSON.fromJson(item, Object.class) : GSON.fromJson(item, cls);
			list.add(value);
		}
		return list;
	}
}
