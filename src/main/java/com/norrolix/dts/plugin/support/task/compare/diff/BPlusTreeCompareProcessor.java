/*
 * Keeps comparison rows in an on-disk B+ tree whose keys are the compare values and whose values
 * are JSON detail strings, so they can be read back later in key order. The constructor empties
 * the key directory, and the value directory when it differs, before building the tree. Callers
 * insert batches with add and may call addEnd. They then walk entries with traverseKey (keys plus
 * detail positions, with details loaded later through fillDetail) or with traverse (details filled
 * inline). Entries whose leaf value is marked deleted are skipped.
 */
package com.norrolix.dts.plugin.support.task.compare.diff;

import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.cache.bplustree.BPlusTree;
import com.norrolix.dts.core.cache.bplustree.Serializer;
import com.norrolix.dts.core.model.compare.CompareObject;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Function;

/**
 * 使用自定义的BPlusTree在本地磁盘存储比对数据
 **/
public class BPlusTreeCompareProcessor implements ICompareDiffProcessor{

    private BPlusTree<String,String> tree;
    private String path;
    /**
     * Stays true when values share the key directory; set false when a separate value directory is
     * given, which makes close call manageValue on the tree.
     */
    private boolean delValue = true;

    public BPlusTreeCompareProcessor(String path, String valuePath, int keySegmentM, int valueSegmentM) {
        this.path = path;
        File dir = new File(path);
        clearDir(dir);
        File valueDir = dir;
        if (!StringUtil.equals(path, valuePath)) {
            valueDir = new File(valuePath);
            clearDir(valueDir);
            delValue = false;
        }
        try {
            // Segment sizes arrive in megabytes and are scaled by 1024*1024 to bytes; for example,
            // keySegmentM 4 gives 4194304.
            tree = new BPlusTree<>(255, Comparator.naturalOrder(), dir, valueDir, Serializer.string(33),
                    Serializer.string(-1), keySegmentM * 1024 * 1024, valueSegmentM * 1024 * 1024);
        } catch (Exception e) {
            MiscUtil.close(this);
            throw new RuntimeException(e);
        }
    }

    /**
     * Failures are only printed, so construction goes on with whatever the directory now holds.
     */
    private void clearDir(File dir) {
        try {
            FileUtil.delete(dir);
            dir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws Exception {
        if (!delValue)
            tree.manageValue();
        MiscUtil.close(tree);
        // Only the key directory path is deleted here; a separate value directory is left to the
        // tree's manageValue call.
        FileUtil.delete(path);
    }

    public void add(CompareObject[] cos) throws Exception{
        for (CompareObject co : cos) {
            // Each batch is committed right after its inserts, so addEnd only repeats a commit
            // with nothing pending.
            tree.insert(getKey(co), getValue(co));
        }
        tree.commit();
    }

    public void addEnd() throws Exception {
        tree.commit();
    }

    protected String getFindKey(CompareObject co) {
        return getKey(co);
    }

    private boolean isDeleted(CompareObject co) {
        return tree.nodeLeafValueIsDeleted(co.getDetailPos());
    }

    /**
     * Each iterator element carries only the key and the detail position; fillDetail later uses
     * that position to load the value, and a false return from func stops the walk.
     */
    public void traverseKey(Function<CompareObject, Boolean> func) {
        Iterator<CompareObject> it = tree.findKeyAll((k, v) -> {
            CompareObject c = new CompareObject();
            fillKey(c, k);
            c.setDetailPos(v);
            return c;
        });
        while (it.hasNext()) {
            CompareObject co = it.next();
            if (!isDeleted(co) && !func.apply(co)) break;
        }
    }

    public void traverse(Function<CompareObject, Boolean> func) {
        Iterator<CompareObject> it = tree.findAll((k, v, detailPos) -> {
            CompareObject c = new CompareObject();
            fillKey(c, k);
            c.setDetailPos(detailPos);
            // A null value leaves the details unset, while the key and position are still passed
            // to func.
            if (v != null) fillDetail(c, v);
            return c;
        });
        while (it.hasNext()) {
            CompareObject co = it.next();
            if (!isDeleted(co) && !func.apply(co)) break;
        }
    }

    @Override
    public void fillDetail(CompareObject co) {
        // Relies on a detail position set by traverseKey or traverse; a deleted or null leaf value
        // leaves co unchanged.
        if (tree.nodeLeafValueIsDeleted(co.getDetailPos())) return ;
        String value = tree.nodeLeafGetValue(co.getDetailPos());
        if (value == null) return ;
        fillDetail(co, value);
    }
}
