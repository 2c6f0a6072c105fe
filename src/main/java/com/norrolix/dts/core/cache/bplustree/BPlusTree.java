package com.norrolix.dts.core.cache.bplustree;

import com.norrolix.common.util.MiscUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.BiFunction;

/**
 * A B+ tree kept on disk in two {@link FileMappedByteBuffer}s: the nodes in keyDir, the values in
 * valueDir. Equal keys are kept, in insertion order, so a walk returns every inserted entry sorted
 * by key.
 * <p>
 * Nodes have a fixed size, computed from maxDegree and the key serializer's maxSize, so a key
 * may never serialize to more than maxSize bytes. A node holds at most maxDegree - 1 keys and is
 * split when it reaches maxDegree. Node layout: type byte (1 leaf, 0 inner), int key count, long
 * position of the next leaf (-1 for none), then for a leaf count x (key, long value position), for
 * an inner node the first child position followed by count x (key, long child position).
 * <p>
 * A value is stored once, at the end of the value file, as one flag byte (0 live, 1 deleted)
 * followed by the serialized value. Leaves keep the position of that flag byte, which is what
 * findKeyAll and findAll hand out and what nodeLeafGetValue and nodeLeafValueIsDeleted take.
 * Deleting only flags the value; the leaf entry stays, and manageValue releases the bytes of
 * deleted values when the value file is compacted.
 * <p>
 * Changed nodes are kept in a small cache and written back when evicted, on commit and on close.
 * The tree is not safe for use by several threads at once, and it must not be changed while one
 * of its iterators is in use.
 */
public class BPlusTree<K, V> implements Closeable {
	private static final String KEY_SEGMENT_PREFIX = "key_";
	private static final String VALUE_SEGMENT_PREFIX = "value_";
	private static final byte INNER = 0;
	private static final byte LEAF = 1;
	private static final byte VALUE_LIVE = 0;
	private static final byte VALUE_DELETED = 1;
	/** type byte, key count, next leaf position */
	private static final int NODE_HEADER_SIZE = 1 + 4 + 8;
	private static final int MAX_CACHED_NODES = 512;

	private final int maxDegree;
	private final Comparator<? super K> comparator;
	private final Serializer<K> keySerializer;
	private final Serializer<V> valueSerializer;
	private final File keyDir;
	private final File valueDir;
	private final FileMappedByteBuffer keyBuffer;
	private final FileMappedByteBuffer valueBuffer;
	private final int nodeSize;
	private final LinkedHashMap<Long, Node<K>> nodes;
	private long rootPos;
	private long nextNodePos;
	private long valueEnd;
	private long deletedCount;
	private boolean valueManaged;

	/**
	 * @param maxDegree
	 *            most children of an inner node; at least 3
	 * @param keySerializer
	 *            its maxSize bounds the serialized size of every key and must be positive
	 * @param keySegmentSize
	 *            size in bytes of each node file segment
	 * @param valueSegmentSize
	 *            size in bytes of each value file segment
	 */
	public BPlusTree(int maxDegree, Comparator<? super K> comparator, File keyDir, File valueDir,
			Serializer<K> keySerializer, Serializer<V> valueSerializer, int keySegmentSize, int valueSegmentSize) {
		if (maxDegree < 3) {
			throw new IllegalArgumentException("maxDegree must be at least 3: " + maxDegree);
		}
		if (keySerializer.maxSize() <= 0) {
			throw new IllegalArgumentException("keys need a bounded size: " + keySerializer.maxSize());
		}
		this.maxDegree = maxDegree;
		this.comparator = Objects.requireNonNull(comparator);
		this.keySerializer = keySerializer;
		this.valueSerializer = valueSerializer;
		this.keyDir = keyDir;
		this.valueDir = valueDir;
		keyDir.mkdirs();
		valueDir.mkdirs();
		// room for maxDegree keys, so the node about to split still fits while it is written
		this.nodeSize = NODE_HEADER_SIZE + 8 + maxDegree * (keySerializer.maxSize() + 8);
		this.keyBuffer = new FileMappedByteBuffer(keyDir, keySegmentSize, KEY_SEGMENT_PREFIX);
		this.valueBuffer = new FileMappedByteBuffer(valueDir, valueSegmentSize, VALUE_SEGMENT_PREFIX);
		this.nodes = new LinkedHashMap<Long, Node<K>>(MAX_CACHED_NODES * 2, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Long, Node<K>> eldest) {
				if (size() <= MAX_CACHED_NODES) {
					return false;
				}
				if (eldest.getValue().dirty) {
					writeNode(eldest.getValue());
				}
				return true;
			}
		};
		Node<K> root = newNode(true);
		rootPos = root.pos;
	}

	/**
	 * Adds the entry after every entry with an equal key.
	 */
	public void insert(K key, V value) {
		Objects.requireNonNull(key, "key");
		Objects.requireNonNull(value, "value");
		checkKeySize(key);
		long valuePos = writeValue(value);

		List<Node<K>> path = new ArrayList<Node<K>>();
		Node<K> node = readNode(rootPos);
		while (!node.leaf) {
			path.add(node);
			node = readNode(node.pointers.get(upperBound(node.keys, key)));
		}
		int index = upperBound(node.keys, key);
		node.keys.add(index, key);
		node.pointers.add(index, valuePos);
		markDirty(node);

		while (node.keys.size() >= maxDegree) {
			int size = node.keys.size();
			int mid = size / 2;
			Node<K> right = newNode(node.leaf);
			K separator;
			if (node.leaf) {
				// the right half keeps keys >= separator; equal keys may remain on the left
				right.keys.addAll(node.keys.subList(mid, size));
				right.pointers.addAll(node.pointers.subList(mid, size));
				node.keys.subList(mid, size).clear();
				node.pointers.subList(mid, size).clear();
				right.next = node.next;
				node.next = right.pos;
				separator = right.keys.get(0);
			} else {
				// the middle key moves up; its right child becomes the first child of the new node
				separator = node.keys.get(mid);
				right.keys.addAll(node.keys.subList(mid + 1, size));
				right.pointers.addAll(node.pointers.subList(mid + 1, size + 1));
				node.keys.subList(mid, size).clear();
				node.pointers.subList(mid + 1, size + 1).clear();
			}
			markDirty(node);
			markDirty(right);
			if (path.isEmpty()) {
				Node<K> root = newNode(false);
				root.pointers.add(node.pos);
				root.keys.add(separator);
				root.pointers.add(right.pos);
				rootPos = root.pos;
				break;
			}
			Node<K> parent = path.remove(path.size() - 1);
			int childIndex = parent.pointers.indexOf(node.pos);
			parent.keys.add(childIndex, separator);
			parent.pointers.add(childIndex + 1, right.pos);
			markDirty(parent);
			node = parent;
		}
	}

	/**
	 * The values of all live entries whose key equals the given one, in insertion order.
	 */
	public List<V> find(K key) {
		List<V> values = new ArrayList<V>();
		Iterator<V> it = findRange(key, key, (k, v, valuePos) -> v);
		while (it.hasNext()) {
			V value = it.next();
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * Walks the entries with from <= key <= to in key order; a null bound is open. A deleted value is
	 * handed to the function as null.
	 */
	public <R> Iterator<R> findRange(K from, K to, LeafEntryFunction<K, V, R> func) {
		final LeafCursor cursor = new LeafCursor(from, to);
		return new Iterator<R>() {
			@Override
			public boolean hasNext() {
				return cursor.hasNext();
			}

			@Override
			public R next() {
				cursor.next();
				return func.apply(cursor.key, nodeLeafGetValue(cursor.valuePos), cursor.valuePos);
			}
		};
	}

	/**
	 * Walks every entry in key order, values included (null for a deleted value).
	 */
	public <R> Iterator<R> findAll(LeafEntryFunction<K, V, R> func) {
		return findRange(null, null, func);
	}

	/**
	 * Walks every entry in key order without reading values; the function gets the key and the
	 * value position, deleted values included.
	 */
	public <R> Iterator<R> findKeyAll(BiFunction<K, Long, R> func) {
		final LeafCursor cursor = new LeafCursor(null, null);
		return new Iterator<R>() {
			@Override
			public boolean hasNext() {
				return cursor.hasNext();
			}

			@Override
			public R next() {
				cursor.next();
				return func.apply(cursor.key, cursor.valuePos);
			}
		};
	}

	/**
	 * Flags the value of the first live entry with this key as deleted.
	 * 
	 * @return false when there is no such entry
	 */
	public boolean delete(K key) {
		LeafCursor cursor = new LeafCursor(key, key);
		while (cursor.hasNext()) {
			cursor.next();
			if (!nodeLeafValueIsDeleted(cursor.valuePos)) {
				valueBuffer.position(cursor.valuePos);
				valueBuffer.put(VALUE_DELETED);
				deletedCount++;
				return true;
			}
		}
		return false;
	}

	/**
	 * The value stored at a position handed out by findKeyAll or findAll; null when it is deleted.
	 */
	public V nodeLeafGetValue(long valuePos) {
		valueBuffer.position(valuePos);
		if (valueBuffer.get() == VALUE_DELETED) {
			return null;
		}
		return valueSerializer.read(valueBuffer);
	}

	public boolean nodeLeafValueIsDeleted(long valuePos) {
		valueBuffer.position(valuePos);
		return valueBuffer.get() == VALUE_DELETED;
	}

	/**
	 * Writes changed nodes and flushes both files.
	 */
	public void commit() {
		for (Node<K> node : nodes.values()) {
			if (node.dirty) {
				writeNode(node);
			}
		}
		keyBuffer.commit();
		if (!valueManaged) {
			valueBuffer.commit();
		}
	}

	/**
	 * Compacts the value file for reading after the tree is gone: the bytes of deleted values are
	 * released and the file is rewritten by {@link FileMappedByteBuffer#manageSegments()}, whose
	 * header lets a reader map the old value positions (see
	 * {@link FileMappedByteBuffer#readAfterManage()}). Values can't be read through this tree
	 * afterwards. The value directory is replaced as a whole, so it must not be the key directory.
	 */
	public void manageValue() throws IOException {
		if (valueDir.getAbsoluteFile().equals(keyDir.getAbsoluteFile())) {
			throw new IllegalStateException("values share the key directory " + keyDir);
		}
		commit();
		if (deletedCount > 0) {
			LeafCursor cursor = new LeafCursor(null, null);
			while (cursor.hasNext()) {
				cursor.next();
				if (nodeLeafValueIsDeleted(cursor.valuePos)) {
					valueBuffer.position(cursor.valuePos + 1);
					int len = 1 + valueSerializer.readLen(valueBuffer);
					valueBuffer.position(cursor.valuePos);
					valueBuffer.delete(len);
				}
			}
		}
		valueManaged = true;
		valueBuffer.manageSegments();
	}

	@Override
	public void close() throws IOException {
		try {
			for (Node<K> node : nodes.values()) {
				if (node.dirty) {
					writeNode(node);
				}
			}
			nodes.clear();
		} finally {
			MiscUtil.close(keyBuffer);
			MiscUtil.close(valueBuffer);
		}
	}

	// === internal ===

	private long writeValue(V value) {
		long pos = valueEnd;
		valueBuffer.position(pos);
		valueBuffer.put(VALUE_LIVE);
		valueSerializer.write(valueBuffer, value);
		valueEnd = valueBuffer.position();
		return pos;
	}

	/**
	 * Serializes the key into the free space after the last node to measure it, so an oversized
	 * key is refused before it could overwrite a neighbouring node.
	 */
	private void checkKeySize(K key) {
		keyBuffer.position(nextNodePos);
		keySerializer.write(keyBuffer, key);
		long len = keyBuffer.position() - nextNodePos;
		if (len > keySerializer.maxSize()) {
			throw new IllegalArgumentException(new StringBuilder("key takes ").append(len)
					.append(" bytes, more than ").append(keySerializer.maxSize()).append(": ").append(key).toString());
		}
	}

	/** index of the first key greater than the given one */
	private int upperBound(List<K> keys, K key) {
		int low = 0;
		int high = keys.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (comparator.compare(keys.get(mid), key) <= 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}

	/** index of the first key not less than the given one */
	private int lowerBound(List<K> keys, K key) {
		int low = 0;
		int high = keys.size();
		while (low < high) {
			int mid = (low + high) >>> 1;
			if (comparator.compare(keys.get(mid), key) < 0) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		return low;
	}

	private Node<K> newNode(boolean leaf) {
		Node<K> node = new Node<K>(nextNodePos, leaf);
		nextNodePos += nodeSize;
		markDirty(node);
		return node;
	}

	private void markDirty(Node<K> node) {
		node.dirty = true;
		// puts back a node that was written out while the caller still held it
		nodes.put(node.pos, node);
	}

	private Node<K> readNode(long pos) {
		Node<K> node = nodes.get(pos);
		if (node != null) {
			return node;
		}
		keyBuffer.position(pos);
		node = new Node<K>(pos, keyBuffer.get() == LEAF);
		int count = keyBuffer.getInt();
		node.next = keyBuffer.getLong();
		if (!node.leaf) {
			node.pointers.add(keyBuffer.getLong());
		}
		for (int i = 0; i < count; i++) {
			node.keys.add(keySerializer.read(keyBuffer));
			node.pointers.add(keyBuffer.getLong());
		}
		nodes.put(pos, node);
		return node;
	}

	private void writeNode(Node<K> node) {
		keyBuffer.position(node.pos);
		keyBuffer.put(node.leaf ? LEAF : INNER);
		keyBuffer.putInt(node.keys.size());
		keyBuffer.putLong(node.next);
		int pointer = 0;
		if (!node.leaf) {
			keyBuffer.putLong(node.pointers.get(pointer++));
		}
		for (K key : node.keys) {
			keySerializer.write(keyBuffer, key);
			keyBuffer.putLong(node.pointers.get(pointer++));
		}
		node.dirty = false;
	}

	/**
	 * Steps through the leaf entries with from <= key <= to (null bounds are open). The leftmost
	 * leaf that may hold from is found by descending on the first separator not less than it.
	 */
	private final class LeafCursor {
		private final K to;
		private Node<K> leaf;
		private int index;
		K key;
		long valuePos;

		LeafCursor(K from, K to) {
			this.to = to;
			Node<K> node = readNode(rootPos);
			while (!node.leaf) {
				int child = from == null ? 0 : lowerBound(node.keys, from);
				node = readNode(node.pointers.get(child));
			}
			leaf = node;
			index = from == null ? 0 : lowerBound(node.keys, from);
		}

		boolean hasNext() {
			while (leaf != null && index >= leaf.keys.size()) {
				leaf = leaf.next == -1L ? null : readNode(leaf.next);
				index = 0;
			}
			if (leaf == null) {
				return false;
			}
			if (to != null && comparator.compare(leaf.keys.get(index), to) > 0) {
				leaf = null;
				return false;
			}
			return true;
		}

		void next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			key = leaf.keys.get(index);
			valuePos = leaf.pointers.get(index);
			index++;
		}
	}

	private static final class Node<K> {
		final long pos;
		final boolean leaf;
		final List<K> keys = new ArrayList<K>();
		/** value positions of a leaf (one per key), child positions of an inner node (keys + 1) */
		final List<Long> pointers = new ArrayList<Long>();
		long next = -1L;
		boolean dirty;

		Node(long pos, boolean leaf) {
			this.pos = pos;
			this.leaf = leaf;
		}
	}

	/**
	 * Maps one leaf entry: its key, its value (null when deleted) and the value position.
	 */
	@FunctionalInterface
	public interface LeafEntryFunction<K, V, R> {
		R apply(K key, V value, long valuePos);
	}
}
