package com.norrolix.dts.plugin.sybase.dm7.task.compare;

import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Only source-side reads are converted here; target-side reads go straight to the base class.
 * Sybase large objects cannot be read once the cursor has moved on, so they are read at once,
 * as the copy task does.
 */
public class CompareDataTask extends BaseCompareDataTask {

    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }

    /**
     * The extract SQL quotes names with double quotes, which Sybase reads as identifiers only with
     * quoted_identifier on. A failure is only logged, as in the copy task.
     */
    @Override
    protected void processExtractSession(boolean source, int index, DTSSession session) {
        super.processExtractSession(source, index, session);
        if (!source || session == null) {
            return;
        }
        Statement stmt = null;
        try {
            stmt = session.getConnection().createStatement();
            stmt.execute("SET quoted_identifier ON");
        } catch (Exception e) {
            logWarn(e.getMessage(), null, e);
        } finally {
            MiscUtil.close(stmt);
        }
    }

    @Override
    protected Object getValueFromRs(boolean source, Connection connection, ResultSet rs, int columnIndex, Column column,
                                    Column mappingColumn, CompareDataConfig dataStrategy) throws SQLException, IOException {
        if (!source) {
            return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
        switch (column.getColumnType()) {
            case Types.LONGVARCHAR:
            case Types.CLOB:
                // text and unitext: the whole value as a string.
                return readAll(rs.getCharacterStream(columnIndex));
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // image: the whole value as bytes.
                return rs.getBytes(columnIndex);
            default:
                return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataStrategy);
        }
    }

    /**
     * Null for a null stream, otherwise all its characters.
     */
    private String readAll(Reader reader) throws IOException {
        if (reader == null) {
            return null;
        }
        try {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[1024];
            int num;
            while ((num = reader.read(buf)) != -1) {
                text.append(buf, 0, num);
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
