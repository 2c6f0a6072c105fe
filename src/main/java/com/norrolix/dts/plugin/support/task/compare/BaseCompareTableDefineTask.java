/*
 * Compares the definition of one table between source and destination, reusing the single-object
 * comparison but taking the tables from the item. It does not add to the summary count. Its result
 * text is the stored difference reason, or a localized "same" message when there is none.
 */
package com.norrolix.dts.plugin.support.task.compare;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.compare.CompareObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * 对比表定义
 */
public class BaseCompareTableDefineTask extends BaseCompareObjTask {

    public BaseCompareTableDefineTask(IPluginer transformer, BaseItem item) {
        super(transformer, item);
    }

    @Override
    public int getTaskType() {
        return TaskType.COMPARE_TABLE_DEFINE;
    }

    @Override
    protected void doRun() throws Throwable {
        super.doRun();
    }

    @Override
    protected boolean needUpdateSummaryCount() {
        return false;
    }

    @Override
    protected void extract(boolean source, int threadNo, IDbService service, Session session) throws Throwable {
        // The tables come from getSourceTable and getDestTable, while the inherited doRun checks
        // the item's source and destination objects for null.
        Table table = source ? item.getSourceTable() : item.getDestTable();
        putBuf(source, table);
    }

    @Override
    protected int doCompare(CompareObject source, CompareObject dest) {
        return super.doCompare(source, dest);
    }

    @Override
    protected String doGetResultDesc() {

        String result = "";

        // diffReason is filled by buildReason at the first mismatching property; when it is empty
        // or null, the "same" message is returned instead.
        if (StringUtil.isNotEmpty(diffReason)) {
            result = diffReason;
        }
        if (StringUtil.isEmpty(result)) {
            return Messages.getMessage("dts.compare.result.same");
        } else {
            return result;
        }
    }
}
