/*
 * Previews rows from a transformer's source session in a dialog, giving the base preview dialog
 * its session, each page of rows and each column value. setTransformer must be called before use,
 * because getSession, getSQLTable, getValue, processValue and handleException all read the
 * transformer. getSQLTable fetches a page either through the source dialect's limit SQL or, when
 * the dialect leaves the SQL unchanged, by handing the offset and row cap to the result-set
 * processor. getValue reads each column by its JDBC type code, mostly through the processor's
 * default reading, and processValue then turns LOBs, structs and arrays into displayable values
 * depending on the source dialect class.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.DefaultResultSetProcessor;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.dialect.DB2Dialect;
import com.norrolix.dts.plugin.support.dialect.DmDialect;
import com.norrolix.dts.plugin.support.dialect.OracleDialect;
import com.norrolix.tool.dialog.BasePreviewDataDialog;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;

import org.eclipse.swt.widgets.Shell;

public class PreviewDataDialog2 extends BasePreviewDataDialog
{
    /**
     * Supplies the source session, the source dialect and dialect-specific conversions; it is set
     * through setTransformer and must be non-null before any preview query or value read.
     */
    private ITransformer transformer;
    
    /**
     * Obtained once per dialog from DaoFactory and used for every preview select; it runs against
     * whatever session getSQLTable has just put into SessionContext.
     */
    private IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
    
    public PreviewDataDialog2(Shell parent)
    {
        super(parent);
    }
    
    @Override
    protected Session getSession()
    {
        // Preview queries run against the transformer's source side, never its destination.
        return transformer.getMetaData().getSourceSession();
    }
    
    public void setTransformer(ITransformer transformer)
    {
        this.transformer = transformer;
    }
    
    @Override
    protected SQLTable getSQLTable(Session session, DefaultResultSetProcessor resultSetProcessor,
        long startRow, int maxRows)
    {
        SQLTable rSet = null;
        // Binds the session to the current context before selecting, since jdbcDao.select takes no
        // session argument.
        SessionContext.setCurrentSession(session);
        
        // A negative maxRows means no paging: the whole result is selected without the processor,
        // so startRow is ignored.
        if (maxRows < 0)
        {
            rSet = jdbcDao.select(getSql());
        }
        else
        {
            // startRow is narrowed to int for the dialect; the dialect returns the SQL with its
            // paging clause added, or the same text when it adds none.
            String newSql =
                transformer.getSourceDialect().getLimitString(getSql(), (int)startRow, maxRows);
            
            // An unchanged string means the dialect added no limit, so paging falls back to the
            // processor: for example startRow 200 and maxRows 100 make it skip 200 rows of the
            // full result and keep the next 100.
            if (getSql().equals(newSql))
            {
                resultSetProcessor.setOffset(startRow);
                resultSetProcessor.setMaxRows(maxRows);
                rSet = jdbcDao.select(getSql(), resultSetProcessor);
            }
            else
            {
                // The rewritten SQL already pages in the database, so the processor's offset and
                // row cap are left as they were.
                rSet = jdbcDao.select(newSql, resultSetProcessor);
            }
        }
        return rSet;
    }
    
    @Override
    protected Object getValue(PreviewDataResultSetProcessor resultSetProcessor, ResultSet rs,
        SQLRow sqlRow, int modelColumnIndex, int dbColumnIndex, int dbColumnType)
        throws SQLException
    {
        // Each case sets value for one type code; cases that only call getSuperValue keep the
        // processor's default reading, while the others read the column straight from rs by its
        // database index.
        Object value = null;
        switch (dbColumnType)
        {
            // NCHAR, NVARCHAR2
            case Types.NCHAR:
            case Types.NVARCHAR:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            
            //NUMBER
            case Types.NUMERIC:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                
                break;
            
            // FLOAT, BINARY_FLOAT, BINARY_DOUBLE
            case Types.FLOAT:
            case 100:
            case 101:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            
            // CHAR, VARCHAR, VARCHAR2
            case Types.CHAR:
            case Types.VARCHAR:
                // The US7ASCII branch can only be taken when the source dialect is an
                // OracleDialect with a known charset.
                OracleDialect dialect = transformer.getSourceDialect() instanceof OracleDialect
                    ? (OracleDialect)transformer.getSourceDialect() : null;
                String language = dialect == null ? null : dialect.getDbCharset();
                // The charset test is case-insensitive and by substring, so any charset name that
                // contains US7ASCII qualifies.
                if (StringUtil.isNotEmpty(language) && language.toUpperCase()
                    .contains("US7ASCII"))
                {
                    // Raw bytes are read instead of getString so the dialect decodes them itself;
                    // dialect is non-null here because language could only be non-empty if it was.
                    value = dialect.convertUS7ASCIIString(rs.getBytes(dbColumnIndex));
                }
                else
                {
                    value = rs.getString(dbColumnIndex);
                }
                break;
            // DATE
            case Types.DATE:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            // TIMESTAMP, TIMESTAMP WITH TIME ZONE, TIMESTAMP WITH LOCAL TIME ZONE
            case Types.TIMESTAMP:
            case -101:
            case -102:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            // INTERVAL YEAR TO MONTH, INTERVAL DAY TO SECOND
            case -103:
            case -104:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            // BFILE
            case -13:
                // Called reflectively, so no driver-specific type is referenced in this class; the
                // result is the locator object or null.
                value = ReflectUtil.executeMethod(rs,
                    "getBFILE",
                    new Class[] {int.class},
                    new Object[] {dbColumnIndex});
                if (value == null)
                {
                    value = null;
                }
                else
                {
                    // Shows the locator as its directory alias and file name joined by a colon,
                    // e.g. alias DATA_DIR and name a.txt give DATA_DIR:a.txt.
                    value = ReflectUtil.executeMethod(value, "getDirAlias") + ":"
                        + ReflectUtil.executeMethod(value, "getName");
                }
                break;
            // ROWID
            case Types.ROWID:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            
            // RAW
            case Types.LONGVARBINARY:
                byte[] bs = rs.getBytes(dbColumnIndex);
                // wasNull refers to the getBytes read just made, so a SQL NULL gives null.
                if (rs.wasNull())
                {
                    value = null;
                }
                else
                {
                    value = bs;
                }
                break;
            // BLOB
            case Types.BLOB:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            // CLOB NCLOB
            case Types.CLOB:
            case Types.NCLOB:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
            // OPAQUE
            case 2007:
                // The object read is kept as is when it is null or when the reflective getValue
                // call throws; otherwise the getValue result replaces it.
                value = rs.getObject(dbColumnIndex);
                if (value != null)
                {
                    try
                    {
                        value = ReflectUtil.executeMethod(value, "getValue");
                    }
                    catch (Exception e)
                    {
                        // ignore exception.
                    }
                }
                break;
            
            default:
                value = resultSetProcessor.getSuperValue(rs,
                    sqlRow,
                    modelColumnIndex,
                    dbColumnIndex,
                    dbColumnType);
                break;
        }
        return value;
    }
    
    @Override
    protected Object processValue(Object value)
        throws SQLException
    {
        // Null needs no conversion for any dialect, so it returns before any type check.
        if (value == null)
        {
            return null;
        }
        
        // LOB conversion happens only when the source dialect is a DB2Dialect; for other dialects
        // Clob and Blob values pass through unchanged.
        if (transformer.getSourceDialect() instanceof DB2Dialect)
        {
            if (value instanceof Clob)
            {
                Clob clob = (Clob)value;
                String text = null;
                long length = clob.length();
                // maxLobSize is in megabytes: with maxLobSize 2 the cap is 2 * 1024 * 1024 =
                // 2097152, so a longer CLOB is read through getClobData with start 1 and that
                // limit, and a shorter one is read in full.
                if (length > maxLobSize * 1024 * 1024)
                {
                    text = JdbcUtil.getClobData(clob, 1, maxLobSize * 1024 * 1024);
                }
                else
                {
                    text = JdbcUtil.getClobData(clob);
                }
                value = text;
            }
            else if (value instanceof Blob)
            {
                // BLOBs get the same megabyte cap as CLOBs, and the bytes read are then shown as a
                // hex string instead of raw bytes.
                Blob blob = (Blob)value;
                byte[] bytes = null;
                long length = blob.length();
                if (length > maxLobSize * 1024 * 1024)
                {
                    bytes = JdbcUtil.getBlobData(blob, 1, maxLobSize * 1024 * 1024);
                }
                else
                {
                    bytes = JdbcUtil.getBlobData(blob);
                }
                value = StringUtil.bytesToHexString(bytes, true);
            }
        }
        
        // Oracle Struct / Array type
        if (transformer.getSourceDialect() instanceof OracleDialect
            && (value instanceof Struct || value instanceof Array))
        {
            // The converted text replaces value and processing continues to the remaining checks.
            value = ((OracleDialect)transformer.getSourceDialect()).convertStructTOstr(value);
        }
        
        // dm array类型
        if (transformer.getSourceDialect() instanceof DmDialect
            && (value instanceof Struct || value instanceof Array))
        {
            // Returns at once with the generic SQLUtil conversion rather than a dialect method.
            return SQLUtil.convertStructTOstr(value);
        }
        
        return value;
    }
    
    @Override
    protected void handleException(Throwable t)
    {
        // When ReconnectManager reports that it handled the throwable, no dialog is shown;
        // otherwise its message and stack go to an ExceptionDialog.
        if (!ReconnectManager.handleException(getShell(), transformer, t))
        {
            ExceptionDialog.showException(getShell(), t.getMessage(), t, false);
        }
    }
}
