/*
 * Reads every directory from the service of the side named by the source flag and orders them by
 * name through equalName. Each one becomes a CompareObject and is counted with totalChanged, and
 * the complete array is passed to putBuf as one batch.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 两库目录对比
 */
public class BaseCompareDirectorysTask extends BaseCompareObjExistTask {

    public BaseCompareDirectorysTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.COMPARE_DIRECTORYS;
    }

    /**
     * The item may be null here, so the name comes from the item type alone.
     */
    @Override
    public String getTaskName() {
        return Messages.getMessage("dts.compare.task.name", new Object[] { Globals.getItemTypeName(25, false) });
    }

    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {
        int batchRow = 0;
        CompareObject[] rows = null;
        Directory[] dbObjects = service.getDirectorys(session, null, null);
        // Both sides use this same comparator, so their batches share one name order.
        Arrays.sort(dbObjects, new Comparator<Directory>() {
            @Override
            public int compare(Directory o1, Directory o2) {
                return equalName(o1, o2);
            }
        });
        // An empty side still yields a one-slot array, so putBuf receives an array with a single
        // null element rather than a zero-length one.
        rows = new CompareObject[dbObjects.length == 0 ? 1 : dbObjects.length];
        for (Directory dbObject : dbObjects) {
            // This test runs before every directory, and Thread.interrupted() clears the interrupt
            // flag as it reads it. After a stop, the remaining slots stay null, and what was
            // filled so far is still handed to putBuf.
            if (Thread.interrupted() || compareError != null || extractError != null || getTaskStatus() == TaskStatus.CANCELED || stopNormalCompare) {
                break;
            }
            CompareObject co = new CompareObject();
            co.setCompareValue(dbObject);
            rows[batchRow++] = co;
            totalChanged(source, 1);
        }
        putBuf(source, rows);
        // Releases this method's hold on the batch after putBuf.
        rows = null;
    }

}
