/*
 * Holds a key and a value fixed at construction, nulls allowed; serializing a pair needs both to
 * be serializable too.
 */
package com.norrolix.common.util;

import java.io.Serializable;

/**
 * An immutable key and value.
 */
public class Pair<K, V> implements Serializable {

	private static final long serialVersionUID = 2816519837366734571L;

	private final K key;

	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
