/*
 * Keeps up to 100 pages of rows per table name, with one cache per name held in a static map until
 * close removes it. Pages are kept in access order, so the page written or read most recently is
 * last. When a write pushes the count past 100, the least recently used page is dropped.
 */
package com.norrolix.dts.plugin.parquet.dm7.transformer;

import com.norrolix.common.persistence.model.SQLRow;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParquetPageCache {
    private static final Map<String, ParquetPageCache> instances = new HashMap<>();
    private final int MAX_SIZE = 100;

    /**
     * The third constructor argument turns on access order, which removeEldestEntry relies on to
     * evict the least recently used page.
     */
    private final Map<Integer, List<SQLRow>> pages = new LinkedHashMap<Integer, List<SQLRow>>(MAX_SIZE, 0.75f, true) {
        private static final long serialVersionUID = 633572089429335911L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, List<SQLRow>> eldest) {
            if (size() > MAX_SIZE) {
                return true;
            }
            return false;
        }
    };

    public static ParquetPageCache getInstance(String tableName) {
        if (!instances.containsKey(tableName)) {
            instances.put(tableName, new ParquetPageCache());
        }

        return instances.get(tableName);
    }

    public static void close(String tableName) {
        instances.remove(tableName);
    }

    private ParquetPageCache() {
    }

    public void write(int page, List<SQLRow> rowList) {
        pages.put(page, rowList);
    }

    public int getLatestKey() {
        if (pages.size() == 0) {
            return -1;
        } else {
            // The last key in access order, which is the page written or read most recently; -1
            // when the cache is empty.
            return (int) pages.keySet().toArray()[pages.size() - 1];
        }
    }

    public int getEldestKey() {
        // The first key in access order; the cache must not be empty, or indexing position 0
        // throws.
        return (int) pages.keySet().toArray()[0];
    }

    public List<SQLRow> read(int page) {
        return pages.getOrDefault(page, null);
    }

    public boolean hit(int page) {
        // containsKey does not change the access order, unlike read.
        return pages.containsKey(page);
    }

    public void reset() {
        pages.clear();
    }

}
