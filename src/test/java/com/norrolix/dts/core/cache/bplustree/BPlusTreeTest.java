/*
 * Exercises a disk-backed B+ tree and the segmented mapped buffer beneath it, using temporary
 * folders: key-ordered iteration, point and inclusive range lookups, duplicate keys, deletion by
 * flag, and a buffer whose segments are compacted and then reopened. Each test builds its own tree
 * or buffer and closes it through try-with-resources or an explicit close call.
 */
package com.norrolix.dts.core.cache.bplustree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class BPlusTreeTest {

	/** degree 4 and 4 KB segments, so 500 entries split nodes on several levels and cross segments */
	private static BPlusTree<String, String> tree(Path dir) {
		return new BPlusTree<>(4, Comparator.naturalOrder(), dir.resolve("key").toFile(), dir.resolve("value").toFile(),
				Serializer.string(9), Serializer.string(-1), 4096, 4096);
	}

	private static String key(int i) {
		return String.format("k%05d", i);
	}

	@Test
	public void walksAllInsertedEntriesInKeyOrderAndFindsEachKey(@TempDir Path dir) throws Exception {
		try (BPlusTree<String, String> tree = tree(dir)) {
			// 500 distinct keys inserted out of order (7 is coprime to 500)
			for (int n = 0; n < 500; n++) {
				// With 7 coprime to 500, n*7%500 hits each index exactly once, for example n=1
				// gives 7 and n=72 gives 4.
				int i = n * 7 % 500;
				tree.insert(key(i), "v" + i);
			}
			tree.commit();
			// The mapper gets key, value and position, and the walk must yield k00000=v0 through
			// k00499=v499 in key order.
			Iterator<String> it = tree.findAll((k, v, pos) -> k + "=" + v);
			for (int i = 0; i < 500; i++) {
				assertEquals(key(i) + "=v" + i, it.next());
			}
			assertFalse(it.hasNext());
			assertEquals(Arrays.asList("v123"), tree.find(key(123)));
			// A missing key gives an empty list, not null.
			assertTrue(tree.find("k99999").isEmpty());
		}
	}

	@Test
	public void rangeIsInclusiveAndKeepsDuplicatesInInsertionOrder(@TempDir Path dir) throws Exception {
		try (BPlusTree<String, String> tree = tree(dir)) {
			for (int i = 0; i < 100; i++) {
				// Ten keys with ten values each: key(3) holds v3, v13, ... v93.
				tree.insert(key(i % 10), "v" + i);
			}
			List<String> range = new ArrayList<>();
			// Both bounds are inclusive, so the result is the ten values of key(3) in insertion
			// order, then the ten of key(4), twenty in all.
			tree.findRange(key(3), key(4), (k, v, pos) -> v).forEachRemaining(range::add);
			List<String> expected = new ArrayList<>();
			for (int i = 3; i < 100; i += 10) {
				expected.add("v" + i);
			}
			for (int i = 4; i < 100; i += 10) {
				expected.add("v" + i);
			}
			assertEquals(expected, range);
			assertEquals(10, tree.find(key(9)).size());
		}
	}

	@Test
	public void deleteFlagsTheValueButKeepsTheKey(@TempDir Path dir) throws Exception {
		try (BPlusTree<String, String> tree = tree(dir)) {
			tree.insert("a", "1");
			tree.insert("a", "2");
			// delete flags only the first value of "a"; find then skips it, yet both key entries
			// and their positions stay in the leaves.
			assertTrue(tree.delete("a"));
			assertEquals(Arrays.asList("2"), tree.find("a"));
			List<Long> positions = new ArrayList<>();
			tree.findKeyAll((k, pos) -> pos).forEachRemaining(positions::add);
			assertEquals(2, positions.size());
			assertTrue(tree.nodeLeafValueIsDeleted(positions.get(0)));
			assertNull(tree.nodeLeafGetValue(positions.get(0)));
			assertEquals("2", tree.nodeLeafGetValue(positions.get(1)));
		}
	}

	@Test
	public void compactingAReopenedValueFileKeepsEverySegmentInItsPlace(@TempDir Path dir) throws Exception {
		File valueDir = dir.resolve("value").toFile();
		valueDir.mkdirs();
		// values as the tree writes them (flag byte and string), 128 bytes each, 8 to a 1 KB segment
		FileMappedByteBuffer bb = new FileMappedByteBuffer(valueDir, 1024, "value_");
		for (int i = 0; i < 32; i++) {
			bb.put((byte) 0);
			bb.putString(String.format("%-126s", "value " + i));
		}
		bb.close();

		// reopened, segment 2 is read before segment 1 and segment 3 not at all
		bb = new FileMappedByteBuffer(valueDir, 1024, "value_");
		bb.readAfterManage();
		// 32 records of 128 bytes fill four 1 KB segments. Position 20*128+1 = 2561 falls in
		// segment 2, and the +1 skips the flag byte.
		bb.position(20 * 128 + 1);
		assertEquals("value 20", bb.getString().trim());
		// 12*128+1 = 1537 is in segment 1, and segments 0 and 3 are never touched.
		bb.position(12 * 128 + 1);
		assertEquals("value 12", bb.getString().trim());
		// Compaction runs on segments read out of order, and the reopen below must still find
		// every record at its old offset.
		bb.manageSegments();
		bb.close();

		// every value, read at its old position
		bb = new FileMappedByteBuffer(valueDir, 1024, "value_");
		bb.readAfterManage();
		for (int i = 0; i < 32; i++) {
			bb.position(i * 128 + 1);
			assertEquals("value " + i, bb.getString().trim());
		}
		bb.close();
	}
}
