/*
 * Converts objects to JSON text, and JSON arrays back to typed lists, with one shared
 * ObjectMapper; @SneakyThrows rethrows Jackson's checked exceptions unchecked.
 */
package com.ixtavan.tianxiao.util.json;

import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;

import lombok.SneakyThrows;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	@SneakyThrows
	public static String obj2Str(Object object) {
		return MAPPER.writeValueAsString(object);
	}

	@SneakyThrows
	public static <T> List<T> str2List(String json, Class<T> elementClass) {
		// The collection type carries the element class, so the elements come back as T rather
		// than as maps.
		return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, elementClass));
	}
}
