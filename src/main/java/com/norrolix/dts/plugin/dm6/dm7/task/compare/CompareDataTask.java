/*
 * Binds row-identifier parameters for the data comparison task, giving the source side its own
 * binding and leaving the destination side to the parent class.
 */
package com.norrolix.dts.plugin.dm6.dm7.task.compare;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CompareDataTask extends BaseCompareDataTask {

    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    @Override
    protected void bindRowidParam(boolean source, PreparedStatement stmtSource, int index, String relyValue) {
        // Only the source side is handled here. The destination statement keeps the parent's
        // binding logic unchanged.
        if (!source) {
            super.bindRowidParam(source, stmtSource, index, relyValue);
        } else {
            try {
                // The row identifier arrives as hex text and is bound as raw bytes. The +1
                // converts the zero-based index to JDBC's one-based parameter position, so index 0
                // fills the first placeholder.
                stmtSource.setBytes(index + 1, StringUtil.hexStringToBytes(relyValue));
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
