/*
 * Wraps one fast loader Instance through its life: init creates and allocates it, writes
 * connection, identity, SSL and charset attributes, hands the load options to
 * buildInstanceProperties, then initializes it against the target table. On any init failure a
 * DataAccessException is thrown. The later methods all work on that same handle until free unloads
 * it and nulls the field. buildControl is static and uses no handle; it assembles load control
 * text from a text transform file and the destination columns, in the form that setControl passes
 * to the instance.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Dm7FastLoaderProperty;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtDm7FastLoaderProperty;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.floader.Instance;

/**
 * FLDR API操作的封装类
 */
public class Dm7FastLoader
{

    /**
     * Set by init and set to null by free; most methods dereference it directly, so they need a
     * successful init and no earlier free, and only getSendRows and free check for null.
     */
    private Instance instance;

    /**
     * 分配和初始化Instance
     */
    public void init(Session sqlSession, int identityIndex, boolean identityInsert, String tableName, Dm7FastLoaderProperty fldrProperty)
    {
        instance = new Instance();
        // 分配Instance
        boolean success = instance.allocInstance();
        // When allocation fails nothing is configured and the alloc-fail message is thrown.
        if (success)
        {
            instance.setAttribute(1, sqlSession.getHost());
            instance.setAttribute(4, sqlSession.getPort());
            instance.setAttribute(2, sqlSession.getUserName());
            instance.setAttribute(3, sqlSession.getPassword());
            // Attribute 6 is "1" only when identityIndex is 0 or more and identityInsert is true;
            // identityIndex -1 gives "0" whatever identityInsert is.
            instance.setAttribute(6, identityIndex >= 0 && identityInsert ? "1" : "0");
            // sqlSession is cast to DTSSession for the SSL settings, so a session of another type
            // throws ClassCastException here.
            if (StringUtil.isNotEmpty(((DTSSession) sqlSession).getSslDir()))
            {
                // The SSL password is written only when an SSL directory is also given; a password
                // alone is ignored.
                instance.setAttribute(35, ((DTSSession) sqlSession).getSslDir());
                if (StringUtil.isNotEmpty(((DTSSession) sqlSession).getSslPwd()))
                    instance.setAttribute(41, ((DTSSession) sqlSession).getSslPwd());
            }

            // The session's DbCharSet is written before buildInstanceProperties runs, so for
            // text-file properties the file's charset written there replaces it.
            instance.setAttribute(19, (String) sqlSession.get("DbCharSet"));
            // 构造通用参数
            buildInstanceProperties(fldrProperty);

            // 初始化Instance
            success = instance.initializeInstance(null, null, null, tableName);
            // The loader's own error text is appended to the "error.sendData.info" message, or the
            // generic "error.sendData" message is used when that text is empty; free runs before
            // the throw, so the field is null afterwards.
            if (!success)
            {
                String message = getErrorMsg();
                if (StringUtil.isNotEmpty(message))
                {
                    message = new StringBuilder(String.valueOf(Messages.getMessage("error.sendData.info"))).append(message)
                            .toString();
                }
                else
                {
                    message = Messages.getMessage("error.sendData");
                }
                free();
                throw new DataAccessException(message);
            }
        }
        else
        {
            throw new DataAccessException(Messages.getMessage("error.fldr.allocInstance.fail"));
        }
    }

    /**
     * In init this runs after allocation and before initializeInstance. For each numeric option,
     * -1 means "not given" and leaves that attribute as the instance already has it.
     */
    public void buildInstanceProperties(Dm7FastLoaderProperty fldrProperty)
    {
        // MPP
        instance.setAttribute(34, fldrProperty.isMppClient() ? "1" : "0");
        // 任务线程数
        if (fldrProperty.getTaskThreadNum() != -1)
        {
            instance.setAttribute(42,
                    String.valueOf(fldrProperty.getTaskThreadNum()));
        }
        // 是否预排序
        instance.setAttribute(8, fldrProperty.isDataSorted() ? "1" : "0");
        // 索引重建参数
        instance.setAttribute(9, String.valueOf(fldrProperty.getIndexOption()));
        // 坏文件
        if (StringUtil.isNotEmpty(fldrProperty.getBadFile()))
            instance.setAttribute(17, fldrProperty.getBadFile());
        // 日志文件
        if (StringUtil.isNotEmpty(fldrProperty.getLogFile()))
            instance.setAttribute(24, fldrProperty.getLogFile());
        // Bldr数目
        if (fldrProperty.getBldrNum() != -1)
            instance.setAttribute(47, String.valueOf(fldrProperty.getBldrNum()));
        // Bdta大小
        if (fldrProperty.getBdtaSize() != -1)
            instance.setAttribute(48, String.valueOf(fldrProperty.getBdtaSize()));
        // 表压缩标记
        instance.setAttribute(49, fldrProperty.isCompressFlag() ? "1" : "0");
        // 是否支持多层分区
        instance.setAttribute(52, fldrProperty.isEnableClassType() ? "1" : "0");
        // 内存刷库使能
        instance.setAttribute(56, fldrProperty.isFlushFlag() ? "1" : "0");
        // 最大错误行数
        instance.setAttribute(30, String.valueOf(Integer.MAX_VALUE));
        // Attribute 30 has just been set to Integer.MAX_VALUE as the default error limit; for
        // text-file properties, errorsPermit may replace it below, and the file charset replaces
        // attribute 19.
        if (fldrProperty instanceof TxtDm7FastLoaderProperty)
        {
            TxtDm7FastLoaderProperty txtDm7FastLoaderProperty = (TxtDm7FastLoaderProperty) fldrProperty;
            // 字符集
            instance.setAttribute(19, txtDm7FastLoaderProperty.getCharSet());
            // 大对象类型
            instance.setAttribute(50, txtDm7FastLoaderProperty.getBlobType());
            // 大对象文件目录
            instance.setAttribute(36, txtDm7FastLoaderProperty.getLobDirectory());
            // 最大错误行数
            if (txtDm7FastLoaderProperty.getErrorsPermit() != -1)
                instance.setAttribute(30,
                        String.valueOf(txtDm7FastLoaderProperty.getErrorsPermit()));
            // 跳过行数
            if (txtDm7FastLoaderProperty.getSkipRows() != -1)
                if (txtDm7FastLoaderProperty.isShowColumnName())
                {
                    // A header row adds one to the skip count: skipRows 2 with showColumnName
                    // gives 3, skipRows -1 with showColumnName gives 1, and skipRows -1 without it
                    // leaves attribute 25 unset.
                    instance.setAttribute(25,
                            String.valueOf(txtDm7FastLoaderProperty.getSkipRows() + 1));
                }
                else
                {
                    instance.setAttribute(25,
                            String.valueOf(txtDm7FastLoaderProperty.getSkipRows()));
                }
            else
            {
                if (txtDm7FastLoaderProperty.isShowColumnName())
                    instance.setAttribute(25, String.valueOf(1));
            }
            // 装载行数
            if (txtDm7FastLoaderProperty.getLoadRows() != -1)
                instance.setAttribute(26,
                        String.valueOf(txtDm7FastLoaderProperty.getLoadRows()));
            // buffer size大小
            if (txtDm7FastLoaderProperty.getBufferSize() != -1)
                instance.setAttribute(38,
                        String.valueOf(txtDm7FastLoaderProperty.getBufferSize()));
            // 读取行数
            if (txtDm7FastLoaderProperty.getReadRows() != -1L)
                instance.setAttribute(27, String.valueOf(txtDm7FastLoaderProperty.getReadRows()));
            // 空值字符串
            if (StringUtil.isNotEmpty(txtDm7FastLoaderProperty.getNullStr()))
                instance.setAttribute(59, txtDm7FastLoaderProperty.getNullStr());
            // SINGLE_HLDR_HP选项
            instance.setAttribute(60, String.valueOf(txtDm7FastLoaderProperty.isSingleHldrHp()));
        }
    }

    /**
     * 设置外部控制信息
     */
    public long setControl(String ctl)
    {
        // Passes the control text straight to the instance and returns its result unchanged.
        return instance.setControl(ctl);
    }

    /**
     * 获取发送行数
     */
    public long getSendRows()
    {
        // Unlike the other readers, this tolerates a freed or never-created instance and reports
        // 0.
        if (instance != null)
            return instance.getSendRows();
        return 0;
    }

    /**
     * 获取的错误行数
     */
    public long getErrorRows()
    {
        // Attribute 16 is read as text: null or empty gives 0, and a non-numeric value throws
        // NumberFormatException.
        String error_rows = instance.getAttribute(16);
        if (StringUtil.isNotEmpty(error_rows))
        {
            return Long.parseLong(error_rows);
        }
        return 0;
    }

    /**
     * 将缓冲区数据发送到服务器处理强制安全批处理
     */
    public long flush()
    {
        // Returns the batch result as is; no error text is fetched here, so callers use
        // getErrorMsg for details.
        return instance.batch();
    }

    /**
     * 将缓冲区数据发送到服务器处理,结束FastLoader
     */
    public long done()
    {
        // finish() runs first so attribute 13 is read after the load ends; a null or non-numeric
        // value throws NumberFormatException.
        instance.finish();
        return Long.parseLong(instance.getAttribute(13));
    }

    /**
     * 释放Instance
     */
    public void free()
    {
        // Uninitialize comes before releasing the handle; nulling the field makes a second call do
        // nothing and makes getSendRows return 0.
        if (instance != null)
        {
            instance.unitialize();
            instance.free();
            instance = null;
        }
    }

    /**
     * 返回错误信息
     */
    public String getErrorMsg()
    {
        return instance.getErrorMsg();
    }

    /**
     * 获取Instance
     */
    public Instance getInstance()
    {
        return instance;
    }

    /**
     * 获取坏文件路径
     */
    public String getBadFile()
    {
        return instance.getAttribute(17);
    }

    /**
     * 获取日志文件路径
     */
    public String getLogFile()
    {
        return instance.getAttribute(24);
    }

    /**
     * 构造Control
     */
    public static String buildControl(String tableName, TransformItem transformItem, Column[] destColumns)
    {
        // Each clause goes on its own line ended by StringUtil.LINE_SEPARATOR: load, infile, str
        // X, into table, fields, then an optional column list. The item's transform file must be a
        // TxtTransformFile or the cast throws ClassCastException.
        StringBuilder sb = new StringBuilder();
        TxtTransformFile transformFile = (TxtTransformFile) transformItem.getTransformFile();
        sb.append(new StringBuilder("load").append(StringUtil.LINE_SEPARATOR).toString());
        // The file name goes through SQLUtil.processSingleQuoteOfName before quoting; tableName is
        // inserted as given.
        sb.append(new StringBuilder("infile '").append(SQLUtil.processSingleQuoteOfName(transformFile.getFileName())).append("'")
                .append(StringUtil.LINE_SEPARATOR).toString());
        // The row separator is always written in X '...' form: a hex separator is used as is,
        // otherwise its String.getBytes() bytes, taken in the platform default charset, go through
        // bytesToHexString.
        sb.append(new StringBuilder("str X '")
                .append(transformFile.isRowSepHex()
                        ? transformFile.getRowSeparator()
                        : StringUtil.bytesToHexString((transformFile.getRowSeparator().getBytes())))
                .append("'").append(StringUtil.LINE_SEPARATOR).toString());
        sb.append(new StringBuilder("into table ").append(tableName).append(StringUtil.LINE_SEPARATOR)
                .toString());
        // The hex flag only chooses between the X '...' and plain '...' forms; the separator text
        // is inserted unchanged in both.
        if (transformFile.isColumnSepHex())
        {
            sb.append(new StringBuilder("fields X '").append(transformFile.getColumnSeparator()).append("'")
                    .append(StringUtil.LINE_SEPARATOR).toString());
        }
        else
        {
            sb.append(new StringBuilder("fields '").append(transformFile.getColumnSeparator()).append("'")
                    .append(StringUtil.LINE_SEPARATOR).toString());
        }
        // With null destColumns no column list is written; an empty array writes only the "(" and
        // ")" lines.
        if (destColumns != null)
        {
            sb.append(new StringBuilder("(").append(StringUtil.LINE_SEPARATOR).toString());
            int len = destColumns.length;
            for (int i = 0; i < len; i++)
            {
                Column column = destColumns[i];
                sb.append(new StringBuilder(String.valueOf(column.getColumnName())).append(" ").toString());
                // Columns A and B with the non-hex quote " give the lines A ENCLOSE BY '"', and B
                // ENCLOSE BY '"' between the parentheses; an empty quote leaves only the names.
                // The comma goes after every column but the last.
                if (StringUtil.isNotEmpty(transformFile.getTextQuote()))
                {
                    if (transformFile.isTextSepHex())
                    {
                        sb.append(new StringBuilder("ENCLOSE BY X '").append(transformFile.getTextQuote()).append("'").toString());
                    }
                    else
                    {
                        sb.append(new StringBuilder("ENCLOSE BY '").append(SQLUtil.processSingleQuoteOfName(transformFile.getTextQuote())).append("'").toString());
                    }
                }
                if (i != len - 1)
                {
                    sb.append(",");
                }
                sb.append(StringUtil.LINE_SEPARATOR);
            }
            sb.append(new StringBuilder(")").append(StringUtil.LINE_SEPARATOR).toString());
        }
        return sb.toString();
    }
}
