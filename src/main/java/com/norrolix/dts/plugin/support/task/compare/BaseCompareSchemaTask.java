/*
 * For each schema-object strategy configured on the item, fetches that kind of object from the
 * side's schema through the transformer, sorts them by name and sends them as one batch. Each
 * strategy yields its own putBuf call, so a side's data arrives as a run of batches in the order
 * the strategy set iterates. The inherited run calls extract once per side.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.compare.IComparator;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

/**
 * 按模式对象策略对比两库模式下的对象
 */
public class BaseCompareSchemaTask extends BaseCompareObjExistTask {

    public BaseCompareSchemaTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.COMPARE_SCHEMA;
    }

    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {
        int batchRow = 0;
        CompareObject[] rows = null;
        Set<Strategy> strategies = item.getSchObjectStrategys();
        for (Strategy strategy : strategies) {
            // This check runs between strategies, so a stop skips the remaining object kinds. The
            // inner loop repeats it for each object using isInterrupted, which leaves the
            // interrupt flag set, while Thread.interrupted() here clears it.
            if (Thread.interrupted() || compareError != null || extractError != null || getTaskStatus() == TaskStatus.CANCELED || stopNormalCompare) {
                break;
            }
            // The transformer must implement IComparator, or the cast throws ClassCastException.
            // The schema is the source or destination schema according to the side.
            TransformObject[] dbObjects = ((IComparator) transformer).getObjectsByStrategy(strategy, service, session,
                    source ? item.getSourceSchema() : item.getDestSchema(), null, null);
            Arrays.sort(dbObjects, new Comparator<TransformObject>() {
                @Override
                public int compare(TransformObject o1, TransformObject o2) {
                    return equalName(o1, o2);
                }
            });
            // A fresh array is made for each strategy and is never empty, so a strategy with no
            // objects sends one null slot.
            rows = new CompareObject[dbObjects.length == 0 ? 1 : dbObjects.length];
            for (TransformObject dbObject : dbObjects) {
                if (Thread.currentThread().isInterrupted() || compareError != null || extractError != null || getTaskStatus() == TaskStatus.CANCELED || stopNormalCompare) {
                    break;
                }
                CompareObject co = new CompareObject();
                co.setCompareValue(dbObject);
                rows[batchRow++] = co;
                totalChanged(source, 1);
            }
            putBuf(source, rows);
            // The counter is reset so the next strategy's array fills from index 0.
            batchRow = 0;
        }
        rows = null;
    }
}
