/*
 * Shared base for estimate tasks: each subclass gives a task type and a replaceSql that builds
 * destination DDL. The base class runs the checks, records SQL text, errors and a result code in
 * one EstimateStatistic that storage and display both read, and feeds the result to the
 * transformer's summary counts. doRun sets the code to 1 when the source passes, 2 when the
 * converted SQL passes, and 3 when the converted SQL fails with a non-connection error.
 * Destination sessions used for checking and source sessions used for metadata filling are
 * borrowed per call and returned in finally blocks.
 */
package com.norrolix.dts.plugin.support.task.estimate;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.estimate.EstimateItem;
import com.norrolix.dts.core.model.estimate.EstimateStatistic;
import com.norrolix.dts.core.model.estimate.EstimaterConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.util.SyntaxUtil;
import com.norrolix.dts.plugin.support.task.BaseTask;
import com.norrolix.dts.plugin.support.task.TaskType;

import dm.ParseException;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 实现评估功能
 * <p>
 * 主函数是doRun()，先对源对象的定义进行语法评估，通过则结束。
 * <p>
 * 否则进行映射转化，再对转化后的定义进行语法评估，失败则设置错误并返回
 * <p>
 * 其中，doEstimate()函数根据配置决定是本地解析还是目标数据库解析
 */
public abstract class BaseEstimateTask extends BaseTask {
    //评估结果及错误行列和说明信息
    protected EstimateStatistic estimateStatistic;

    /**
     * Used without an item. Both SQL texts start as empty strings rather than unset.
     */
    public BaseEstimateTask(IPluginer estimater) {
        super(estimater, null);
        estimateStatistic = new EstimateStatistic();
        estimateStatistic.setSourceSql("");
        estimateStatistic.setDestSql("");
    }

    /**
     * Each task built for an item adds one to that item's task count. The cast requires any
     * non-null item to be an EstimateItem.
     */
    public BaseEstimateTask(IPluginer estimater, BaseItem estimateItem) {
        super(estimater, estimateItem);
        if (estimateItem != null)
            ((EstimateItem) estimateItem).setTaskCount(((EstimateItem) estimateItem).getTaskCount() + 1);
        estimateStatistic = new EstimateStatistic();
        estimateStatistic.setSourceSql("");
        estimateStatistic.setDestSql("");
    }

    /**
     * Takes over an existing statistic as it is, without resetting its SQL texts.
     */
    public BaseEstimateTask(IPluginer estimater, EstimateStatistic estimateStatistic) {
        super(estimater, null);
        this.estimateStatistic = estimateStatistic;
    }

    @Override
    public void taskEnded(String warn) {
        super.taskEnded(warn);
        // Adds one to the summary under this item's type and its current result code.
        transformer.updateSummaryCount(item.getItemType(), getEstimateResult(), 1);
    }

    @Override
    public void taskCanceled(String cause) {
        super.taskCanceled(cause);
    }

    @Override
    public void taskFailed(Throwable t) {
        super.taskFailed(t);
        if (getEstimateResult() != 0) //未产生评估结果的任务不计入统计
            transformer.updateSummaryCount(item.getItemType(), getEstimateResult(), 1);

    }

    @Override
    public void taskStarted() {
        super.taskStarted();
    }

    protected void doRun() throws Throwable {
        String sql = null;
        try {
            sql = buildDDL();
            // A null or blank definition counts as a failed source fetch. The message is recorded
            // and the task falls through to the conversion attempt.
            if (sql != null && StringUtil.isNotEmpty(sql.trim())) {
                estimateStatistic.setSourceSql(sql.trim());
                // doEstimate throws when the syntax check fails, so result 1 is set only after the
                // source SQL passes.
                doEstimate(true, estimateStatistic);
                setEstimateResult(1);
                if (getTaskType() == TaskType.ESTIMATE_SQL) {
                    doGetSqlType(sql);
                }
                return;
            } else {
                estimateStatistic.setSourceException(Messages.getMessage("dts.getddl.fail"));
            }
        } catch (final Throwable e) {
            // If the exception came after result 1 was set, for example from doGetSqlType, the
            // task still finishes as passed.
            if (estimateStatistic.getEstimateResult() == 1) {
                return;
            } else if (e instanceof SQLException || e instanceof ParseException) {
                // Syntax or SQL errors that are not connection errors are recorded, and the task
                // moves on to conversion. Connection errors and all other throwables propagate and
                // fail the task.
                if (!isConnectError(e, false)) {
                    estimateStatistic.setSourceException(e.getMessage());
                    clearSourceDefinition();
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
        try {
            sql = replaceSql();
            estimateStatistic.setDestSql(sql);
            // Result 2 is reached only if the converted SQL passes. A non-connection syntax error
            // below sets 3 instead.
            doEstimate(false, estimateStatistic);
            setEstimateResult(2);
        } catch (final Throwable e) {
            if (e instanceof SQLException || e instanceof ParseException) {
                // The error is recorded only if isConnectError returns false for both flag values;
                // otherwise it is rethrown.
                if (!isConnectError(e, true) && !isConnectError(e, false)) {
                    estimateStatistic.setDestException(e.getMessage());
                    setEstimateResult(3);
                } else {
                    throw e;
                }
            } else {
                throw e;
            }
        }
    }

    /**
     * Runs only after the source check failed. For procedure, package, class and type items it
     * drops the source definition; other item types are left unchanged.
     */
    private void clearSourceDefinition() {
        switch (item.getItemType()) {
            case ItemType.PROCEDURE:
            case ItemType.PACKAGE:
            case ItemType.CLASS:
            case ItemType.TYPE:
                if (item.getSourceObject() != null) {
                    item.getSourceObject().setDefinition(null);
                }
                break;
            default:
        }
    }

    protected void doEstimate(boolean source, EstimateStatistic es) throws Throwable {
        // The isDestDB setting chooses between checking on a destination connection and the local
        // parser. Only the local parser records the error line, column and text.
        if (((EstimaterConfigMode) transformer.getMetaData().getConfig()).isDestDB.getValue()) {
            if (source) {
                doDBEstimate(es.getSourceSql());
            } else {
                doDBEstimate(es.getDestSql());
            }
        } else {
            doParserEstimate(source, es);
        }
    }

    protected void doDBEstimate(String sql) throws Throwable {
        Session destSession = null;
        try {
            // The session is returned in the finally block even when the check throws.
            destSession = borrowSession(false);
            doDBEstimate(sql, destSession);
        } finally {
            ((DTSSession) transformer.getMetaData().getDestSession()).returnSession(destSession);
        }
    }

    protected void doDBEstimate(String sql, Session destSession) throws Throwable {
        try {
            SyntaxUtil.dmSyntaxParser(sql, destSession.getConnection(), true);
        } catch (SyntaxUtil.SyntaxException e) {
            // The retry goes through this same method, so it repeats for as long as
            // connectErrAndReconnect returns true. If the retry fails, the retry's own exception
            // is thrown.
            if (connectErrAndReconnect(e.getCause(), (DTSSession) destSession, false)) {
                try {
                    doDBEstimate(sql, destSession);
                } catch (final Throwable e1) {
                    throw e1;
                }
            } else {
                throw e.getCause();
            }
        }
    }

    protected void doParserEstimate(boolean source, EstimateStatistic es) throws Throwable {
        String sql;
        if (source) {
            sql = es.getSourceSql();
        } else {
            sql = es.getDestSql();
        }
        // The error position goes into either the source or the destination fields of the
        // statistic, and then the underlying cause is rethrown so that doRun can classify it.
        try {
            SyntaxUtil.dmSyntaxParser(sql);
        } catch (SyntaxUtil.SyntaxException e) {
            if (source) {
                es.setSourceErrorLine(e.line);
                es.setSourceErrorCol(e.col);
                es.setSourceErrorText(e.errTxt);
            } else {
                es.setDestErrorLine(e.line);
                es.setDestErrorCol(e.col);
                es.setDestErrorText(e.errTxt);
            }
            throw e.getCause();
        }
    }

    public String buildDDL() {
        //判断item类型，schema无定义就手动构造
        if (item.getItemType() == ItemType.SCHEMA)
            return new StringBuilder("CREATE SCHEMA \"").append(SQLUtil.processDoubleQuoteOfName(item.getSourceSchema()))
                    .append("\"").toString();
        else
            return item.getSourceObject().getDefinition();
    }

    /**
     * Subclasses override this to give the converted DDL; the base returns null.
     */
    public String replaceSql() throws Exception {
        return null;
    }

    public BaseItem getItem() {
        return item;
    }

    public EstimateStatistic getEstimateStatistic() {
        return estimateStatistic;
    }

    public void setEstimateStatistic(EstimateStatistic estimateStatistic) {
        this.estimateStatistic = estimateStatistic;
    }

    public void setEstimateResult(int estimateResult) {
        estimateStatistic.setEstimateResult(estimateResult);
    }

    public int getEstimateResult() {
        return estimateStatistic.getEstimateResult();
    }

    public boolean isAsync() {
        return true;
    }

    @Override
    protected void buildStorageTask(StorageTask storageTask) {
        super.buildStorageTask(storageTask);
        // Adds this task's result code to the stored task, after the fields the parent fills.
        storageTask.setResult(getEstimateResult());
    }

    @Override
    public StorageTask getStorageTask() {
        StorageTask task = super.getStorageTask();
        if (task != null && task.getItem() != null) {
            //保存评估结果，并清空目标对象
            ((EstimateItem) task.getItem()).setEstimateStatistic(estimateStatistic);
            ((EstimateItem) task.getItem()).setDestObject(null);
        }
        return task;
    }

    @SuppressWarnings("unchecked")
    protected void fillTransformObject(TransformObject object) throws Exception {
        // Skipping filled objects avoids borrowing a source session at all.
        if (object.isFilled()) {
            return;//已填充则不用
        }
        Session newSession = null;
        try {
            newSession = borrowSession(true);
            fillTransformObject(Arrays.asList(object), newSession);
        } finally {
            ((DTSSession) transformer.getMetaData().getSourceSession()).returnSession(newSession);
        }
    }

    @SuppressWarnings("unchecked")
    protected void fillTransformObject(List<TransformObject> objectList, Session newSession) {
        try {
            IDbService sourceService = transformer.getSourceService() == null ? null : transformer.getSourceService()
                    .copyService();
            // Gets copyService() of the source service, or null when there is none, along with the
            // fill strategies for this item's strategies.
            transformer.fillTransformObject(item.getItemType(), objectList,
                    Arrays.asList(ObjectStrategyConfigs.getFillStrategys(true, item.getStrategys())), sourceService,
                    newSession, true);
        } catch (Exception e) {
            // After a successful reconnect the fill is retried through this same method. If the
            // retry fails, the original exception e is thrown, not the retry's own.
            if (connectErrAndReconnect(e, (DTSSession) newSession, true)) {
                try {
                    fillTransformObject(objectList, newSession);
                } catch (final Throwable e1) {
                    throw e;
                }
            } else {
                throw e;
            }
        }
    }

    protected void doGetSqlType(String sql) throws SQLException {
    }

    /**
     * Checks SQL outside a task. Without a pluginer only the local parser runs. Otherwise the
     * source page is set up if no source session exists yet. In destination-DB mode the
     * destination session is also created and connected when needed before the SQL is parsed on
     * its connection.
     */
    public static void doEstimateSql(IPluginer pluginer, String sql) throws SyntaxUtil.SyntaxException {
        if (pluginer == null) {
            SyntaxUtil.dmSyntaxParser(sql);
        } else {
            if (pluginer.getMetaData().getSourceSession() == null) {
                //源库还没初始化就初始化。
                pluginer.getConfiguration().fillPage(pluginer, "Source");
            }
            if (((EstimaterConfigMode) pluginer.getMetaData().getConfig()).isDestDB.getValue()) {
                if (pluginer.getMetaData().getDestSession() == null) {
                    //目标库还没初始化就初始化。
                    pluginer.getConfiguration().fillPage(pluginer, "Destination", true);
                }
                if (!pluginer.getMetaData().getDestSession().isConnect())
                    ((DTSSession) pluginer.getMetaData().getDestSession()).loadDriverAndConnect();
                SyntaxUtil.dmSyntaxParser(sql, pluginer.getMetaData().getDestSession().getConnection(), true);
            } else {
                SyntaxUtil.dmSyntaxParser(sql);
            }
        }
    }

    /**
     * A destination name as the transform names it: upper-cased when the target's names are.
     */
    protected String getDestName(String name) {
        return name != null && transformer.getMetaData().isDestObjectNameToUpperCase() ? name.toUpperCase() : name;
    }

    public void refreshShowableTask(BaseShowableTask task, TaskEvent event) {
        super.refreshShowableTask(task, event);
        // The status message and the result string both come from the same result-code name
        // lookup.
        task.setStatusMsg(Globals.getEstimateResultName(getEstimateResult()));
        ((DtsShowableTask) task).setEstimateStatistic(estimateStatistic);
        ((DtsShowableTask) task).setResult(getEstimateResult());
        ((DtsShowableTask) task).setResultStr(Globals.getEstimateResultName(getEstimateResult()));
    }
}
