package com.norrolix.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object copies.
 */
public class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * A deep copy made by serializing the object and reading it back, so nothing is shared
	 * with the original. The object graph must be serializable; null gives null.
	 */
	public static Object depthObject(Object object) {
		if (object == null) {
			return null;
		}
		if (!(object instanceof Serializable)) {
			throw new IllegalArgumentException(object.getClass().getName() + " is not serializable");
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
				@Override
				protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// the copy is read with the loader of the original's class first
					try {
						return Class.forName(desc.getName(), false, object.getClass().getClassLoader());
					} catch (ClassNotFoundException e) {
						return super.resolveClass(desc);
					}
				}
			}) {
				return in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("copy fail!", e);
		}
	}
}
