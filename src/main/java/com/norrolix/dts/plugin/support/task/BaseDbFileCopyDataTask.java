/*
 * Reads source rows for a same-type database-to-file copy. Large binary and character columns are
 * fetched as Blob and Clob objects, and every other type goes through the inherited conversion.
 * prepare() runs the parent preparation and then caches the destination file's null string, so
 * nullString is only set once prepare has run.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 同构文件复制数据任务
 */
public class BaseDbFileCopyDataTask extends BaseCopyDataTask {

    /**
     * Null marker taken from the destination file settings. It is null until prepare() has run.
     */
    protected String nullString;

    public BaseDbFileCopyDataTask(ITransformer pluginer, BaseItem item) {
        super(pluginer, item);
        // Runs after the parent constructor, so whatever value that constructor gave impWaiting is
        // replaced by false for every instance.
        impWaiting = false;
    }

    @Override
    protected void prepare() {
        super.prepare();
        // The cast throws ClassCastException if the transformer's metadata is not a
        // TransformerMetaData.
        nullString = ((TransformerMetaData)transformer.getMetaData()).getDestFile().getNullString();
    }

    @Override
    protected Object getValueFromRs(Connection sourceConn, ResultSet rs, int rsColIndex, int sourceColumntype,
            String sourceTypeName, Column column) throws SQLException {
        Object obj;
        switch (sourceColumntype) {
        // BLOB and LONGVARBINARY both yield a java.sql.Blob, while CLOB and LONGVARCHAR yield a
        // java.sql.Clob.
        case Types.BLOB:
        case Types.LONGVARBINARY:
            obj = rs.getBlob(rsColIndex);
            break;
        case Types.CLOB:
        case Types.LONGVARCHAR:
            obj = rs.getClob(rsColIndex);
            break;
        default:
            obj = super.getValueFromRs(sourceConn, rs, rsColIndex, sourceColumntype, sourceTypeName, column);
        }
        return obj;
    }

    @Override
    protected void clearBuffer() {
        // Adds nothing to the inherited behaviour.
        super.clearBuffer();
    }
}
