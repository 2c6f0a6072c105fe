/*
 * Defines the store used to hold one side of a comparison. Rows are added in batches, finished
 * with addEnd, walked by key, and have their details loaded on demand. Its defaults turn a row's
 * rowid, id and details into a JSON string array and read that array back.
 */
package com.norrolix.dts.plugin.support.task.compare.diff;

import com.norrolix.common.util.JsonUtil;
import com.norrolix.dts.core.model.compare.CompareObject;

import java.util.function.Function;

public interface ICompareDiffProcessor extends AutoCloseable{

    void add(CompareObject[] cos) throws Throwable;

    void addEnd() throws Throwable;

    void traverseKey(Function<CompareObject, Boolean> fun) throws Throwable;

    void fillDetail(CompareObject co);

    default String getKey(CompareObject co) {
        // Throws ClassCastException if the compare value is not a String.
        return (String) co.getCompareValue();
    }

    /**
     * Builds [rowid, id, details...]; for example, rowid "r1", id "7" and details ["a","b"] become
     * a JSON array of "r1", "7", "a" and "b". Null details give a two-element array.
     */
    default String getValue(CompareObject v) {
        String[] strs = null;
        String[] details = v.getDetails();
        if (details != null) {
            strs = new String[details.length + 2];
        } else {
            strs = new String[2];
        }
        strs[0] = v.getRowid();
        strs[1] = v.getId();
        if (details != null) {
            int i = 2;
            for (String detail : details) {
                strs[i++] = detail;
            }
        }
        return JsonUtil.toJson(strs);
    }

    default void fillKey(CompareObject c, String k) {
        c.setCompareValue(k);
    }

    /**
     * Inverse of getValue: the array needs at least two elements, and exactly two gives an empty
     * details array, not null.
     */
    default void fillDetail(CompareObject co, String detail) {
        String[] values = JsonUtil.fromJson(detail, String[].class);
        co.setRowid(values[0]);
        co.setId(values[1]);
        String[] details = new String[values.length - 2];
        for (int i = 2; i < values.length; i++) {
            details[i - 2] = values[i];
        }
        co.setDetails(details);
    }
}
