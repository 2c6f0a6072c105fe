package com.norrolix.dts.core.cache.bplustree;

/**
 * An immutable key/value pair, as kept in the segment and deleted-range lists of
 * {@link FileMappedByteBuffer}.
 */
public final class Entry<K, V> {
	private final K key;
	private final V value;

	private Entry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public static <K, V> Entry<K, V> create(K key, V value) {
		return new Entry<K, V>(key, value);
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(key).append('=').append(value).toString();
	}
}
