/*
 * Comparison task that reads column values for the inherited compare logic, special-casing only
 * source-side columns of JDBC type SQLXML named XML. Those values are streamed, read fully and
 * reinterpreted from ISO-8859-1 bytes as GBK text. Destination values and every other source type
 * go to the base reader unchanged.
 */
package com.norrolix.dts.plugin.db2.dm7.task.compare;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.compare.CompareDataConfig;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.task.compare.BaseCompareDataTask;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * DB2到DM7的数据比较
 */
public class CompareDataTask extends BaseCompareDataTask {


    public CompareDataTask(IPluginer pluginer, BaseItem item) {
        super(pluginer, item);
    }


    @Override
    protected Object getValueFromRs(
            boolean source,
            Connection connection,
            ResultSet rs,
            int columnIndex,
            Column column,
            Column mappingColumn,
            CompareDataConfig dataCompareStrategy) throws SQLException, IOException {
        int columnType = column.getColumnType();
        // The destination side is handed to the base reader before the type name is even looked
        // up.
        if (!source) {
            // 目标数据处理
            return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataCompareStrategy);
        }

        String columnTypeName = column.getColumnTypeName();
        switch (columnType) {
            //DB2其中XML也是2009，不包含dm7，所以直接在plugin里面处理
            case Types.SQLXML:
                // Unlike the copy task, Types.OTHER is not caught here. A read failure is wrapped
                // as an IOException rather than an SQLException.
                if (StringUtil.equalsIgnoreCase(columnTypeName, "XML")) {
                    Reader characterStream = rs.getCharacterStream(columnIndex);
                    if (characterStream == null) {
                        return null;
                    } else {
                        String retStr = null;
                        try {
                            // On failure the read error is raised to the caller.
                            retStr = readFromReader(characterStream);
                        } catch (Exception e) {
                            throw new IOException(e);
                        }

                        try {
                            //此为xml数据原可能编码数据
                            String origEncode = "ISO-8859-1";
                            //目标编码数据
                            String toEncode = "gbk";
                            // ISO-8859-1 maps each char back to one byte, so GBK decoding can
                            // rebuild multi-byte characters that were split into Latin-1 chars.
                            // Chars that cannot be mapped become '?'.
                            return new String(retStr.getBytes(origEncode), toEncode);
                        } catch (UnsupportedEncodingException e) {
                            // If either charset is unavailable, the text is compared as it was
                            // read.
                            return retStr;
                        }
                    }
                } else {
                    return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataCompareStrategy);
                }
            default:
                return super.getValueFromRs(source, connection, rs, columnIndex, column, mappingColumn, dataCompareStrategy);
        }
    }
}
