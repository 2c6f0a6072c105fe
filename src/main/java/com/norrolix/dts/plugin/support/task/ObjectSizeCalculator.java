package com.norrolix.dts.plugin.support.task;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Estimates the heap a value takes, e.g. a row read for a data copy, so that batches can be cut
 * at a size limit. The estimate assumes a 64-bit JVM with compressed references: a 12-byte
 * object header, 4-byte references and sizes rounded up to 8 bytes.
 * <p>
 * Arrays, strings, numbers, collections, maps and this product's own classes are followed to
 * what they hold; any other object (a driver's LOB or connection, for instance) counts with its
 * own fields only. Each object is counted once, however often it is referenced.
 */
public final class ObjectSizeCalculator {

	private static final int HEADER = 12;

	private static final int ARRAY_HEADER = 16;

	private static final int REFERENCE = 4;

	private static final ObjectSizeCalculator instance = new ObjectSizeCalculator();

	/**
	 * Per class: its shallow size and the reference fields to follow. Filled as classes are met
	 * and emptied by clear().
	 */
	private final Map<Class<?>, ClassLayout> layouts = new ConcurrentHashMap<Class<?>, ClassLayout>();

	private ObjectSizeCalculator() {
	}

	public static ObjectSizeCalculator getInstance() {
		return instance;
	}

	/**
	 * @return the estimated size in bytes; 0 for null
	 */
	public long getObjectSize(Object value) {
		if (value == null) {
			return 0;
		}
		Map<Object, Object> visited = new IdentityHashMap<Object, Object>();
		List<Object> pending = new ArrayList<Object>();
		pending.add(value);
		long size = 0;
		// An explicit stack instead of recursion, so deep object chains cannot overflow.
		while (!pending.isEmpty()) {
			Object object = pending.remove(pending.size() - 1);
			if (object == null || visited.put(object, object) != null) {
				continue;
			}
			size += sizeOf(object, pending);
		}
		return size;
	}

	/**
	 * Forgets the class layouts learnt so far, e.g. when a run ends and its classes may unload.
	 */
	public void clear() {
		layouts.clear();
	}

	private long sizeOf(Object object, List<Object> pending) {
		Class<?> clazz = object.getClass();
		if (clazz.isArray()) {
			int length = Array.getLength(object);
			Class<?> component = clazz.getComponentType();
			if (!component.isPrimitive()) {
				for (Object element : (Object[]) object) {
					pending.add(element);
				}
			}
			return align(ARRAY_HEADER + (long) length * fieldSize(component));
		}
		if (object instanceof String) {
			// The char array of a string is not reachable by reflection; Latin-1 strings take one
			// byte a character, others two.
			String string = (String) object;
			int bytes = isLatin1(string) ? string.length() : string.length() * 2;
			return getLayout(clazz).shallowSize + align(ARRAY_HEADER + bytes);
		}
		if (object instanceof BigDecimal) {
			BigInteger unscaled = ((BigDecimal) object).unscaledValue();
			return getLayout(clazz).shallowSize + bigIntegerSize(unscaled);
		}
		if (object instanceof BigInteger) {
			return bigIntegerSize((BigInteger) object);
		}
		if (object instanceof Collection) {
			Collection<?> collection = (Collection<?>) object;
			pending.addAll(collection);
			// The backing array of the collection, one reference a slot.
			return getLayout(clazz).shallowSize + align(ARRAY_HEADER + (long) collection.size() * REFERENCE);
		}
		if (object instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) object;
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				pending.add(entry.getKey());
				pending.add(entry.getValue());
			}
			// The table and one entry object (header, hash, key, value, next) a mapping.
			return getLayout(clazz).shallowSize + align(ARRAY_HEADER + (long) map.size() * REFERENCE)
					+ (long) map.size() * align(HEADER + 4 + 3 * REFERENCE);
		}
		ClassLayout layout = getLayout(clazz);
		for (Field field : layout.references) {
			try {
				pending.add(field.get(object));
			} catch (Exception e) {
				// An unreadable field counts with its reference only.
			}
		}
		return layout.shallowSize;
	}

	private ClassLayout getLayout(Class<?> clazz) {
		ClassLayout layout = layouts.get(clazz);
		if (layout == null) {
			layout = new ClassLayout(clazz);
			layouts.put(clazz, layout);
		}
		return layout;
	}

	private static long bigIntegerSize(BigInteger value) {
		// The magnitude is an int array of one slot a 32 bits.
		int words = (value.bitLength() + 31) / 32;
		return align(HEADER + 4 * 4 + REFERENCE) + align(ARRAY_HEADER + 4L * words);
	}

	private static boolean isLatin1(String string) {
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) > 0xFF) {
				return false;
			}
		}
		return true;
	}

	private static int fieldSize(Class<?> type) {
		if (type == long.class || type == double.class) {
			return 8;
		}
		if (type == int.class || type == float.class) {
			return 4;
		}
		if (type == short.class || type == char.class) {
			return 2;
		}
		if (type == byte.class || type == boolean.class) {
			return 1;
		}
		return REFERENCE;
	}

	private static long align(long size) {
		return (size + 7) & ~7L;
	}

	/**
	 * The shallow size of a class, summed over its own and inherited instance fields, and the
	 * reference fields worth following.
	 */
	private static final class ClassLayout {

		private final long shallowSize;

		private final List<Field> references = new ArrayList<Field>();

		ClassLayout(Class<?> clazz) {
			boolean follow = clazz.getName().startsWith("com.norrolix.");
			long size = HEADER;
			for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) {
						continue;
					}
					size += fieldSize(field.getType());
					if (follow && !field.getType().isPrimitive() && field.trySetAccessible()) {
						references.add(field);
					}
				}
			}
			shallowSize = align(size);
		}
	}
}
