/*
 * Compares one source object with one destination object, both held by the item, and stops at the
 * first property that differs. doRun handles a missing side and the strategy gate, then hands over
 * to the inherited compare run. That run calls extract for each side, which wraps the object
 * through putBuf, and later passes both wrapped objects to doCompare. A mismatch becomes a
 * readable reason through buidDiffReason and buildReason. Each run ends in doRun's finally block,
 * which updates the summary count unless a subclass turns it off.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.model.compare.CompareProp2;
import com.norrolix.dts.core.model.compare.ComparePropPair;
import com.norrolix.dts.core.model.compare.ObjectCompareProp;
import com.norrolix.dts.core.model.compare.StringCompareProp;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.ComparePropBuilder;

import java.util.List;

/**
 * 单对象比较task
 */
public class BaseCompareObjTask extends BaseCompareTask {

    public BaseCompareObjTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        // This is the generic type code; subclasses return their own TaskType constant instead.
        return 0;
    }

    @Override
    protected void doRun() throws Throwable {

        try {
            // A missing source object ends the run with one differing row and result code 2, so no
            // extraction or property comparison takes place.
            if (item.getSourceObject() == null) {
                diffRowCount = 1;
                setResult(2);
                return;
            }
            // A missing destination also gives one differing row, but with result code 0. Because
            // the source check comes first, a run with both sides missing gets result 2.
            if (item.getDestObject() == null) {
                diffRowCount = 1;
                setResult(0);
                return;
            }
            // Without the COMPARE_DEFINE strategy among the object compare strategies, nothing is
            // compared, but the finally block still reports the current result.
            if (!item.containStrategy(ObjectStrategyConfigs.objCompareStrategys, Strategy.COMPARE_DEFINE)) {
                return;
            }
            super.doRun();
        } finally {
            // This also runs after each early return and after an exception, adding 1 under the
            // item type and the final result.
            if (needUpdateSummaryCount()) {
                transformer.updateSummaryCount(item.getItemType(), getResult(), 1);
            }
        }
    }

    protected boolean needUpdateSummaryCount() {
        return true;
    }

    /**
     * Every object gets id "1", so the single source entry and the single destination entry carry
     * equal ids.
     */
    protected void putBuf(boolean source, TransformObject ro) throws Throwable {
        CompareObject co = new CompareObject();
        co.setCompareValue(ro);
        co.setId("1");
        putOne(source, co);
    }

    @Override
    protected boolean needSessionWhenExtract(boolean source) {
        return false;
    }

    private void buidDiffReason(ComparePropPair propPair) {

        // This takes whichever side exists, to read the property name and kind. At least one side
        // must be non-null, or temp.getName() throws.
        CompareProp2 temp = propPair.getSource() != null ? propPair.getSource() : propPair.getDest();
        // Over-long strings and nested objects are reported by name only, without their values.
        if (temp instanceof StringCompareProp && ((StringCompareProp) temp).isTooLong() || temp instanceof ObjectCompareProp) {

            buildReason(null, null, temp.getName());
        } else {
            // A missing side becomes an empty string, which makes buildReason drop the value part.
            // A present side whose value is null prints as "null".
            buildReason(propPair.getSource() != null ? String.valueOf(propPair.getSource().getValue()) : "",
                    propPair.getDest() != null ? String.valueOf(propPair.getDest().getValue()) : "", temp.getName());
        }

    }

    @Override
    protected int doCompare(CompareObject source, CompareObject dest) {

        TransformObject srcObj = (TransformObject) source.getCompareValue();
        TransformObject destObj = (TransformObject) dest.getCompareValue();
        // The boolean tells which side the props are built for: true for source, false for
        // destination.
        CompareProp2 props[] = ComparePropBuilder.getCompareProps(true, transformer, item, srcObj);
        CompareProp2 destProps[] = ComparePropBuilder.getCompareProps(false, transformer, item, destObj);

        List<ComparePropPair> propPairs = CompareProp2.getComparePropPairs(props, destProps);
        for (int i = 0; i < propPairs.size(); i++) {
            ComparePropPair propPair = propPairs.get(i);
            // Only the first differing pair is explained, because the loop returns there and later
            // pairs are never checked.
            if (!CompareProp2.compare(propPair)) {
                buidDiffReason(propPair);
                return -1;
            }
        }
        return 0;
    }

    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {

        // The object is read from the item rather than through service or session, which fits
        // needSessionWhenExtract returning false.
        putBuf(source, source ? item.getSourceObject() : item.getDestObject());
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    protected boolean isSorted() {
        // Input is reported as already ordered; each side holds a single entry.
        return true;
    }

    @Override
    protected CompareDiff buildDiff(int type, CompareObject source, CompareObject dest) {

        return super.buildDiff(type, source, dest);
    }

    @Override
    protected void doRecordDiff(CompareDiff diff) {
    }

    protected void buildReason(String sourceValue, String destValue, String propName) {

        // Example: name "LEN" with values "10" and "20" gives "LEN(10:20)" followed by the
        // localized diff message. If either value is empty or null, only "LEN" comes before the
        // message.
        String tip = propName;
        if (StringUtil.isNotEmpty(sourceValue) && StringUtil.isNotEmpty(destValue)) {
            tip += "(" + sourceValue + ":" + destValue + ")";
        }

        tip += Messages.getMessage("dts.compare.result.diff");
        setDiffReason(tip);
    }

    @Override
    protected void buildStorageTask(StorageTask storageTask) {
        super.buildStorageTask(storageTask);
    }

}
