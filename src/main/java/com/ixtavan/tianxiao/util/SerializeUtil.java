/*
 * Turns an object into bytes with Java serialization and back again; @SneakyThrows lets IO and
 * class-loading errors through unchecked.
 */
package com.ixtavan.tianxiao.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lombok.SneakyThrows;

/**
 * Java serialization to and from bytes.
 */
public class SerializeUtil {

	@SneakyThrows
	public static byte[] serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		}
		// Read only after the try block has closed the stream, which flushes its buffered data
		// into bytes.
		return bytes.toByteArray();
	}

	@SneakyThrows
	public static Object unserialize(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		}
	}
}
