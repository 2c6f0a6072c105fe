/*
 * Copies table rows into a DM target, either through the inherited prepared-statement insert path
 * or through bulk-load IDmFldr instances. The useFldr, javaFldr and multiFldr flags pick the mode:
 * beforeImport prepares one shared loader (globalFldr) unless multiFldr is set, in which case each
 * import thread's doImport creates, drains into and closes its own loader. Import threads take
 * BufObject batches from buf until an empty batch arrives, send and commit each one, and keep the
 * first failure in importError; parallelImport then folds loader commit counts into rowHaveCopied
 * and compares them with exported rows. preparedColumns pairs source and destination columns, adds
 * SRID helper columns for geometry and turns bulk load off for geometry, struct/array and
 * expression columns, which buildSelectSql and buildInsertSql then follow. byBytes, read in
 * beforeExport, makes CHAR/VARCHAR data travel as raw bytes.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.fldr.DmFldrConfig;
import com.norrolix.dts.core.fldr.IDmFldr;
import com.norrolix.dts.core.fldr.JavaFldr;
import com.norrolix.dts.core.fldr.JniFldr;
import com.norrolix.dts.core.model.BaseConfigMode;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.NlsFormatConfig;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.BaseMetaData;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 达梦目标端数据复制任务的基类
 */
public class BaseDm7CopyDataTask extends BaseCopyDataTask {
    // 是否使用插件导入方式
    protected boolean useFldr = false;

    /**
     * Shared loader used by every import thread when multiFldr is false; it is assigned in
     * beforeImport and read in doImport and parallelImport, hence volatile.
     */
    protected volatile IDmFldr globalFldr;

    /**
     * Serialises refreshFldrResult so rowCommits and rowHaveCopied are updated by one loader at a
     * time when several per-thread loaders finish together.
     */
    protected Lock fldrLock = new ReentrantLock();

    /**
     * Running total of rows committed by loaders, summed in refreshFldrResult and mirrored into
     * rowHaveCopied; resetCount zeroes it only on a full retry.
     */
    private long rowCommits;

    /**
     * When true each import thread owns a loader created in doImport, sends as thread 1 and
     * numbers its own batches; when false globalFldr is shared and the caller's threadNum is
     * passed on.
     */
    private boolean multiFldr = false;

    /**
     * Passed to IDmFldr.getFldr to choose the Java loader; it also changes the bad-file path, how
     * the table name is given, session setup in beforeImport and the close/cancel handling in
     * doImport and parallelImport.
     */
    protected boolean javaFldr = false;

    /**
     * When set, CHAR and VARCHAR values are read with getBytes and either written through
     * setCharBytes or passed unchanged to the loader, instead of as strings.
     */
    protected boolean byBytes = false;

    public BaseDm7CopyDataTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
    }

	/**
	 * 设置目标端的会话环境
	 */
	protected void alterDestSessionNls() {
		// Nothing to set before sessions exist; beforeImport calls this right after
		// super.beforeImport has opened destConnections.
		if (destConnections == null)
			return;

		// A failure on one connection is logged and the connections after it are still set.
		for (Session connection : destConnections) {
			try {
                executeWithReconn(false, (DTSSession) connection, conn -> {

                    /**
                     * 设置会话环境，转换类型 11 和 4 统一使用时间戳格式
                     */
                    if (transformer.getId() == PluginId.ORACLE_DM7
                            || transformer.getId() == PluginId.DM7_DM7) {
                        // For these two transformer ids both the date and the timestamp format
                        // receive getDmTimestampFormat(true), then setSessionProperty is called
                        // with the underlying JDBC connection.
                        conn.alterSessionNlsDate(transformer.getMetaData().getPrivateConfig().getDmTimestampFormat(true),
                                transformer.getMetaData().getPrivateConfig().getDmTimestampFormat(true),
                                transformer.getMetaData().getPrivateConfig().getDmTimestampTzFormat(true));
                        conn.setSessionProperty(conn.getConnection());
                    } else if (item.getStrategyConfig(ObjectStrategyConfigs.nlsFormatConfig) != null) {
                        // A per-object NLS format strategy takes precedence over the configured
                        // formats whenever the transformer is not one of the two ids above.
                        NlsFormatConfig nlsFormatConfig = item.getStrategyConfig(ObjectStrategyConfigs.nlsFormatConfig);
                        conn.alterSessionNlsDate(nlsFormatConfig.getDateFormat(), nlsFormatConfig.getTsFormat(),
                                nlsFormatConfig.getTsTzFormat());

                    } else {
                        // Configured formats are applied first; setSessionProperty is only called
                        // when at least one of the three private DM formats is non-empty.
                        conn.alterSessionNlsDateByConfig();

                        if (StringUtil.isNotEmpty(transformer.getMetaData().getPrivateConfig().getDmDateFormat(false))
                                || StringUtil.isNotEmpty(transformer.getMetaData().getPrivateConfig().getDmTimestampFormat(false))
                                || StringUtil.isNotEmpty(transformer.getMetaData().getPrivateConfig().getDmTimestampTzFormat(false))) {
                            conn.setSessionProperty(conn.getConnection());
                        }
                    }

                    // The callback has no useful result; null satisfies its return type.
                    return null;
                });
			} catch (Exception e) {
				logWarn("alterDestSessionNls", null, e);
			}
		}
	}

	/**
	 * 导入前的准备
	 */
	@Override
	protected void beforeImport(int sessionCount) throws Exception {
		// 非java版本的插件导入
		if (useFldr && !javaFldr) {
			// 如果是需要冲突处理的就创建临时表
			if (needProcessConflict()) {
				// The conflict temp table is created before the multiFldr check, so per-thread
				// native loaders also rely on it.
				createTempTable();
			}
			// With per-thread native loaders neither a shared loader nor destination sessions are
			// prepared here; each doImport call creates its loader.
			if (multiFldr)
				return;

			// A null session makes createFldr fall back to the destination session held by the
			// transformer metadata.
			globalFldr = createFldr(null);
			if (globalFldr == null) {
				// An unallocated loader fails the task instead of throwing, so beforeImport still
				// returns normally.
				taskFailed(new Exception(Messages.getMessage("error.fldr.allocInstance.fail")));
				return;
			}
		} else if (javaFldr && !multiFldr) {
			// 要预先给导入的session赋值
			super.beforeImport(1);
			alterDestSessionNls();
			// This branch runs whenever javaFldr is set and multiFldr is not, whatever useFldr
			// says; exactly one session is opened and its NLS formats are applied before the
			// loader binds to it, so the order of these three calls matters.
			globalFldr = createFldr(this.destConnections[0]);
			if (globalFldr == null) {
				taskFailed(new Exception(Messages.getMessage("error.fldr.allocInstance.fail")));
				return;
			}
		} else {
			// Prepared-statement mode and per-thread Java loaders open sessionCount sessions and
			// then set their NLS formats.
			super.beforeImport(sessionCount);
			// 目标端的nls环境设置
			alterDestSessionNls();
		}

	}

	/**
	 * 导入后的处理
	 */
	@Override
	protected void afterImport() throws Exception {
		// Native loader mode skips the inherited post-import step entirely; Java loader and plain
		// modes still run it.
		if (useFldr && !javaFldr) {
			return;
		} else {
			super.afterImport();
		}
	}

    public boolean isUseFldr() {
        return useFldr;
    }


    /**
     * The requested flag is forced to false for temporary destination tables and tables with
     * expression columns; adjustImportThread then raises the thread count only if bulk load stays
     * on.
     */
    public void setUseFldr(boolean useFldr) {
        // 会话级和事务级临时表不使用插件
        if (item.getDestTable().isTemp()) {
            this.useFldr = false;
        } else {
            if (hasExpression(item.getDestTable(), true))
                this.useFldr = false;
            else
                this.useFldr = useFldr;
        }
        adjustImportThread();
    }

    public void setMultiFldr(boolean multiFldr) {
        this.multiFldr = multiFldr;
    }

    public boolean isMultiFldr() {
        return multiFldr;
    }

    public void setJavaFldr(boolean javaFldr) {
        this.javaFldr = javaFldr;
    }

    /**
     * Re-checks the two-thread minimum whenever the parallel setting changes.
     */
    @Override
    public void setParallelImp(boolean parallelImp) {
        super.setParallelImp(parallelImp);
        adjustImportThread();

    }

    /**
     * Example: useFldr true with importThread 1 becomes 2, with 4 stays 4; nothing changes when
     * useFldr is false.
     */
    protected void adjustImportThread() {
        // fldr方式下至少开启2个导入线程
        if (this.useFldr && this.importThread < 2)
            this.importThread = 2;
    }

    @Override
    protected void doImport(Session destConnection, Table destTable, Column[] destColumns, String insertSql,
                            int identityIndex, int threadNum) throws Throwable {
        // Without bulk load each import thread runs the inherited insert loop instead.
        if (!this.useFldr) {
            super.doImport(destConnection, destTable, destColumns, insertSql, identityIndex, threadNum);
            return;
        }
        IDmFldr fldr = null;

        try {
            if (this.multiFldr) {
                fldr = createFldr(destConnection);
            } else {
                fldr = this.globalFldr;
            }

            BufObject bufObject = null;
            // Per-thread batch counter starting at 1, used only in multiFldr mode; the shared
            // loader keeps the seqNo already stored on each BufObject.
            int seqNo = 1;

            while (true) {
                // Blocks on the shared buffer; a batch with zero rows is the end marker that stops
                // this thread.
                bufObject = buf.take();
                if (this.multiFldr) {
                    bufObject.setSeqNo(seqNo++);
                }

                if (bufObject.getRows().length == 0) {
                    break;
                }

                // After an error or cancel, batches are still taken but discarded, so the loop
                // keeps consuming until the end marker instead of leaving early.
                if (taskIsErroredOrCanceled()) {
                    continue;
                }

                try {
                    // A per-thread loader always receives thread number 1, matching the thread
                    // count of 1 set in buildFldrConfig; the shared loader receives the caller's
                    // thread number.
                    fldr(fldr, this.multiFldr ? 1 : threadNum, bufObject);
                } catch (Exception e) {
                    // Only the first failure is kept; later ones are dropped while the loop keeps
                    // consuming.
                    if (importError == null) {
                        importError = e;
                    }
                }

            }

            doTaskUpdate(true);
        } catch (Throwable e) {
            throw e;
        } finally {
            if (this.multiFldr) {

                try {
                    // java版本的插件需先关闭
                    if (this.javaFldr && fldr != null) {
                        fldr.close();
                    }

                    // For Java loaders this runs after close so the final commit count and message
                    // are read; if it throws because the loader reported an error, closeFldr still
                    // runs in the inner finally.
                    refreshFldrResult(fldr);

                } finally {
                    closeFldr(fldr);
                }
            }
        }

    }

    /**
     * Sends one batch and commits it; sendError marks failures the loader itself reported, so the
     * catch only sends an empty batch and commit for exceptions raised elsewhere, such as a
     * conversion error thrown from sendRows.
     */
    private void fldr(IDmFldr fldr, int threadNo, BufObject bufObject) throws Throwable {

        boolean sendError = false;
        int seqNo = 0;

        try {
            seqNo = bufObject.getSeqNo();
            Object[][] rows = bufObject.getRows();

            long rowCount = sendRows(fldr, threadNo, seqNo, rows);

            // A negative count from executeBatch means the loader failed; its own message is
            // preferred, otherwise a generic send error is used.
            if (rowCount < 0) {
                sendError = true;
                String message = fldr.getErrorMsg();
                if (StringUtil.isEmpty(message))
                    message = Messages.getMessage("error.sendData");
                throw new Exception(message);
            }

            // A commit result of -1 is treated like a failed send, with the same message rule.
            long result = fldr.commit();
            if (result == -1) {
                sendError = true;
                String message = fldr.getErrorMsg();
                if (StringUtil.isEmpty(message))
                    message = Messages.getMessage("error.sendData");
                throw new Exception(message);
            }

        } catch (Throwable e) {
            // 发送空批次并提交
            if (!sendError) {
                // The empty batch reuses the failed batch's seqNo; if this cleanup itself fails,
                // that exception propagates instead of the original one.
                try {
                    if (fldr != null) {
                        sendRows(fldr, threadNo, seqNo, new Object[0][]);
                        fldr.commit();
                    }
                } catch (Throwable ex) {
                    throw ex;
                }
            }

            // With ignoreDataError the original exception is swallowed and the thread moves to the
            // next batch; otherwise a NumberFormatException is replaced by a localized message
            // without the offending text.
            if (!ignoreDataError) {

                if (e instanceof NumberFormatException)
                    throw new Exception(Messages.getMessage("error.exception.numberfomat"));
                else
                    throw e;
            }
        }

    }

    @Override
    protected void checkRow() throws Throwable {
        // Per-row checks are skipped in loader mode.
        if (useFldr)
            return;
        super.checkRow();

    }

    @Override
    protected boolean isConnectError(Throwable t, boolean source) {
        // For destination errors in loader mode a message counts as a connection error if,
        // case-insensitively, it contains the localized net or connect text, "network", "socket"
        // or "connection", or if it equals the generic send error and checkConnectErr reports the
        // destination session broken. Example: "Socket closed" returns true.
        if (useFldr && !source) {
            String msg = t.getMessage();
            if (null != msg && (msg.toLowerCase().contains(Messages.getMessage("dts.fldr.err.net").toLowerCase())
                    || msg.toLowerCase().contains("network")
                    || msg.toLowerCase().contains("socket")
                    || msg.toLowerCase().contains(Messages.getMessage("dts.fldr.err.connect").toLowerCase())
                    || msg.toLowerCase().contains("connection") || (msg.equals(Messages.getMessage("error.sendData"))
                    && checkConnectErr((DTSSession) transformer.getMetaData().getDestSession(), false))))
                return true;
            return false;
        }
        return super.isConnectError(t, source);
    }

    /**
     * 根据FLDR的结果重新生成消息
     *
     * @param fldr
     * @throws Exception
     */
    private void refreshFldrResult(IDmFldr fldr) throws Exception {

        try {
            // The lock is taken before the null check, so the early return also releases it in
            // finally.
            fldrLock.lock();

            if (fldr == null) {
                return;
            }

            String message = fldr.getErrorMsg();
            // With an error message the rows this loader did commit are still added to progress
            // before the exception is thrown, so partial loads are reported.
            if (StringUtil.isNotEmpty(message)) {
                message = Messages.getMessage("error.sendData.info") + message;
                if (fldr != null) {
                    rowCommits += fldr.getCommitRow();
                    rowHaveCopied = rowCommits;// 进度更新
                }
                throw new Exception(message);
            }

            // Example: two per-thread loaders committing 300 and 200 rows leave rowCommits and
            // rowHaveCopied at 500.
            rowCommits += fldr.getCommitRow();
            rowHaveCopied = rowCommits;// 进度更新
            this.doTaskUpdate(true);
        } finally {
            fldrLock.unlock();
        }
    }

    private void closeFldr(IDmFldr fldr) {

        MiscUtil.close(fldr);
        fldr = null;
    }

    @Override
    protected void parallelImport(Table destTable) throws Throwable {
        try {
            // Runs the inherited export and import threads first; in loader mode it then finishes
            // the shared loader and checks counts, and the finally closes globalFldr in every
            // mode, including when it is null.
            super.parallelImport(destTable);

            if (!this.useFldr)
                return;

            // Only a shared Java loader is cancelled and closed here; a shared native loader is
            // just read by refreshFldrResult and released by closeFldr.
            if (this.javaFldr && !this.multiFldr) {

                // 任务出错或取消时，java版本的插件向server发送Cancel消息
                if (taskIsErroredOrCanceled())
                    ((JavaFldr) globalFldr).cancel();

                globalFldr.close();
            }

            if (globalFldr != null) {
                refreshFldrResult(globalFldr);
            }

            // 没有其他错误，但插件有错误行或导出行数与导入行数不一致时报错
            if (exportError == null && importError == null && ((globalFldr != null && globalFldr.getErrorRows() > 0)
                    || (rowHaveExported != rowHaveCopied))) {
                // Raised only when no export or import error is recorded. Example: 1000 rows
                // exported but 990 committed gives the error-row message with 1000 and 990.
                String message = Messages.getMessage("dts.error.copydata.errorRow",
                        new Object[]{rowHaveExported, rowCommits});
                throw new Exception(message);
            }

            if (importError != null) {
                // An import error captured by doImport is rethrown only after loader counts are
                // refreshed.
                throw importError;
            }
        } finally {
            closeFldr(this.globalFldr);
        }

    }

    @Override
    protected void resetCount() {
        super.resetCount();

        // rowCommits is zeroed only on a full retry; when retrying only failed data the earlier
        // commit count is kept and added to.
        if (this.retryFailed && !this.onlyRetryFailedData) {
            rowCommits = 0;
        }
    }

    @Override
    protected String getTaskName(int threadNum, boolean exp) {
        // Loader import threads get the transform task name plus " fldr imp" and the thread
        // number; export threads and plain imports use the inherited name.
        if (useFldr && !exp)
            return Messages.getMessage("task.name.transformto",
                    new Object[]{sourceTableName, destTableName}) + " fldr imp" + threadNum;
        return super.getTaskName(threadNum, exp);
    }

    @Override
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName, Column column) throws SQLException {
        switch (columnType) {
            case Types.CHAR:
            case Types.VARCHAR:
                // Paired with setPsParamValue and convertValue, which expect a byte[] for these
                // columns when byBytes is set.
                if (this.byBytes) {
                    return rs.getBytes(columnIndex);
                }
                break;
            case Types.STRUCT:
                // For a WKB-marked geometry from a DM source the select wraps the column in the
                // dialect's WKT function, so the value is text; any other STRUCT is read as bytes.
                if (column.getGeoColumnType() == Column.GEO_WKB && transformer.getSourceDialect() instanceof Dm7Dialect)
                    return rs.getString(columnIndex);
                return rs.getBytes(columnIndex);
            default:
                break;
        }
        return super.getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
    }

    protected void setNullValue(PreparedStatement ps, Object value, int paramIndex, int columnType, Column destColumn) throws Exception {
        try {
            // For an SRID helper column on a geo2 destination type a null SRID becomes 4326 for
            // ST_GEOGRAPHY and 0 otherwise; any exception here, such as a destination dialect that
            // is not Dm7Dialect, falls through to a plain setNull.
            if (columnType == Types.INTEGER && destColumn.getGeoColumnType() == Column.GEO_SRID && ((Dm7Dialect) transformer.getDestDialect()).isGeo2(destColumn.getGeoColumnTypeName())) {
                if (destColumn.getGeoColumnTypeName().toUpperCase().contains("ST_GEOGRAPHY"))
                    ps.setObject(paramIndex, 4326);
                else
                    ps.setObject(paramIndex, 0);
                return;
            }
        } catch (Exception e) {
            // 异常可能是执行的类没有该方法，不处理，还是执行默认的先
        }
        ps.setNull(paramIndex, columnType);
    }

    @Override
    protected void setPsParamValue(Connection destConnection, PreparedStatement ps, Object value, int paramIndex, int columnType, Column destColumn) throws Exception {
        if (value == null) {
            ps.setNull(paramIndex, columnType);
        } else {
            // LOB columns accept a LOB object, a byte[] or String, or fall back to setObject with
            // the LOB type code.
            if (columnType == Types.BLOB) {
                if (value instanceof Blob) {
                    Blob blob = (Blob) value;
                    ps.setBlob(paramIndex, blob);
                } else if (value instanceof byte[]) {
                    ps.setBytes(paramIndex, (byte[]) value);
                } else {
                    ps.setObject(paramIndex, value, Types.BLOB);
                }
            } else if (columnType == Types.CLOB) {
                if (value instanceof Clob) {
                    Clob clob = (Clob) value;
                    ps.setClob(paramIndex, clob);
                } else if (value instanceof String) {
                    ps.setString(paramIndex, (String) value);
                } else {
                    ps.setObject(paramIndex, value, Types.CLOB);
                }
            } else if (this.byBytes && (columnType == Types.CHAR || columnType == Types.VARCHAR)) {
                // setCharBytes is not part of java.sql.PreparedStatement, so it is invoked
                // reflectively on the driver's statement with the byte[] produced by
                // getValueFromRs.
                ReflectUtil.executeMethod(ps, "setCharBytes", new Class<?>[]{int.class, byte[].class},
                        new Object[]{paramIndex, value});
            } else {
                super.setPsParamValue(destConnection, ps, value, paramIndex, columnType, destColumn);
            }

        }
    }

    public long sendRows(IDmFldr fldr, int threadNo, int seqNO, Object[][] rows) throws Throwable {
        long rowCount = rows.length;
        // The initial rows.length is replaced by what executeBatch returns; every value passes
        // through convertValue, and each rejected row is logged, with true (continue) returned
        // only when ignoreDataError is set.
        rowCount = fldr.executeBatch(threadNo, seqNO, rows, (value, col) -> convertValue(value, col),
                (errorRow, e) -> {
                    logErrorRow(errorRow, e);
                    if (!ignoreDataError)
                        return false;
                    return true;
                });

        // Progress is advanced by whatever count the loader returned, then a non-final task update
        // is sent.
        rowHaveCopiedChanged(rowCount);// 进度更新
        this.doTaskUpdate(false);
        return rowCount;
    }

    /**
     * 创建插件实例，session为空时使用目标端会话
     *
     * @param session
     * @return
     */
    protected IDmFldr createFldr(Session session) {

        // A null session falls back to the metadata destination session; loader parameters come
        // from the fldrOption strategy only when it is configured, else null is passed.
        if (session == null)
            session = transformer.getMetaData().getDestSession();

        return IDmFldr.getFldr(this.javaFldr, session, buildFldrConfig(),
                item.getStrategyConfig(ObjectStrategyConfigs.fldrOption) == null ? null
                        : item.getStrategyConfig(ObjectStrategyConfigs.fldrOption).getFldrPara());
    }

    protected DmFldrConfig buildFldrConfig() {
        BaseMetaData metaData = transformer.getMetaData();
        BaseConfigMode config = metaData.getConfig();
        DmFldrConfig property = new DmFldrConfig();
        property.setColumns(this.destColumns);
        // The Java loader receives schema and table name separately; the native loader receives
        // destTableName as one name.
        if (javaFldr) {
            property.setSchemaName(item.getDestTable().getSchemaName());
            property.setTableName(item.getDestTable().getName());
        } else
            property.setTableName(destTableName);

        String badFile = metaData.getPaths().getFldrBadPath();
        if (javaFldr) {

            badFile = metaData.getPaths().getJavaFldrBadPath();
        }

        String logFile = metaData.getPaths().getFldrLogPath();
        // 是否自增设置
        int identityIndex = getIdentityColumnIndex(this.destColumns);
        // Identity values are sent only when an identity column exists and identityInsert is on;
        // an index of -1 gives false.
        property.setSetIdentity(identityIndex >= 0 && this.identityInsert);
        property.setIdentityIndex(identityIndex);

        // A per-thread loader is configured for one thread; a shared loader for importThread
        // threads.
        property.setTaskThreadNum(this.multiFldr ? 1 : this.importThread);
        property.setParallel(this.multiFldr);
        // -1 lets the loader continue past bad rows when data errors are ignored; 0 stops it at
        // the first.
        property.setErrorsPermit(ignoreDataError ? -1 : 0);

        property.setBadFile(badFile);
        property.setLogFile(logFile);
        // Reconnect settings are passed only when retry is enabled and both count and interval are
        // positive.
        if (config.contain(GlobalStrategyConfigs.retryConnect)
                && config.getStrategyConfig(GlobalStrategyConfigs.retryConnectCount) > 0
                && config.getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval) > 0) {
            property.setReconn(config.getStrategyConfig(GlobalStrategyConfigs.retryConnectCount));
            property.setReconnTime(config.getStrategyConfig(GlobalStrategyConfigs.retryConnectInterval));
        }

        property.setBindExecutor(importThread);

        // Bad and log files are created up front if absent, before the config is handed to the
        // loader.
        ensureFldrFileExists(badFile, logFile);
        return property;
    }

    /**
     * Turns one value into the Java form the loader expects for the destination JDBC type; null
     * stays null, and for numeric types an empty string also becomes null.
     */
    public Object convertValue(Object value, Column destColumn) throws Exception {
        if (value == null) {
            return null;
        }

        switch (destColumn.getColumnType()) {
            case Types.BOOLEAN:
            case Types.BIT:
                if (value instanceof Boolean) {
                    // Booleans become 1 or 0; numbers are narrowed with byteValue, and text goes
                    // through JniFldr.flagValue.
                    return ((Boolean) value).booleanValue() ? 1 : 0;
                }
                if (value instanceof Number) {
                    return ((Number) value).byteValue();
                }
                if (value.toString().equals(""))
                    return null;

                return JniFldr.flagValue(value.toString());
            case Types.TINYINT:
                if (value instanceof Number) {
                    // Narrowing wraps: a Number 300 becomes byte 44; text "300" instead throws
                    // NumberFormatException from parseByte.
                    return ((Number) value).byteValue();
                }
                if (value.toString().equals(""))
                    return null;
                return Byte.parseByte(value.toString());
            case Types.BIGINT:
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                if (value.toString().equals(""))
                    return null;
                return Long.parseLong(value.toString());
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.BLOB:
                if (value instanceof byte[]) {
                    return value;
                }
                if (value instanceof Blob) {
                    if (((Blob) value).length() == 0)
                        return new byte[0];
                    return JdbcUtil.getBlobData((Blob) value);
                }
                // Values that are neither byte[] nor Blob are encoded with the platform default
                // charset.
                return value.toString().getBytes();

            case Types.INTEGER:
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                if (value.toString().equals(""))
                    return null;
                // Example: "12" becomes 12; "abc" throws NumberFormatException, which fldr reports
                // with a localized message unless data errors are ignored.
                return Integer.parseInt(value.toString());
            case Types.SMALLINT:
                if (value instanceof Number) {
                    return ((Number) value).shortValue();
                }
                if (value.toString().equals(""))
                    return null;
                return Short.parseShort(value.toString());
            case Types.REAL:
                if (value instanceof Number) {
                    return ((Number) value).floatValue();
                }
                if (value.toString().equals(""))
                    return null;
                return Float.parseFloat(value.toString());
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Floating, decimal, date and time values are handed over as their text form.
                return value.toString();
            case Types.DATE:
                return value.toString();
            case Types.TIME:
                return value.toString();
            case Types.TIMESTAMP:
                return value.toString();
            case Types.STRUCT:
                if (value instanceof InputStream) {
                    // An InputStream is read into a buffer sized by available().
                    byte[] bytes = new byte[((InputStream) value).available()];
                    ((InputStream) value).read(bytes);
                    return bytes;
                } else {
                    if (value instanceof byte[])
                        return value;
                    return value.toString().getBytes();
                }

            default:
                // With byBytes, CHAR and VARCHAR values are passed through as the byte[] read by
                // getValueFromRs; otherwise a Clob is read fully and a byte[] is decoded with the
                // default charset.
                if (this.byBytes && (destColumn.getColumnType() == Types.CHAR || destColumn.getColumnType() == Types.VARCHAR))
                    return value;
                if (value instanceof String)
                    return value;
                if (value instanceof Clob)
                    return JdbcUtil.getClobData((Clob) value);
                if (value instanceof byte[])
                    return new String((byte[]) value);
                return value.toString();
        }
    }


    /**
     * 检查并创建文件
     *
     * @param badFile
     * @param logFile
     */
    public synchronized static void ensureFldrFileExists(String badFile, String logFile) {
        // Class-level synchronisation keeps concurrent tasks from racing on the same file; an
        // IOException, such as a missing parent directory, is ignored and leaves the file absent.
        try {
            File file = new File(badFile);
            if (!file.exists()) {
                file.createNewFile();
            }
            file = new File(logFile);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {

        }
    }


    /**
     * Allocates a direct buffer of batchSize times precision bytes per column, keyed by column
     * index; listed fixed-width numeric and binary types get none. Example: batchSize 1000 and
     * precision 50 give 50000 bytes.
     */
    public Map<Integer, ByteBuffer> buildByteBuffers() {
        Map<Integer, ByteBuffer> byteBufferMap = new HashMap<Integer, ByteBuffer>();
        int columnCount = destColumns.length;
        for (int c = 0; c < columnCount; c++) {
            int columnType = destColumns[c].getColumnType();

            switch (columnType) {
                case Types.BIT:
                case Types.BOOLEAN:
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                case Types.BLOB:
                case Types.REAL:
                case Types.FLOAT:
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                    break;
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    byteBufferMap.put(c, ByteBuffer
                            .allocateDirect(this.batchSize * destColumns[c].getPrecision()));
                    break;
                default:
                    byteBufferMap.put(c, ByteBuffer
                            .allocateDirect(this.batchSize * destColumns[c].getPrecision()));
                    break;

            }

        }
        return byteBufferMap;
    }

    public void clearByteBuffers(Map<Integer, ByteBuffer> byteBufferMap) {
        if (byteBufferMap == null)
            return;
        try {
            Iterator<Integer> keyIt = byteBufferMap.keySet().iterator();
            while (keyIt.hasNext()) {
                Integer col = keyIt.next();

                ByteBuffer byteBuffer = byteBufferMap.get(col);

                if (byteBuffer != null) {
                    // flip followed by clear resets position and limit so each buffer can be
                    // refilled; any exception is dropped.
                    byteBuffer.flip();
                    byteBuffer.clear();
                }

            }
        } catch (Exception e) {
            // 如果异常，就抛弃，不处理
        }

    }

    @Override
    protected void preparedColumns() {

        // Rebuilds both column arrays after the inherited preparation so index i of sourceColumns
        // feeds index i of destColumns.
        super.preparedColumns();

        List<Column> sourceColumnList = new ArrayList<Column>();
        List<Column> destColumnList = new ArrayList<Column>();
        boolean hasStruct = false;
        for (Column sourceColumn : sourceColumns) {
            Column desColumn = null;
            Map<Column, Column> map = ((TransformItem) item).getColumnsMap();
            for (Map.Entry<Column, Column> entry : map.entrySet()) {
                // The map goes from destination to source; a source column takes the first
                // matching destination not yet used, so a source listed twice in sourceColumns
                // fills two different destinations.
                if (sourceColumn.equals(entry.getValue())) {
                    if (!destColumnList.contains(entry.getKey())) {
                        desColumn = entry.getKey();
                        break;
                    }
                }
            }

            // Unmapped source columns are dropped, keeping both lists aligned.
            if (desColumn == null)
                continue;
            sourceColumnList.add(sourceColumn);
            destColumnList.add(desColumn);
            if (sourceIsGeo(sourceColumn.getColumnTypeName(), desColumn.getColumnTypeName()) && destIsGeo(desColumn.getColumnTypeName())) {
                // Both sides are marked geo type 1 and carry the source type name, which the
                // select and insert builders use to pick conversion functions.
                sourceColumn.setGeoColumnType(1);
                sourceColumn.setGeoColumnTypeName(sourceColumn.getColumnTypeName());
                desColumn.setGeoColumnType(1);
                desColumn.setGeoColumnTypeName(sourceColumn.getColumnTypeName());

                if (this.destNeedSrid(sourceColumn.getColumnTypeName(), desColumn.getColumnTypeName())) {
                    // An extra INTEGER pair with geo type 2 and the same column name is appended
                    // right after the geometry pair; the source side keeps the source type name
                    // for the SRID query, the destination side the destination type name.
                    Column column = new Column();

                    // 源端sql，获取srid
                    column.setColumnName(sourceColumn.getColumnName());
                    column.setColumnType(Types.INTEGER);
                    column.setColumnTypeName("int");
                    column.setGeoColumnType(2);

                    // 源表列类型存储
                    column.setGeoColumnTypeName(sourceColumn.getColumnTypeName());
                    sourceColumnList.add(column);

                    // 目标端插入设置SRID
                    Column column1 = new Column();
                    column1.setColumnName(sourceColumn.getColumnName());
                    column1.setColumnType(Types.INTEGER);
                    column1.setColumnTypeName("int");
                    column1.setGeoColumnType(2);
                    column1.setGeoColumnTypeName(desColumn.getColumnTypeName());
                    destColumnList.add(column1);
                }
                // Geometry columns always turn bulk load off.
                useFldr = false;
            }

            if (sourceColumn.getColumnType() == Types.ARRAY || sourceColumn.getColumnType() == Types.STRUCT) {
                hasStruct = true;
            }

        }
        // Any ARRAY or STRUCT source column turns bulk load off.
        if (hasStruct) {
            this.useFldr = false;
        }
        if (hasExpression(item.getDestTable(), true))
            this.useFldr = false;

        // The rebuilt lists replace the arrays used by later select, insert and loader setup.
        this.sourceColumns = sourceColumnList.toArray(new Column[0]);
        this.destColumns = destColumnList.toArray(new Column[0]);

    }

    @Override
    protected String buildSelectSql(String tableName, Column[] sourceColumns) {
        StringBuilder selectSql = new StringBuilder("SELECT ");

        StringBuilder columns = new StringBuilder();
        for (Column sourceColumn : sourceColumns) {
            // Columns without a name select a literal null so positions stay aligned with
            // destColumns.
            if (StringUtil.isNotEmpty(sourceColumn.getColumnName())) {
                if (StringUtil.isEmpty(transformer.getSourceDialect().getQuote())) {
                    if (sourceColumn.getGeoColumnType() == Column.GEO_WKB) {
                        columns.append(getWKBFun(null, sourceColumn.getColumnName(), sourceColumn.getGeoColumnTypeName()))
                                .append(",");
                    } else if (sourceColumn.getGeoColumnType() == Column.GEO_SRID) {
                        columns.append(getSRIDFun(null, sourceColumn.getColumnName(), sourceColumn.getGeoColumnTypeName()))
                                .append(",");
                    } else
                        columns.append(sourceColumn.getColumnName()).append(",");
                } else {
                    if (sourceColumn.getGeoColumnType() == Column.GEO_WKB) {
                        columns.append(getWKBFun(null,
                                transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName()), sourceColumn.getGeoColumnTypeName()))
                                .append(",");
                    } else if (sourceColumn.getGeoColumnType() == Column.GEO_SRID) {
                        columns.append(getSRIDFun(null,
                                transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName()), sourceColumn.getGeoColumnTypeName()))
                                .append(",");
                    } else {
                        columns.append(transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName()))
                                .append(",");
                    }
                }
            } else {
                columns.append("null,");
            }
        }
        // Removes the trailing comma; this needs at least one column.
        columns.deleteCharAt(columns.length() - 1);

        selectSql.append(columns);
        // 类型 0 从源端查询语句中读取
        if (item.getItemType() == ItemType.QUERY) {
            selectSql.append(" FROM (").append(item.getSourceTable().getQuerySQL()).append(") a ");
        } else {
            selectSql.append(" FROM ").append(tableName);
        }

        return selectSql.toString();
    }

    protected boolean destNeedSrid(String sourceColumnTypeName, String destColumnTypeName) {
        // ST_GEOGRAPHY destinations (any case) get no SRID column; every other geometry type does.
        if (destColumnTypeName.toUpperCase().contains("ST_GEOGRAPHY"))
            return false;
        return true;
    }

    protected boolean sourceIsGeo(String columnTypeName, String destClumnTypeName) {
        // For a DM source the same type name on both sides is not treated as geometry, so it is
        // copied without conversion; otherwise the source dialect decides.
        if (transformer.getSourceDialect().isGeoType(columnTypeName) && transformer.getSourceDialect() instanceof Dm7Dialect) {
            if (columnTypeName.equalsIgnoreCase(destClumnTypeName))
                return false;
            else
                return true;
        } else
            return transformer.getSourceDialect().isGeoType(columnTypeName);
    }

    protected boolean destIsGeo(String columnTypeName) {
        return transformer.getDestDialect().isGeoType(columnTypeName);
    }

    protected String getWKBFun(String tableAsName, String columnName, String geoColumnTypeName) {
        // DM sources are read as WKT through the dialect function; other sources read the column
        // as is, alias-qualified when an alias is given.
        if (transformer.getSourceDialect() instanceof Dm7Dialect)
            return transformer.getSourceDialect().getWktFun(tableAsName, columnName, geoColumnTypeName);
        else if (tableAsName != null)
            return new StringBuilder(tableAsName).append(".").append(columnName).toString();
        else
            return columnName;
    }

    protected String getSRIDFun(String tableAsName, String columnName, String geoColumnTypeName) {
        // Falls back to the plain or alias-qualified column when the source dialect has no SRID
        // function.
        String sirdFun = transformer.getSourceDialect().getSridFun(tableAsName, columnName, geoColumnTypeName);
        if (StringUtil.isNotEmpty(sirdFun))
            return sirdFun;
        else if (tableAsName != null)
            return new StringBuilder(tableAsName).append(".").append(columnName).toString();
        else
            return columnName;
    }

    @Override
    protected String buildInsertSql(String destTableName, boolean isDmStatTable, Column[] destColumns) {
        // Loader mode builds no insert statement.
        if (this.useFldr)
            return null;

        Dialect destDialect = transformer.getDestDialect();
        boolean supportIdentity = destDialect.supportsIdentity();
        String quote = destDialect.getQuote();
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ");
        if (isDmStatTable)
            insertSql.append("/*+enable_stat_imp(1)*/");
        insertSql.append(destTableName).append('(');
        StringBuilder params = new StringBuilder();
        boolean hasColumn = false;
        for (Column column : destColumns) {
            // Identity columns are left out when the destination supports identity but
            // identityInsert is off; virtual and SRID helper columns are always left out.
            if (supportIdentity && column.isIdentity() && !identityInsert) {
                continue;
            }

            if (column.isVirtual()) {
                continue;
            }
            if (column.getGeoColumnType() == Column.GEO_SRID)
                continue;
            hasColumn = true;

            insertSql.append(quote).append(SQLUtil.processQuoteOfName(column.getColumnName(), quote)).append(quote)
                    .append(',');

            // Database expressions are written inline; other expressions are bound as parameters.
            if (StringUtil.isNotEmpty(column.getExpression())) {
                if (column.isDatabaseExpr()) {
                    params.append(column.getExpression()).append(",");
                } else {
                    params.append("?,");
                }
            } else {
                if (column.getGeoColumnType() == Column.GEO_WKB)
                    params.append(getInsertGeoFun(column)).append(",");
                else
                    params.append(getQuestionMark(column)).append(",");
            }
        }

        // Swaps the last comma of each list for ")" and joins them; with no column the result is
        // "INSERT INTO T() VALUES()".
        if (hasColumn) {
            params.replace(params.length() - 1, params.length(), ")");
            insertSql.replace(insertSql.length() - 1, insertSql.length(), ") VALUES(");
            insertSql.append(params);
            // 生成insert into table(id, name) values(?, ?);
        } else {
            insertSql.append(") VALUES()");
        }
        return insertSql.toString();
    }

    private String getInsertGeoFun(Column column) {
        String typeName = column.getColumnTypeName();
        String funName = doGetInsertGeoFun(column);
        // Types containing SYSGEO2 use the DMGEO2 package; all others are qualified as
        // SYSGEO.DMGEO.
        if (typeName.contains("SYSGEO2"))
            return new StringBuilder("DMGEO2").append(".").append(funName).toString();
        else
            return new StringBuilder("SYSGEO").append(".").append("DMGEO").append(".").append(funName).toString();
    }

    protected String doGetInsertGeoFun(Column column) {
        String typeName = column.getColumnTypeName();
        // A DM source delivers WKT text from its select, so the WKT insert function is chosen;
        // other sources deliver WKB.
        if (transformer.getSourceDialect() instanceof Dm7Dialect)
            return transformer.getDestDialect().getInsertWktFun(typeName, column.getGeoColumnTypeName());
        else
            return transformer.getDestDialect().getInsertWkbFun(typeName, column.getGeoColumnTypeName());
    }


    @Override
    protected void buildStorageTask(StorageTask storageTask) {
        super.buildStorageTask(storageTask);
        // Records the final loader flags, which preparedColumns or setUseFldr may have turned off.
        storageTask.setUseFldr(this.useFldr);
        storageTask.setMultiFldr(this.multiFldr);
    }

    @Override
    public BaseShowableTask toShowableTask(String objid, String executeId, String taskId, TaskEvent event,
                                           Class<?> taskClass) {
        DtsShowableTask task = (DtsShowableTask) super.toShowableTask(objid, executeId, taskId, event, taskClass);
        // The displayed task shows the same loader flags as the storage task.
        task.setUseFldr(this.useFldr);
        task.setMultiFldr(this.multiFldr);
        return task;
    }

    /**
     * Keeps only the colon-separated parts at the given indexes, in index order. Example:
     * "12:34:56" with {0,1} gives "12:34"; with {5} nothing matches and the trimmed input is
     * returned; text without a colon is returned trimmed.
     */
    protected String processTime(String value, int[] index) {
        if (StringUtil.isEmpty(value))
            return value;
        value = value.trim();

        if (value.indexOf(":") == -1)
            return value;

        StringBuilder str = new StringBuilder();
        String[] values = value.split(":");
        int i = 0;
        for (int j : index) {
            if (values.length > j) {
                if (i > 0) {
                    str.append(":");
                }
                str.append(values[j]);
                i++;
            }

        }

        if (StringUtil.isNotEmpty(str.toString()))
            return str.toString();
        return value;

    }


    /**
     * 导出数据之前的准备，读取是否按字节复制字符数据
     *
     * @throws Exception
     */
    @Override
    protected void beforeExport() throws Exception {
        super.beforeExport();

        try {
            // If reading the strategy fails, byBytes keeps its previous value, false by default.
            byBytes = this.transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.copyCharDatasByBytes);
        } catch (Exception e) {

        }
    }
}
