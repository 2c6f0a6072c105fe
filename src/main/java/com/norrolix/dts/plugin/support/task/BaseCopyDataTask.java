/*
 * Copies rows from a source table or query into a destination table through a bounded queue.
 * Before this task is submitted, columns are paired and an export proxy starts asynchronously; its
 * threads read rows, group them into numbered batches and put them on the queue. Meanwhile this
 * task's own run drives import threads that insert each batch with a prepared statement until they
 * take an empty end batch. A one-slot queue holds import back until export has its source
 * sessions. Shared counters and error fields link both sides: the first error stops the other, and
 * exported rows must equal copied plus ignored rows.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.ITask;
import com.norrolix.common.task.Task;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskProxy;
import com.norrolix.common.task.TaskRunner;
import com.norrolix.common.task.TaskRunnerListener;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.DataConverter;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.BufObject;
import com.norrolix.dts.core.model.CharsetConvertOption;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataConvertConfig;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.ErrorData;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PkConflictOption;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.LobDataReader;
import com.norrolix.dts.core.util.TxtUtil;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Several methods have default bodies here that a subclass can override: getQuestionMark for
 * placeholders, processSourceResultSet for result set setup, getDestTableDef for error details,
 * doTaskUpdate for progress, and needSortSourceBeforeRetry for ordering the export query.
 */
@SuppressWarnings("unused")
public class BaseCopyDataTask extends BaseTransformTask {

    /** 导数据批量大小 */
    protected int batchSize = Constant.BATCH_SIZE;
    /** buf大小 */
    protected int bufSize = Constant.BUFFER_SIZE;
    /** fetch size */
    protected int fetchSize = Constant.FETCH_SIZE;
    /** 总行数 */
    protected volatile long rowNum = -1;
    /** 是否用 select rownum*/
    protected boolean isShowNum;
    /** 是否有lob列 */
    protected boolean hasLob;
    /** 源表的显示名 */
    protected String sourceTableName;
    /** 目的表的显示名 */
    protected String destTableName;
    /** 用于创建buf前加锁 */
    protected Lock createBufferLock = new ReentrantLock();
    /** 用于taskFailed加锁 */
    protected Lock taskFailedLock = new ReentrantLock();    
    /** 用于taskbegin 加锁 */
    protected Lock taskStartedLock = new ReentrantLock();
    /** 标识广义导数据是否需要考虑导入前是否把目标库的identity列的identity属性关闭 */
    protected boolean identityInsert = true;
    /** 已经导入的行数 */
    protected volatile long rowHaveCopied;
    /** 已经导出的行数 */
    protected volatile long rowHaveExported;
    /** Rows logged as error data and skipped because ignoreDataError is set */
    private volatile long rowHaveIgnored;
    /** 数据缓冲区 */
    protected volatile BlockingQueue<BufObject> buf;
    /** 导出线程捕获的异常 */
    protected volatile Throwable exportError;
    /** 导入线程捕获的异常 */
    protected volatile Throwable importError;
    
    /** 导入线程是否需要等待导出线程就绪 */
    protected boolean impWaiting = true;
    /** 信号量，导入线程等待导出线程阻塞 */
    protected volatile ArrayBlockingQueue<Object[]> impWaitingSemaphore = new ArrayBlockingQueue<Object[]>(1);
    /** 该参数用来控制cancel task的时候能能够等待完全释放源连接池，不能急着进入到此处 */
    protected ReentrantLock sourceConnReleaseLock = new ReentrantLock();
    /** 该参数用来控制cancel task的时候能能够等待完全释放源sql stmt，不能急着进入到此处 */
    protected ReentrantLock sourceStmtReleaseLock = new ReentrantLock();
    /** 任务执行器 */
    protected TaskRunner taskRunner;
    /** 导出任务 */
    protected ExportTask exportTask;
    /** 提交异步执行任务的结果锁 */
    protected Lock futureLock = new ReentrantLock();
    /** 源数据库连接池 */
    protected volatile Session[] sourceConnections;
    /** 源数据库执行语句 */
    protected volatile Statement[] sourceStmts;
    /** 目的表字段列表 */
    protected Column[] destColumns;
    /** 源表字段列表--destColumns/sourceColumns的顺序一一对应 */
    protected Column[] sourceColumns;
    /** 序列值 */
    protected volatile int seqNo = 1;
    /** 导出线程数 */
    protected int exportThread = 1;
    /** 导入线程数 */
    protected int importThread = 1;
    
    /**
     * One destination session per import thread. beforeImport borrows them with auto-commit off
     * and identity insert switched on, and afterImport hands them back. The array stays null when
     * the metadata has no destination session, and import tasks then get a null connection.
     */
    protected volatile Session[] destConnections;
    /**
     * Full name of the temporary table used for key-conflict handling. buildTempTableSql sets it,
     * and createTempTable then points destTableName at it, so every insert lands in the temporary
     * table until processConflict merges it.
     */
    private String destTempTableFullName;
    
    /** 失败重做 */
    protected boolean retryFailed = false;
    /** 只重试失败的数据 */
    protected boolean onlyRetryFailedData = false;
    /** 忽略错误数据，记录到错误日志 */
    protected boolean ignoreDataError = false;
    /** 更新已导入行数时加锁 */    
    protected Lock rowHaveCopiedChangedLock = new ReentrantLock();
    /**
     * Serializes putOneRow and putEndRows, and the putRows calls they make, across all export
     * threads, so the shared rows list, batch counters and seqNo change as one unit.
     */
    protected Lock putBufLock = new ReentrantLock();
    /**
     * True when the destination table has a primary key or at least one unique key; computed once
     * in prepare.
     */
    private boolean hasPk=false;
    private Table analyDestTable;
    /**
     * When set, processSourceConnection switches source sessions to read-uncommitted isolation,
     * and doCloseSourceConnection restores the level when they are released.
     */
    private boolean readUncommitted=false;
    
    /**
     * Time at which the last batch was handed to the queue; putOneRow compares against it to flush
     * a batch once limitMaxTime has passed.
     */
    private long lastTime=System.currentTimeMillis();
    /**
     * Maximum time in milliseconds a partial batch may wait before it is flushed; 0 disables the
     * time limit. Set in exp from a setting given in seconds.
     */
    private long limitMaxTime=0;
    /**
     * Byte limit for one batch, compared with a per-row estimate from getTotalSize. 0 disables
     * size-based flushing and also skips the size estimate in doExp.
     */
    protected long limitMaxSize=0;
    /**
     * Rows collected for the batch under construction, shared by all export threads under
     * putBufLock. putRows clears the list, and putEndRows sets it to null after the last flush.
     */
    private List<Object[]>  rows=null;
    /**
     * Number of rows in the current batch; reaching batchSize triggers a flush, and putRows resets
     * it to 0.
     */
    private int batchRow=0;
    /**
     * Summed size estimate of the current batch, compared with limitMaxSize before each row is
     * added.
     */
    private long batchRowSize=0;
    /**
     * Counts forced flushes caused by memory errors; once it reaches three, the next forced flush
     * lowers batchSize and the count starts over.
     */
    private int forceCommitCount=0;
    
    /**
     * Rows written to the error data log; a positive value makes buildStorageTask store a copy of
     * the destination column definitions.
     */
    private long errorDataRows=0;
    /**
     * Text format for error rows, built lazily and reused both to write failed rows and, in
     * exportFailed, to read them back.
     */
    private TxtTransformFile errorDataFormat = null;
    /**
     * Reader state passed into and returned from TxtUtil.writeValues between error rows; imp
     * closes it when import ends.
     */
    private LobDataReader errorDataBigReader = null;
    
    /**
     * beforeExport sets it from the charSetConvert setting and turns it back off when the option
     * or either charset is missing, so getValueFromRs re-encodes text only with a complete option.
     */
    protected boolean charsetConvert = false;
    protected CharsetConvertOption charsetConvertOption;

    /**
     * prepare runs here, so the listener that starts export is registered as soon as the task
     * exists.
     */
    public BaseCopyDataTask(ITransformer transformer,BaseItem transformItem){
        super(transformer,transformItem);
        prepare();
    }
    
    /**
     * Resolves display names for both tables, the key flag and the task name. It then registers a
     * listener so that, right before this task itself is submitted, columns are paired and the
     * export proxy is started asynchronously. Import runs later in this task's doRun, so export is
     * already under way when import begins waiting.
     */
    @SuppressWarnings("rawtypes")
    protected void prepare(){
        taskRunner = transformer.getTaskRunner();
        sourceTableName =transformer.getSourceDialect().getFullObjectName(item.getSourceTable());
        destTableName = transformer.getDestDialect().getFullObjectName(item.getDestTable());       
        hasPk= (item.getDestTable() != null && (item.getDestTable().getPrimaryKey() != null
                || (item.getDestTable().getUniqueKey() != null && item.getDestTable().getUniqueKey().length > 0)));
        analyDestTable = item.getDestTable();       
        setTaskName(createTaskName(Messages.getMessage("task.name.transformto",sourceTableName,destTableName)));
        exportTask=new ExportTask(this);
        this.addTaskRunnerListener(new TaskRunnerListener(){

            @Override
            public void beforeTaskSubmit(ITask task) {
                // The listener also sees other tasks submitted to the runner; the identity check
                // keeps export from starting for any of them.
                if(task==BaseCopyDataTask.this) {
                    preparedColumns();
                    taskRunner.asyncRun(exportTask);
                }
            }

            @Override
            public void afterTaskSubmit(ITask task, Future<TaskStatus> future) {
            }
            
        });
    }
    public boolean isHasPk() {
        return hasPk;
    }
    public Table getAnalyDestTable() {
        return analyDestTable;
    }
    /**
     * Pairs source and destination columns by index into sourceColumns and destColumns; export and
     * import both rely on the two arrays having the same order. A canceled task skips the work.
     * Afterwards, a configured dataConvert strategy is applied to the item's columns.
     */
    protected void preparedColumns(){
    	if(getTaskStatus() == TaskStatus.CANCELED) {
    		return;
    	}
        // The destination exists, so its column order wins. Each destination column takes its
        // mapped source column or, when unmapped, the source column at the same position modulo
        // the source count. With five destination and three source columns, unmapped destination
        // columns 3 and 4 take source columns 0 and 1.
        if(!item.getDestTable().isDefinitionAutoGenerated()){ //目的表结构已存在
            destColumns = item.getDestTable().getColumns();
            sourceColumns = new Column[destColumns.length];
            int i = 0;
            for(Column destColumn : destColumns){
                sourceColumns[i] = ((TransformItem)item).getColumnsMap().get(destColumn);
                if(sourceColumns[i] == null){
                    sourceColumns[i] = item.getSourceTable().getColumns()[i%item.getSourceTable().getColumns().length];
                }
                i++;
            }
            ((TransformItem)item).getColumnsMap().clear();
            i = 0;
            for(Column destColumn : destColumns){
                ((TransformItem)item).getColumnsMap().put(destColumn, sourceColumns[i]);
                i++;
            }
        } else{
            //源表字段顺序决定了目标表字段的创建顺序，但是如果指定了columnsMap，则以columnsMap的源字段顺序为准，然后再转换为根据源字段顺序决定目标表的列顺序
            if(!((TransformItem)item).getColumnsMap().isEmpty()){
                // Generated destination: when a mapping exists, source order follows the map's
                // values.
                sourceColumns = ((TransformItem)item).getColumnsMap().values().toArray(new Column[((TransformItem)item).getColumnsMap().size()]);
            } else{
                // Without a mapping, all source columns are used and the map is filled from them,
                // passing the metadata's upper-case naming flag.
                sourceColumns = item.getSourceTable().getColumns();
                if(sourceColumns != null){	
                    ((TransformItem)item).initColumnMap(((TransformItem)item).getColumnsMap(),transformer.getMetaData().isDestObjectNameToUpperCase());
                }
            }
            //此时目的表的字段已根据源字段列表调整好顺序
            destColumns = item.getDestTable().getColumns();
            int index = 0;
            // A column index of -1 means unset; such columns get their array position, so the
            // third column gets index 2.
            for(Column column : destColumns){
                //未设置列序号时，按所在位置设置
                if(column.getColumnIndex() == -1){
                    column.setColumnIndex(index);
                }
                index++;
            }
        }
        // A dataConvert configuration, when present, is pushed onto the item's columns after
        // pairing.
        DataConvertConfig config = item.getStrategyConfig(ObjectStrategyConfigs.dataConvert);
        if(config != null){
            config.fillToColumn(item);
        }
    }
    @Override
    public int getTaskType() {
        return TaskType.COPY_DATA;
    }

    @Override
    public boolean isAsync() {
        return true;
    }
    
    public boolean isIdentityInsert() {
        return identityInsert;
    }
    
    /**
     * Turning it off leaves identity columns out of the insert and skips the SET IDENTITY_INSERT
     * statements.
     */
    public void setIdentityInsert(boolean identityInsert){
        this.identityInsert = identityInsert;
    }
    
    /**
     * The task's own run performs the import side; export runs in the ExportTask proxy that
     * prepare's listener started.
     */
    @Override
    public void doRun() throws Throwable{
    	imp();
    }

    /**
     * Re-runs a failed task. Export starts on a new plain thread while import runs again on the
     * calling thread through run, and a fresh failure lock replaces the old one. rowHaveExported
     * restarts from the rows already copied and ignored rows restart at 0, so checkRow can balance
     * again. isRetry only marks thread names and is cleared afterward.
     */
    @SuppressWarnings("finally")
	@Override
    protected void retry() {
        retryCount++;
        setTaskFailedLock(new ReentrantLock());
        try{
            rowHaveExported = rowHaveCopied;
            rowHaveIgnored = 0;
            isRetry = true;
            //导出线程用分开的线程执行
            new Thread(){ 
                public final void run() {
                    exportTask.run();
                }
            }.start();
            this.run();
        }finally{
            isRetry = false;
        }
    }
    
    /**
     * Entry point of the export proxy: names the thread, takes the export side of
     * ImportExportLock, converts the batch limits, then runs internalExp. Any throwable marks the
     * task failed.
     */
    @SuppressWarnings("unused")
	private void exp(){
    	Thread.currentThread().setName(getTaskName()+" export"+(isRetry?" retry":""));
    	try{
    	    ImportExportLock.tryExport();
    	    TransformerConfigMode config = (TransformerConfigMode)this.getConfig();
    	    // The size setting is in megabytes; a positive value of 16 becomes 16 * 1024 * 1024 =
    	    // 16777216 bytes. For tables with LOB columns, a positive LOB limit replaces it.
    	    if(config.getStrategyConfig(GlobalStrategyConfigs.batchMaxSize).intValue()>0){
    	        limitMaxSize=config.getStrategyConfig(GlobalStrategyConfigs.batchMaxSize).intValue()*1024*1024L;
    	    }    	    
    	    if(hasLob && config.getStrategyConfig(GlobalStrategyConfigs.batchLobMaxSize).intValue()>0){
    	        limitMaxSize=config.getStrategyConfig(GlobalStrategyConfigs.batchLobMaxSize).intValue()*1024*1024L;
    	    }
    	    
    	    // Seconds become milliseconds, so 30 gives 30000; 0 leaves time-based flushing off.
    	    limitMaxTime=config.getStrategyConfig(GlobalStrategyConfigs.batchMaxTime).intValue()*1000L;
    		internalExp();
    	}catch(Throwable t){
    		taskFailed(t);
    	}
    }
        
    /**
     * Import entry point, run by doRun. After internalImp returns, a stored export error is
     * rethrown, so the task fails even when import itself finished. The error data reader is
     * closed in every case.
     */
    private void imp(){
    	Thread.currentThread().setName(getTaskName()+" import"+(isRetry?" retry":""));
    	try{
            ImportExportLock.tryImport();
    		internalImp();
    		if(exportError != null){
    			throw exportError;
    		}
    	}catch(Throwable t){
    		taskFailed(t);
    	}finally{
    	    MiscUtil.close(errorDataBigReader);
    	}
    }
    
    /**
     * Runs a session date-format change on every source session for one source type only; failures
     * are logged, not thrown.
     */
    protected void alterSourceSessionNls(){
        if(transformer.getSourceType() != DataSourceType.DM7) {
            return;
        }
        if(sourceConnections == null){
            return;
        }
        try{        	
            for(Session session : sourceConnections){
                executeWithReconn(false, (DTSSession)session, conn->{
                    conn.alertSessionNlsDate();
                    return null;
                });
            }
        }catch(Exception t){
            logWarn("alterSourceSessionNls",null,t);
        }
    }
    
    /**
     * Called once the query and thread count are settled. It counts the source rows when isShowNum
     * is on, a source session exists and no count is known yet, then resolves the charset
     * conversion settings.
     */
    protected void beforeExport() throws Exception{    	
        //设置会话的nls参数
        alterSourceSessionNls();
        
        if(isShowNum && sourceConnections != null && sourceConnections.length>0 && rowNum == -1){
        	Statement sourceStmt = null;
        	ResultSet rs = null;
        	String sql = null;
        	try{
        		sourceStmt = sourceConnections[0].getConnection().createStatement(
        				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    			// A query item is counted as a derived table, select count(*) from (<query>) a; a
    			// table is counted by its display name.
    			sql = "select count(*) from ";
    			if(((TransformerMetaData)transformer.getMetaData()).getSelectObjectType() == SelectObjectType.TYPE_QUERY) {
    				sql += "(" + item.getSourceTable().getQuerySQL() + ") a";
    			} else {
    				sql += sourceTableName;
    			}
        		rs = sourceStmt.executeQuery(sql);
        		if(rs.next()){
        			rowNum = rs.getLong(1);
        		}
        	}catch(SQLException t){
            	// When the session can be reconnected, the whole method runs again on the restored
            	// session; other errors leave rowNum at -1 and are only logged.
            	if(connectErrAndReconnect(t,(DTSSession)sourceConnections[0],true)){
                	beforeExport();
            	}else{
            		logWarn(sql+" execute error!", null, t);
            	}
        	}finally{
        		MiscUtil.close(rs);
        		MiscUtil.close(sourceStmt);        		
        	}
        }
        charsetConvert = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvert);
        if(charsetConvert){
            charsetConvertOption = transformer.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.charSetConvertOption);
            if(charsetConvertOption == null || 
                    StringUtil.isEmpty(charsetConvertOption.getSourceCharset()) || 
                    StringUtil.isEmpty(charsetConvertOption.getDestCharset())){
                charsetConvert = false;
                charsetConvertOption = null;
            } 
        }
    }
    
    /**
     * Borrows one prepared destination session per import thread, then creates the conflict temp
     * table if needed. Because createTempTable switches destTableName, this must run before
     * parallelImport builds the insert SQL.
     */
    protected void beforeImport(int sessionCount) throws Exception{
        DTSSession destSession = (DTSSession) transformer.getMetaData().getDestSession();
        if(destSession == null){
            return;
        }
        destConnections = new Session[sessionCount];
        for(int i = 0; i < sessionCount; i++){
            destConnections[i] = borrowDestSession();
        }
        if(this.needProcessConflict()){
            this.createTempTable();
        }
    }
    
    /**
     * Borrowed destination sessions get auto-commit off, so inserts are committed explicitly, and
     * identity insert switched on for the table; executeWithReconn wraps the setup with reconnect
     * handling.
     */
    private Session borrowDestSession() throws Exception{
        Session destSession = borrowSession(false);
        if(destSession == null){
            return destSession;
        }
        executeWithReconn(false, (DTSSession)destSession, sess->{
            sess.getConnection().setAutoCommit(false);
            setIdentityStatus(sess.getConnection(),true);
            return null;
        });
        return destSession;
    }
    
    /**
     * Undoes borrowDestSession for every session: identity insert off, then auto-commit back on,
     * each step logging its own failure. Each session is then closed or returned, as
     * needCloseConnection decides.
     */
    protected void afterImport() throws Exception{
        if(destConnections == null){
            return;
        }
        for(Session connection:destConnections){
            if(connection != null){
                try{
                    setIdentityStatus(connection.getConnection(),false);
                }catch(Throwable t){
                    logWarn("set identity status off error!", null, t);
                } finally {
                    try{
                        connection.getConnection().setAutoCommit(true);
                    }catch(SQLException t){
                        logWarn("connection["+connection+"] setAutoCommit true error!", null, t);
                    }
                }
                closeDestConnection(connection);
            }
        }
    }
    
    /**
     * Fails with a localized message naming the source or destination side when the column list is
     * null or empty.
     */
    protected void checkColumns(Column[] columns,boolean source){
        if(columns == null || columns.length == 0){
            throw new RuntimeException(Messages.getMessage("dts.error.noColumn.inTable", source ? Messages.getMessage("source.name"):Messages.getMessage("dest.name")));
        }
    }
    
    /**
     * Quotes a name with the source dialect. A name is returned unchanged when the dialect has no
     * quote string or the name already contains it.
     */
    protected String quotedColumnName(String columnName){
        String quote = transformer.getSourceDialect().getQuote();
        if(StringUtil.isEmpty(quote)){
            return columnName;
        }
        if(StringUtil.isNotEmpty(quote) && (columnName.indexOf(quote)) != -1){
            return columnName;
        }
        return transformer.getSourceDialect().getQuotedName(columnName);
    }
    
    /**
     * Builds the full export query for display: the plain SELECT, plus an order by on the sort
     * column when needBuildOrderBySql says so. Returns null until columns are prepared.
     */
    public String buildSelectSql(){
        if(sourceColumns == null){
            return null;
        }
        String sql = buildSelectSql(sourceTableName,sourceColumns);
        if(needBuildOrderBySql()){
            sql +=(" order by "+getSortColumn(item.getSourceTable(), transformer.getSourceDialect()));
        }
        return sql;
    }
    
    /**
     * Sorting is needed in two cases: the dialect requires it for paged reads and more than one
     * export thread is used, or a subclass asks for sorted source before retry while reconnect
     * retry is on. doExp resumes after a reconnect by skipping a count of rows, which only matches
     * when rows come back in the same order. A private config flag turns sorting off entirely.
     */
    private boolean needBuildOrderBySql(){
        if(transformer.getMetaData().getPrivateConfig().forceNotSortWhenPage){
            return false;
        }
        if(transformer.getSourceDialect().needSortWhenPage() && exportThread > 1
        || needSortSourceBeforeRetry() && needRetryConnect()){
            return true;
        }
        return false;
    }
    
    /**
     * Lists the source columns in order, quoted when the dialect has a quote string. A column
     * without a name becomes a null literal so the row still lines up with destColumns. With no
     * quote and columns ID and NAME on table T, this gives SELECT ID,NAME FROM T; a query item
     * selects from its query wrapped as subquery a.
     */
    protected String buildSelectSql(String tableName,Column[] sourceColumns){
        StringBuilder selectSql = new StringBuilder("SELECT ");
        StringBuilder columns = new StringBuilder();
        for(Column sourceColumn : sourceColumns){
            if(StringUtil.isNotEmpty(sourceColumn.getColumnName())){
                if(StringUtil.isEmpty(transformer.getSourceDialect().getQuote())){
                    columns.append(sourceColumn.getColumnName()).append(",");
                } else{
                    columns.append(transformer.getSourceDialect().getQuotedName(sourceColumn.getColumnName())).append(",");
                }
            } else{
                columns.append("null,");
            }
        }
        // Drops the trailing comma left by the loop.
        columns.deleteCharAt(columns.length()-1);
        selectSql.append(columns);
        if(item.getItemType() == ItemType.QUERY){
            selectSql.append(" FROM (").append(item.getSourceTable().getQuerySQL()).append(") a ");                     
        } else{
            selectSql.append(" FROM ").append(tableName);
        }
        return selectSql.toString();
    }
    
    /**
     * Insert SQL for the current destination name, or null until columns exist.
     */
    public String buildInsertSql(){
        if(destColumns == null){
            return null;
        }
        return buildInsertSql(destTableName, item.getDestTable().isDmStatTable(), destColumns);
    }
    
    /**
     * Builds an INSERT listing every destination column except virtual ones and, when the dialect
     * supports identity and identityInsert is off, identity columns. doInsert skips the same
     * columns when binding, so placeholders and parameters stay in step. A database expression
     * goes in as SQL text; any other expression and plain columns get a placeholder. For columns A
     * and B where B is a skipped identity column, only A is listed with one placeholder.
     */
    protected String buildInsertSql(String destTableName,boolean isDmStatTable,Column[] destColumns){
        Dialect destDialect = transformer.getDestDialect();
        boolean supportIdentity = destDialect.supportsIdentity();
        String quote = destDialect.getQuote();
        StringBuilder insertSql = new StringBuilder();
        insertSql.append("INSERT INTO ").append(destTableName).append('(');
        StringBuilder params = new StringBuilder();
        boolean hasColumn = false;
        for(Column column : destColumns){
            if(supportIdentity && column.isIdentity() && identityInsert == false){
                continue;
            }
            if(column.isVirtual()){
                continue;
            }
            hasColumn = true;
            insertSql.append(quote).append(
                    SQLUtil.processQuoteOfName(column.getColumnName(), quote)).append(quote).append(',');
            if(StringUtil.isNotEmpty(column.getExpression())){
                if(column.isDatabaseExpr()){
                    params.append(column.getExpression()).append(",");         
                }else{
                    params.append("?,");
                }
            } else {
                params.append(getQuestionMark(column)).append(",");
            }
        }
        // The last character of both builders is the trailing comma, which becomes the closing
        // parenthesis; with no columns left the statement ends in () VALUES().
        if(hasColumn){
            params.replace(params.length()-1, params.length(), ")");
            insertSql.replace(insertSql.length()-1, insertSql.length(), ") VALUES(");
            insertSql.append(params);
        } else{
            insertSql.append(") VALUES()");
        }
        return insertSql.toString();
    }
    
    /**
     * Placeholder for one column, a plain "?" here; buildInsertSql calls it for columns without an
     * expression.
     */
    protected String getQuestionMark(Column destColumn){
        return "?";
    }
    
    public boolean hasIdentity(Column[] columns){
        if(getIdentityColumn(columns) != null){
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first column flagged as identity, or null for a null array or when none is
     * found.
     */
    public Column getIdentityColumn(Column[] columns){
        if(columns == null){
            return null;
        }
        for(Column column : columns){
            if(column.isIdentity()){
                return column;
            }
        }
        return null;
    }
    
    /**
     * Issues SET IDENTITY_INSERT <table> ON or OFF on the given connection and commits. It is
     * skipped when the table is auto-increment, the dialect lacks identity support, the table has
     * no columns, the connection is null, identityInsert is off, or no identity column exists.
     * Errors are only logged.
     */
    protected void setIdentityStatus(Connection destConnection,boolean on) throws Exception{
        if(item.getDestTable().isAutoIncrement()){
            return ;
        }        
        if(!transformer.getDestDialect().supportsIdentity() || item.getDestTable().getColumns() == null){
            return;
        }
        if(destConnection == null || !identityInsert || !hasIdentity(item.getDestTable().getColumns())){
            return;
        }
        Statement stmt = null;
        try{
            stmt = destConnection.createStatement();
            // When afterImport calls this, destTableName may already name the conflict temp table.
            stmt.executeUpdate("SET IDENTITY_INSERT "+destTableName+(on?" ON":" OFF"));
            destConnection.commit();
        }catch (Exception t) {
            logWarn("set identity status "+(on?"on":"off")+" error!", null, t);
        }finally{
            if(stmt != null){
                try{
                    stmt.close();
                }catch(SQLException ignore){}
            }
        }
    }

    public long getRowHaveCopied(){
        return rowHaveCopied;
    }
    
    public long getRowHaveExported() {
        return rowHaveExported;
    }
    
    /**
     * Both export and import call this; the lock and null check ensure that a single bounded queue
     * of bufSize slots is created and shared.
     */
    protected void createBuffer(){
        createBufferLock.lock();
        try{
            if(buf == null) {
                buf = new ArrayBlockingQueue<>(bufSize);
            }
        } finally{
            createBufferLock.unlock();
        }
    }
    
    /** 获取总大小 */
    protected long getTotalSize(Object value){
        // Size estimate of a row for the batch byte limit. Any failure gives 0, so such a row
        // never triggers a size-based flush by itself.
        try{
            return ObjectSizeCalculator.getInstance().getObjectSize(value);
        }catch (Throwable t) {
            return 0;
        }
    }
    
    /**
     * Replays rows that an earlier run logged as errors instead of querying the source. The file
     * lies in the error data read directory, named by the MD5 of the destination's full name. It
     * is parsed with the error data format, "<NULL>" marks null, and values are converted to
     * destColumns types. Batches of batchSize go straight onto the queue with their own sequence
     * numbers, and the file is deleted afterward even on failure.
     */
    private void exportFailed() throws Throwable{
        String dir = transformer.getMetaData().getPaths().getErrorDataReadDir();
        File file = new File(dir, StringUtil.md5(transformer.getDestDialect().getFullObjectName(getItem().getDestTable())));
        if(!file.exists()){
            return;
        }
        FileInputStream fileInputStream = null;
        BufferedReader reader = null;
        try{
            fileInputStream = new FileInputStream(file);
            InputStream bufferInputStream = new BufferedInputStream(fileInputStream, 10*1024*1024);
            InputStreamReader in = new InputStreamReader(bufferInputStream, "UTF-8");
            reader = new BufferedReader(in, 10*1024*1024);
            Object[][] rows = null;
            int batchRow = 0;
            int seqNo = 1;
            BufObject bufObject = null;
            if(errorDataFormat == null){
                errorDataFormat = ErrorData.buildErrorDataFormat();
            }
            errorDataFormat.setRowSeparator(StringUtil.LINE_SEPARATOR);
            // Stops on interrupt, an import error or cancel; an empty or missing row ends the
            // file.
            while(!Thread.interrupted() && importError==null && this.getTaskStatus() != TaskStatus.CANCELED){
                if(batchRow == 0){
                    rows = new Object[batchSize][];
                }
                String[] strings = (String[]) TxtUtil.readRow(reader, errorDataFormat)[1];
                if(strings == null || strings.length == 0){
                    break;
                }
                rows[batchRow++] = TxtUtil.convertStringsToValues(strings, destColumns, "<NULL>");
                rowHaveExported++;
                if(batchRow == batchSize){
                    bufObject = new BufObject();
                    bufObject.setRows(rows);
                    bufObject.setSeqNo(seqNo++);
                    buf.put(bufObject);
                    batchRow = 0;
                }
            }
            // Leftover rows are copied into an exactly sized array: 2500 rows with batchSize 1000
            // end with a final batch of 500.
            if(batchRow > 0 && batchRow < batchSize){
                Object[][] lastBatchRows= new Object[batchRow][];
                System.arraycopy(rows, 0, lastBatchRows, 0, batchRow);
                bufObject = new BufObject();
                bufObject.setRows(lastBatchRows);
                bufObject.setSeqNo(seqNo);
                buf.put(bufObject);
                lastBatchRows = null;
            }
            rows = null;
            bufObject = null;
        } finally{
            MiscUtil.close(fileInputStream);
            MiscUtil.close(reader);
            FileUtil.delete(file);
        }
    }

    /**
     * Drives export: creates the queue, borrows one source session per export thread, signals the
     * importer, builds the query and optionally counts rows. It then runs one DoExportTask per
     * active thread and flushes the partial batch. Failures go through processExpExcepton, and the
     * finally block always queues end markers through exportFinished so importers are not left
     * waiting.
     */
    protected void internalExp() throws Throwable{
    	try{
    	    createBuffer();
    	    
    	    try{
    	        if(Thread.interrupted() || importError != null || getTaskStatus() == TaskStatus.CANCELED){
    	            return;
    	        }
    	        // In a failed-data-only retry, the importer is signaled first and the source
    	        // database is not queried at all.
    	        if(retryFailed && onlyRetryFailedData && impWaiting){
    	            //只导出错误数据
    	            impWaitingSemaphore.put(new Object[0]);
    	            exportFailed();
    	            return;
    	        }
        	    sourceConnections = new Session[exportThread];
        	    for(int i = 0; i < exportThread; i++){
        	    	sourceConnections[i] = borrowSourceSession();
        	    }
    	    } finally{
    	        // Signals the importer even when the check above returns early or borrowing fails,
    	        // so internalImp's take on the one-slot queue is released; the failed-data-only
    	        // path has already sent its signal.
    	        if(!(retryFailed && onlyRetryFailedData) && impWaiting){
    	            impWaitingSemaphore.put(new Object[0]); //导出线程通知导入线程
    	        }
    	    }
    	    
    	    String querySql = null;
    	    if(item.getItemType() == ItemType.QUERY){
                querySql = buildSelectSql(sourceTableName,sourceColumns);
    	    } else{
    		    checkColumns(sourceColumns,true);
    		    querySql = buildSelectSql(sourceTableName,sourceColumns);
    		    if(needBuildOrderBySql()){
    		        querySql +=(" order by "+getSortColumn(item.getSourceTable(), transformer.getSourceDialect()));
    		    }
    	    }
    	    // Paged multi-thread reads need the row count, so counting is forced on unless the
    	    // dialect pages without it.
    	    if(exportThread > 1 && needRownumWhenPage()){ //需要rownum时，开启isShowNum
    	    	isShowNum = true;
    	    }
    	    beforeExport();
    	    // A counted empty source ends export here; the finally block still sends the end
    	    // markers.
    	    if(isShowNum && rowNum == 0){
    	    	return;
    	    }

    	    seqNo = 1;//序列号从1开始
            List<DoExportTask> paralleTasks = new ArrayList<DoExportTask>();
    	    int realExportThread = exportThread;
    	    // With fewer known rows than threads, only that many threads run, so 4 threads and 2
    	    // rows give 2 pages. The unused borrowed sessions are released and their slots set to
    	    // null.
    	    if(exportThread > 1 && rowNum != -1 && rowNum < realExportThread){
    	    	realExportThread = (int)rowNum;
    	    }
    	    //当数据行数少于导出线程数时，只启用与行数相同的线程，关闭其他未使用的连接
    	    if(realExportThread < exportThread){
    	    	try{
        	    	for(int i = realExportThread; i < exportThread; i++){
        	    		doCloseSourceConnection(sourceConnections[i]);
        	    		sourceConnections[i] = null;
        	    	}
    	    	}catch(Throwable e){
    	    		
    	    	}
    	    }
    	    sourceStmts = new Statement[realExportThread];
    		for(int i = 0; i < realExportThread; i++){
    			// When several threads run, each reads its own page of the query; a single thread
    			// reads the whole query.
    			DoExportTask exportTask = new DoExportTask(i,sourceConnections[i],realExportThread > 1?getPageSql(querySql, realExportThread, i, rowNum):querySql,sourceColumns,null);
    			paralleTasks.add(exportTask);
    		}
    		this.doParallelRun(paralleTasks.toArray(new ParallelTask[]{}));
    		// Flushes rows still held in the shared batch after all readers have ended.
    		this.putEndRows();    		
    		if(exportError != null){
    			throw exportError;
    		}
    	}catch(Throwable t){
    		processExpExcepton(t);
    	}finally{
    	    // On cancel the source statements and sessions are released here; on a normal end
    	    // internalImp releases them.
    	    if(Thread.interrupted() || getTaskStatus() == TaskStatus.CANCELED){
    	        this.closeSourceStmt();
    	        this.closeSourceConnection();
    		}
    		this.exportFinished();
    	}
    }
    
    /**
     * Borrows a source session and applies processSourceConnection to it with reconnect handling.
     */
    private Session borrowSourceSession() throws Exception{
        Session session = borrowSession(true);
        if(session == null){
            return session;
        }
        executeWithReconn(true, (DTSSession)session, sess->{
            processSourceConnection(session.getConnection());
            return null;
        });
        return session;
    }

    /**
     * For query items on three source types, the query is first wrapped as SELECT * FROM (<query>)
     * T. The dialect then builds the page for threadNum out of threadCount, using the row count.
     */
    protected String getPageSql(String querySql,int threadCount,int threadNum,long rowNum){
        String sql=querySql;
        int sourceTbType= transformer.getSourceType();
        if((sourceTbType==DataSourceType.ORACLE||sourceTbType==DataSourceType.SQLSERVER||sourceTbType==DataSourceType.DM7)&&item.getItemType()==ItemType.QUERY) {
            sql= "SELECT * FROM (" +querySql +") T ";
        }
        return transformer.getSourceDialect().getPageSql(sql,threadCount,threadNum,rowNum,0);
    }
    
    /**
     * Returns false for one source type, whose paged reads do not force a row count.
     */
    protected boolean needRownumWhenPage() {
        if(transformer.getSourceType() == DataSourceType.DM7) {
            return false;
        }
        return true;
    }
    
    /**
     * Records the failure as exportError and releases source resources. If no source statement was
     * ever created while an import error already exists, the import error is reported instead, as
     * the more meaningful one. Always rethrows.
     */
    protected void processExpExcepton(Throwable t) throws Throwable{
        t.printStackTrace();
        exportError = t;
        this.closeSourceStmt();
        this.closeSourceConnection();
        if((sourceStmts == null || sourceStmts.length == 0 || sourceStmts[0] == null) && importError != null){
            /** 如果在获取源Stmt的时候失败了,则以目的错误为准，更有意义 */
            exportError = importError;
        }
        throw exportError;
    }

    /**
     * Reads one query on one source session and feeds every row to putOneRow. skipRow is 0 on a
     * first run. After a reconnect the same query runs again with skipRow equal to the rows
     * already handled, so they are not queued twice: a break after 5000 rows skips the first 5000
     * of the new result. Each value is read by column type and passed through a converter when the
     * column has a non-database expression.
     */
    @SuppressWarnings("resource")
	protected void doExp(Session sourceConnection,String querySql,Column[] sourceColumns,int threadNum,long skipRow) throws Throwable{
        logDebug(querySql);
        if(this.taskIsErroredOrCanceled()){
            return;
        }
    	Statement sourceStmt = null;
        ResultSet sourceRs = null;
        long count = 0;
        try{
        	sourceStmt = sourceConnection.getConnection().createStatement(
    				ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            this.processSourceStatement(sourceStmt);
        	sourceRs = sourceStmt.executeQuery(querySql);
        	this.processSourceResultSet(sourceRs);
        	int columnCount = sourceColumns.length;
        	Object[] row = null;
        	long rowSize=0;
        	Map<String,DataConverter> map = new HashMap<>();
        	DataConverter converter = null;
        	while(sourceRs.next()){
        	    if(taskIsErroredOrCanceled()){
                	break;
                }
        	    // Skipped rows still count, so a second reconnect skips the correct total.
        	    if(skipRow > 0 && count < skipRow){
        	    	count++;
        	    	continue;
        	    }
        	    
        		row = new Object[columnCount];
        		for(int i = 0; i < columnCount; i++){
                    row[i] = getValueFromRsWithRetry(sourceConnection.getConnection(),sourceRs, i+1, sourceColumns[i].getColumnType(), sourceColumns[i].getColumnTypeName(),sourceColumns[i]);
        			if(StringUtil.isNotEmpty(sourceColumns[i].getExpression()) && (sourceColumns[i].isDatabaseExpr() == false)){
        			    try{
                            // Converters are cached by column name for this call, so each
                            // expression is built once per query.
                            converter = map.get(sourceColumns[i].getColumnName());
        			    	if(converter == null){
        			    	    String loadFunDir = transformer.getMetaData().getPaths().getTemplateJarFilePath(transformer.getMetaData().getId(), sourceColumns[i].getLoadFunJarName());
        			    		converter = DataConverter.getConverter(sourceColumns[i].getExpression(), loadFunDir);
        			    		map.put(sourceColumns[i].getColumnName(), converter);
        			    	}
                            if(converter != null){
                                row[i] = converter.convert(row[i]);
                            }
                        }catch (Exception e){
                            throw new Exception(Messages.getMessage("dts.task.BaseCopyDataTask.convertError", sourceColumns[i].getColumnName()) + e.getMessage());
                        }
        			}
        		}
        		// The size estimate is computed only when a byte limit is set.
        		if(limitMaxSize>0){
        		       rowSize = getTotalSize(row);
        		}
        		// putOneRow returns false once the row limit is reached, and the loop stops
        		// without error.
        		if(!this.putOneRow(row,rowSize,false)){
        		    logInfo("row have exported more than max row("+rowHaveExported+">="+item.getStrategyConfig(ObjectStrategyConfigs.limitDataRow)+")");
        		    break;
        		}
        		count++;
        		row = null;
             }  
        	doTaskUpdate(false);
        }catch(Throwable t){
        	// When connectErrAndReconnect restores the session, rows already batched are flushed
        	// and the query restarts, skipping the count of handled rows.
        	if(connectErrAndReconnect(t,(DTSSession)sourceConnection,true)){
        		this.putEndRows();
        		doExp(sourceConnection,querySql,sourceColumns,threadNum,count);
        		return;
            }
        	// Another thread already failed the export; a broken session usually makes every
        	// reader fail, so only the first failure is reported.
        	if(exportError != null){
        		/** 已经退出该表的导出，因为会话断后，其余线程的执行也会捕获异常抛出，所以不必要输出日志 */ 
        		return;
        	}
            logInfo(Thread.currentThread().getName()+":"+querySql);
            processDoExpException(t,sourceConnection.getConnection(),seqNo,rows);
        }finally{
        	MiscUtil.close(sourceRs);
        	MiscUtil.close(sourceStmt);
        	logDebug(Thread.currentThread().getName()+":export:"+count);
        }
    }
    
    /**
     * Row limit from the object strategy; null means no limit and returns 0.
     */
    protected long getMaxRow(){
        Long  limitRow  =  item.getStrategyConfig(ObjectStrategyConfigs.limitDataRow);
        if(limitRow == null) {
        	return 0;
        }
    	return limitRow;
    }
    
    /**
     * Keeps the first error: an export error is recorded only when neither side has one yet.
     * Always rethrows.
     */
    protected void processDoExpException(Throwable e,Connection sourceConnection,int seqNo,List<Object[]> rows) throws Throwable{
        e.printStackTrace();
        if(exportError == null && importError == null){
        	/** 不在导入异常中，设置，防止之前设置的导入异常被刷新为导出异常 */
        	exportError = e;
        }
        throw e;
    }
    
    /**
     * Runs the tasks and waits for all of them. A single task runs on the calling thread.
     * Otherwise each runs on its own new thread, and a latch counted down in finally lets the
     * caller continue only after every thread has ended, even by exception.
     */
    protected void doParallelRun(final ParallelTask[] tasks) throws Throwable{
    	if(tasks == null || tasks.length == 0){
    		return;
    	}
    	if(tasks.length == 1){
    		tasks[0].run();
    		return;
    	}
    	final CountDownLatch latch = new CountDownLatch(tasks.length);
    	for (ParallelTask task : tasks) 
    		new Thread(task){
				@Override
				public final void run() {
					try{
						super.run();
					}finally{
						latch.countDown();
					}
				}
			}.start();
    	latch.await();
    }
    
    /**
     * For one source type auto-commit is turned off, and when readUncommitted is set the isolation
     * level is lowered. A failure of either is logged and the session is still used.
     */
    protected void processSourceConnection(Connection sourceConn) throws SQLException{
    	if(supportSourceAutoCommitFalse()){
    		try{
    			sourceConn.setAutoCommit(false);
    		}catch(SQLException e){
    			logWarn(Messages.getMessage("message.setCommit.notSupport"),null,e);
    		}
    	}
		if (isReadUncommitted()) {
			try {
				sourceConn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
				logInfo("borrow "+sourceConn+" transtionIsolation:"+sourceConn.getTransactionIsolation());
			} catch (SQLException e) {
				logWarn("setTransactionIsolation read uncommited failed", null, e);
			}
		}
    }
    
    /**
     * Applies fetchSize; a driver that rejects it only causes a warning.
     */
    protected void processSourceStatement(Statement sourceStmt) throws SQLException{    	
       
        try {
            sourceStmt.setFetchSize(fetchSize);
        } catch (SQLException t) {
            logWarn(Messages.getMessage("message.setFetchSize.notSupport"),null,t);
        }
        
    }
    
    /**
     * Hook for subclasses to adjust the result set before rows are read; empty here.
     */
    protected void processSourceResultSet(ResultSet sourceRs) throws SQLException{
    	
    }
    
    /**通知导入任务正常or非正常导出完成 **/
    protected void exportFinished(){
    	for (int i = 0; i < importThread ; i++){
    		try {
    			if(buf != null){
                    BufObject bufObject = new BufObject();
                    bufObject.setRows(new Object[0][]);
                    bufObject.setSeqNo(-1); //-1表示停止
                    buf.put(bufObject);
    			}
			} catch (Throwable t) {
				t.printStackTrace();
			}
    	}
    }
    
    
    /**
     * Drives import: waits for the export signal, borrows destination sessions, runs parallel
     * inserts, then merges conflict data. An import failure is recorded and the export proxy
     * canceled. The finally block drops the temp table, empties the queue, releases source
     * resources and restores destination sessions, whether import succeeded or failed.
     */
    @SuppressWarnings("rawtypes")
	protected void internalImp() throws Throwable{
    	//缓冲区中只有结束标志时，说明没有数据需要导入
        if(buf != null && buf.size() == 1 && buf.peek().getRows().length == 0){
        	// A queue holding only an end marker means nothing was exported. One marker per import
        	// thread is consumed and source resources are released, skipping all destination
        	// setup.
        	for (int i = 0; i < importThread && !Thread.interrupted() && importError == null;i++){
        		buf.take();
        	}
        	this.closeSourceStmt();
        	this.closeSourceConnection();
        	return;
        }        
    	try{
    	    //信号量，等待导出线程就绪
            if(impWaiting){
                // Blocks until internalExp has borrowed its source sessions or given up.
                impWaitingSemaphore.take();
            }
    		// Same queue as export; createBuffer only creates it if export has not already.
    		this.createBuffer();
            this.beforeImport(importThread);
    		parallelImport(item.getDestTable());
    		//处理唯一冲突
    		if(this.needProcessConflict()){
    			this.processConflict();
    		}
    	}catch(Throwable t){
    	    importError = t;
    		terminateExp();
            throw t;
    	}finally{
    	    if(this.needProcessConflict()){
    	    	this.dropConflictTempTable();
        	}
    	    clearBuffer();
    	    closeSourceStmt();
    	    closeSourceConnection();
    	    try{
                afterImport();
    	    }catch(Exception t){}
    	}
    }
    
    /**
     * Drops the temporary conflict table; a failure is only logged.
     */
    protected void dropConflictTempTable(){
        try{
            transformer.getDestService().executeUpdate(transformer.getMetaData().getDestSession(),
                    "drop table " + this.destTempTableFullName); 
        }catch(Throwable t){
            logWarn("delete primary confilt temp table ["+this.destTempTableFullName+"] error!",null,t);
        }
    }
    
    /**
     * Builds the insert from destTableName, which already names the temp table when conflicts are
     * handled, and starts one DoImportTask per import thread, capped by the number of borrowed
     * sessions. An interrupt while waiting sends end markers. checkRow then verifies the totals.
     */
    protected void parallelImport(Table destTable) throws Throwable{
    	checkColumns(destColumns,false);
    	int identityIndex = this.getIdentityColumnIndex(destColumns);
    	String insertSql = this.buildInsertSql(destTableName,destTable.isDmStatTable(),destColumns);
    	List<DoImportTask> tasks = new ArrayList<DoImportTask>();
    	for (int i = 0; i < importThread && (destConnections == null || i<destConnections.length); i++){    		
    		DoImportTask task = new DoImportTask(i,destConnections == null?null:destConnections[i],insertSql,destColumns, destTable, identityIndex);
        	tasks.add(task);
		}
    	try{
    	    this.doParallelRun(tasks.toArray(new DoImportTask[]{}));
    	}catch (InterruptedException e) {
			this.exportFinished();
		}
    	this.checkRow();
    }
    
    /**
     * Rethrows a stored error, export first. Otherwise exported rows must equal copied plus
     * ignored rows: 1000 exported with 990 copied and 10 ignored passes, while 990 copied and none
     * ignored fails with a row count message.
     */
    protected void checkRow() throws Throwable{
        if(exportError != null){
            throw exportError;
        }        
        if(importError != null){
            throw importError;
        }
        if(rowHaveExported != rowHaveCopied + rowHaveIgnored){
            throw new Exception(Messages.getMessage("dts.error.copydata.errorRow",rowHaveExported,rowHaveCopied));
        }
    }
    
    /**
     * Merges the temp table into the real table on a separate session with auto-commit off,
     * according to the configured strategy. A missing temp table name fails the task. On a
     * reconnectable error the broken session is closed and the whole step runs again.
     */
    private void processConflict() throws Throwable{
    	if(StringUtil.isEmpty(destTempTableFullName)){
    		this.taskFailed(new Exception(Messages.getMessage("dts.task.BaseCopyDataTask.createTempTable.fail")));
    		return;
    	}
    	DTSSession destSession = (DTSSession) transformer.getMetaData().getDestSession();
    	if(destSession == null){
    		return;
    	}
    	Session destConnection = null;
    	try{    		
    		destConnection = destSession.borrowSession();
    		destConnection.getConnection().setAutoCommit(false);
			PkConflictOption option = item.getStrategyConfig(ObjectStrategyConfigs.pkConflictOption);
			if(option!=null)
			{
				/** 覆盖冲突数据 */
				if(option.getStrategy()==Strategy.PK_CONFLICT_OVERRIDE)
				{
					this.overrideConflictDatas(destConnection.getConnection());
				}
				/**忽略相关数据 */
				else if(option.getStrategy()==Strategy.PK_CONFLICT_IGNORE)
				{
					this.ignoreConflictDatas(destConnection.getConnection());
				}
			}
    	}catch (Exception t) {
    		if(this.connectErrAndReconnect(t, destSession, false)){
    			if(destConnection != null){
                	destSession.closeSession(destConnection);
                	destConnection = null;
                }
    			this.processConflict();
    			return;
        	}    
			throw t;	
    	}finally{
            closeDestConnection(destConnection);
    	}
    }
    
    /**
     * Loop of one import thread: prepares the insert once, then takes batches until it reaches an
     * end marker. After any error or cancel it keeps taking and discarding batches rather than
     * stopping, so blocked export threads can finish their puts and the end marker arrives. A
     * reconnectable failure re-prepares the statement and retries the batch with the first error
     * attached; other failures are stored as importError. The session is committed in finally.
     */
    @SuppressWarnings({ "resource", "unused" })
	protected void doImport(Session destConnection,Table destTable,Column[] destColumns,String insertSql,int identityIndex,int threadNum) throws Throwable{
    	Object[][] rows = null;
    	BufObject rowsObject = null;
    	PreparedStatement destPs = null;
		int seqNo = 0;
    	try{
    		logDebug(insertSql);
            destPs = destConnection.getConnection().prepareStatement(insertSql);
    		while(true){
                rowsObject = buf.take();
                if(rowsObject.getRows().length == 0){
                	this.doTaskUpdate(true);
                	break;
                }
        		// Discarding here rather than breaking keeps the queue draining until the end
        		// marker.
        		if(taskIsErroredOrCanceled()){
        			continue;
            	}
                try{
                    rows = rowsObject.getRows();
                    seqNo = rowsObject.getSeqNo();
                    insert((DTSSession)destConnection, destPs, destTable, destColumns, seqNo, rows, identityIndex, insertSql, null);
                } catch(Throwable t){
                    if(connectErrAndReconnect(t,(DTSSession)destConnection,false)){
                        MiscUtil.close(destPs);
                        destPs = destConnection.getConnection().prepareStatement(insertSql);
                        insert((DTSSession)destConnection, destPs, destTable, destColumns, seqNo, rows, identityIndex, insertSql, t);
                        continue;
                    }
                    if(importError == null){
                        importError = t;
                    }
                }
    		}
    	}catch(Throwable t){
    	    this.throwImpException(t);
    	}finally{
    		try{
    			MiscUtil.close(destPs);
    			if(destConnection != null){
            		destConnection.getConnection().commit();
                }
    		}catch (Throwable e2) {}
    	}
    }

    /**
     * Inserts one batch and handles a failed one. A connection error or a stopped task rethrows. A
     * multi-row batch is retried row by row when single inserts are supported and the private
     * locateErrRow flag is on. A single failing row is written to the error log and rethrown,
     * unless ignoreDataError is set; it is then counted in rowHaveIgnored so checkRow still
     * balances.
     */
    private void insert(DTSSession destSession,PreparedStatement destPs,Table destTable,Column[] destColumns,int seqNo,Object[][] rows,int identityIndex,String insertSql,Throwable ex) throws Throwable{
        try{
            boolean canReInsert = doInsert(destSession.getConnection(), destPs, destTable, destColumns, seqNo,rows, identityIndex, insertSql,ex);
            // doInsert returns false on a retry whose row holds a stream, which cannot be read a
            // second time; the original error is then raised.
            if(!canReInsert && ex != null){
                throw ex;
            }
        } catch(Throwable t){
            /** 
             * 批量导入失败
             * 1.单条数据可以重新导入，将该批次的数据转为单条导入。则定位具体是哪行挂了。挂掉的行忽略，其他的正常导入
             * 2.单条数据，则产生错误数据表
             */
            if(this.isConnectError(t, false) || this.taskIsErroredOrCanceled()){
                throw t;
            }
            if(rows.length != 1){
                if(!supportSingleInsertWhenBatchFailed()){                    
                    throw t;
                }
                if(!transformer.getMetaData().getPrivateConfig().locateErrRow){
                    throw t;
                }
                //重新导入单条数
                destPs.clearBatch();
                for(Object[] row : rows){
                    this.insert(destSession, destPs, destTable, destColumns, seqNo, new Object[][]{row}, identityIndex, insertSql, t);
                }
                return;
            }
            this.logErrorRow(rows[0],t);
            if(!ignoreDataError){
                throw t;
            }
            rowHaveCopiedChangedLock.lock();
            try{
                rowHaveIgnored++;
            }finally{
                rowHaveCopiedChangedLock.unlock();
            }
        }
    }
    
    /**
     * Row-by-row relocation follows the dialect's batch commit setting.
     */
    protected boolean supportSingleInsertWhenBatchFailed(){
        return this.isBatchCommit();
    }
    
    /**
     * When the task has already stopped, the error is just rethrown and the earlier recorded error
     * stays; otherwise it becomes importError.
     */
    protected void throwImpException(Throwable t) throws Throwable{
        /** 
         * 任务已出错或已取消时直接抛出，不覆盖已记录的异常；否则记录为导入异常
         */
        if(this.taskIsErroredOrCanceled()){
            throw t;
        }
        importError = t;
        throw t;
    }

    /**
     * True on interrupt, either stored error, or cancel. Thread.interrupted clears the interrupt
     * flag as it reads it.
     */
    protected boolean taskIsErroredOrCanceled(){
    	if(Thread.interrupted() || importError != null || exportError != null || this.getTaskStatus() == TaskStatus.CANCELED){
            return true;
    	}
    	return false;
    }
    
    /**
     * Binds every row of the batch to the prepared insert, executes the batch, commits when the
     * dialect commits per batch, and adds the row count to rowHaveCopied. Binding skips the same
     * columns buildInsertSql leaves out, and rows shorter than destColumns get null for the
     * missing values. On failure, rows already added are rolled back, and a single-row failure is
     * wrapped with that row for the error log.
     */
    protected boolean doInsert(Connection destConnection, PreparedStatement destPs,Table destTable, Column[] destColumns,int seqNo,
            Object[][] rows,int identityIndex, String insertSql,Throwable insertException) throws Throwable {
    	int i = 0;
        try {
            int columnCount = destColumns.length;
            int len = rows.length;
            int paraIndex = 0;
            Object value =null;
            int columnType=0;
            for (i = 0; i < len; i++) {
                if(taskIsErroredOrCanceled()){
                	break;
                }
            	try{
                    paraIndex = 0;
                    for (int j = 0; j < columnCount; j++) {
                        // identityIndex is -1 when the dialect has no identity support, which
                        // matches the identity rule in buildInsertSql.
                        if(j == identityIndex && identityInsert == false){
                            continue;
                        }
                        if(destColumns[j].isVirtual()){
                            continue;
                        }
                        // A database expression without "?" is written as is and takes no value.
                        if(destColumns[j].isDatabaseExpr() && StringUtil.isNotEmpty(destColumns[j].getExpression()) && destColumns[j].getExpression().indexOf('?') == -1){
                            continue;
                        }
                		columnType = destColumns[j].getColumnType();
                        value = j < rows[i].length ? rows[i][j] : null;
                        try{
                            setPsParamValue(destConnection, destPs, value, paraIndex + 1, columnType,destColumns[j]);
                            // On a retry with an error attached, a stream value cannot be
                            // replayed, so the method gives up and insert raises the original
                            // error.
                            if(insertException != null && value != null && (value instanceof InputStream || value instanceof Reader)){
                                return false;
                            }
                        }catch(Throwable e){
                            // Binding errors carry the table name, column and value for the error
                            // message.
                            throw new TransformDataException(e,true,transformer.getDestDialect().getFullObjectName(item.getDestTable()),destColumns[j],value,getDestTableDef(destConnection,destTable));
                        }
                        paraIndex++;
                    }
                }catch(Throwable e){
                    throw e;
                }
            	destPs.addBatch();
			}
			destPs.executeBatch();            
			if(isBatchCommit()){
				destConnection.commit();
			}
			// i equals rows.length unless the loop broke early because the task stopped.
			this.rowHaveCopiedChanged(i);
		    this.doTaskUpdate(false);
			return true;
        } catch (Throwable t) {
            // i > 0 means at least one row was bound, so the transaction may hold work to undo.
            if(i > 0){
            	destConnection.rollback();
            }
            if(destPs == null){
                throw new TransformDataException(t,true,transformer.getDestDialect().getFullObjectName(item.getDestTable()),insertSql);
            }
            if(rows != null && rows.length==1 && !(t instanceof TransformDataException)){
            	throw new TransformDataException(t,true,transformer.getDestDialect().getFullObjectName(item.getDestTable()),rows[0],getDestTableDef(destConnection,destTable));
            }
            throw t;
        }
    }
    
    /**
     * Appends the failed row, laid out by destColumns with the error text, to the transformer's
     * error data writer and counts it.
     */
    protected void logErrorRow(Object[] row,Throwable t){
        ((ITransformer)transformer).getErrorDataWriter().logData(buildErrorData(transformer.getDestDialect().getFullObjectName(item.getDestTable()),this.destColumns,row,t));
        errorDataRows++;
    }
    
    /**
     * The reported message is that of the deepest cause that still has a message. A failure while
     * formatting the row is logged and keeps whatever text was written so far.
     */
    private ErrorData buildErrorData(String tableName,Column[] columns,Object[] row,Throwable t){
        ErrorData data = new ErrorData();
        data.setTableName(tableName);
        if(errorDataFormat == null){
            errorDataFormat = ErrorData.buildErrorDataFormat();
        }
        StringWriter writer = new StringWriter();
        try{
            errorDataBigReader = TxtUtil.writeValues(writer, columns, row, errorDataFormat, errorDataBigReader);
        }catch (Throwable t2) {
            logWarn("build error data error!",null,t2);
        }
        data.setDataRow(writer.toString());
        while (t != null && t.getCause() != null && t.getCause().getMessage() != null) {
            t = t.getCause();
        }
        data.setException(t == null ? null : t.getMessage());
        return data;
    }
    
    /** 是否有转换表达式 */
    protected boolean hasExpression(Table destTable,boolean onlyDatabase){
        // True when any included destination column has an expression, or, with onlyDatabase, a
        // database expression. Identity columns left out of the insert are ignored.
        Dialect destDialect = transformer.getDestDialect();
        boolean supportIdentity = destDialect.supportsIdentity();
        Column[] destColumns = destTable.getColumns();
        if(destColumns == null){
            return false;
        }
        for(Column column : destColumns){
            if(supportIdentity && column.isIdentity() && identityInsert == false){
                continue;
            }
            if(StringUtil.isNotEmpty(column.getExpression())){
                if(!onlyDatabase){
                    return true;
                }
                if(column.isDatabaseExpr()){
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Whether each executed batch is committed at once, taken from the destination dialect; it
     * also gates row relocation and reconnect retry.
     */
    protected boolean isBatchCommit(){
    	return transformer.getDestDialect().isBatchCommit();
    }
    
    protected String getDestTableDef(Connection destConnection, Table destTable){
        return "";
    }
    
    /**
     * Empties the queue and drops the reference; errors are swallowed because this runs during
     * cleanup.
     */
    protected void clearBuffer(){
        try{
        	if(buf != null){
        		buf.clear();
        	}
            buf = null;
        } catch(Throwable t){}
    }
    
    /**
     * Closes every source statement under a lock and sets the array to null, so cancel and normal
     * cleanup do not close the same array twice and later calls do nothing.
     */
    protected void closeSourceStmt(){
        sourceStmtReleaseLock.lock();
        try{
            if(sourceStmts != null){
                for(Statement stmt : sourceStmts){
                    MiscUtil.close(stmt);
                }
                sourceStmts = null;
            }
        } finally{
            sourceStmtReleaseLock.unlock();
        }
    }
    
    /**
     * Only one source type reads with auto-commit off; doCloseSourceConnection commits and
     * restores auto-commit for the same type.
     */
    protected boolean supportSourceAutoCommitFalse(){
    	if(transformer.getSourceType() == DataSourceType.DM7){
    		return true;
    	}
    	return false;
    }

    /**
     * Releases all source sessions under a lock and sets the array to null; any error is printed
     * and swallowed.
     */
    protected void closeSourceConnection(){
        sourceConnReleaseLock.lock();
        try{
            if(sourceConnections != null){
                for(Session connection : sourceConnections){
                    doCloseSourceConnection(connection);
                    connection = null;
                }
                sourceConnections = null;
            }
        }catch (Throwable t) {
        	t.printStackTrace();
        }
        finally {
            sourceConnReleaseLock.unlock();
        }
    }
    
    /**
     * Undoes processSourceConnection on one session: commits and turns auto-commit back on, and
     * copies the isolation level from the main source session. The session is closed when the
     * export error is a connection error, and returned to the pool otherwise.
     */
    protected void doCloseSourceConnection(Session connection){
        if(connection == null){
            return;
        }
    	if(supportSourceAutoCommitFalse()){
    		try {
    			connection.getConnection().commit();
    			connection.getConnection().setAutoCommit(true);
			} catch (Throwable e) {
			}
    	}
        if (isReadUncommitted()) {
            try {
                connection.getConnection().setTransactionIsolation(
                        transformer.getMetaData().getSourceSession().getConnection().getTransactionIsolation());
                logInfo("close:"+connection+" transtionIsolation:"+connection.getConnection().getTransactionIsolation());
            } catch (Exception e) {}
        }

        if(needCloseConnection(connection, true)){
            ((DTSSession)transformer.getMetaData().getSourceSession()).closeSession(connection);
        }else{
            ((DTSSession)transformer.getMetaData().getSourceSession()).returnSession(connection);
        }
    }
    
    /**
     * A session is closed rather than returned only when that side's recorded error is a
     * connection error according to its dialect.
     */
    protected boolean needCloseConnection(Session connection,boolean source){
        if(source){
            if(exportError != null && transformer.getSourceDialect().isConnectionError(exportError)){
                return true;
            } 
            return false;
        } 
        if(importError != null && transformer.getDestDialect().isConnectionError(importError)){
            return true;
        } 
        return false;
    }
    
    /**
     * Closes or returns a destination session by the same rule; a null session is ignored.
     */
    protected void closeDestConnection(Session destConnection){
        if(destConnection != null){
            if(needCloseConnection(destConnection, false)){
                ((DTSSession)transformer.getMetaData().getDestSession()).closeSession(destConnection);
            }else{
                ((DTSSession)transformer.getMetaData().getDestSession()).returnSession(destConnection);
            }
            destConnection = null;
        }
    }
    
    /**
     * Cancels the export proxy through the task runner under futureLock; failures are swallowed.
     */
    protected void terminateExp(){
        futureLock.lock();
        try{
            taskRunner.cancel(exportTask);
        } catch(Exception ie){
            ie.fillInStackTrace();
        } finally{
            futureLock.unlock();
        }
    }
    
    /** 获取源端数据，内存不足时先把已缓存的数据强制提交，再重试 */
    protected Object getValueFromRsWithRetry(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName,Column column) throws Exception{
        // On OutOfMemoryError, rows already collected are pushed to the queue with a forced flush,
        // the thread waits two seconds, and the value is read once more; a second error
        // propagates.
        try {
            return getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
        } catch (OutOfMemoryError e) {
            logWarn("out of memory error!",null,e);
            try {
                logDebug("force commit...");
                putOneRow(null, -1, true);
            } catch (Exception e1) {
                throw e1;
            }
            logDebug("sleep 2s...");
            MiscUtil.sleep(2 * 1000);
            logDebug("retry getValue from resultset");
            return getValueFromRs(conn, rs, columnIndex, columnType, columnTypeName, column);
        }
    }
    
    /** 获取源端数据 */
    protected Object getValueFromRs(Connection conn, ResultSet rs, int columnIndex, int columnType, String columnTypeName,Column column) throws SQLException{
        // Reads a column by its JDBC type. Numeric getters return 0 for SQL NULL, so wasNull
        // restores null. Date, time and timestamp values are read as strings. CHAR and VARCHAR are
        // read as raw bytes and re-encoded when charset conversion is on.
        switch(columnType){
            case Types.BLOB:
                return getBlobValue(rs.getBlob(columnIndex));
            case Types.CLOB:
                if(charsetConvert){
                    return convertClobCharset(rs.getClob(columnIndex));
                }
                return getClobValue(rs.getClob(columnIndex));
            case Types.BIGINT:
                Object result = rs.getLong(columnIndex);
                return rs.wasNull() ? null : result;
            case Types.CHAR:
            case Types.VARCHAR:
                if(charsetConvert){
                    return convertStringCharset(rs.getBytes(columnIndex));
                }
                return rs.getString(columnIndex);
            case Types.INTEGER:
                result = rs.getInt(columnIndex);
                return rs.wasNull() ? null : result;
            case Types.SMALLINT:
                result = rs.getShort(columnIndex);
                return rs.wasNull() ? null : result;
            case Types.DATE:
                return rs.getString(columnIndex);
            case Types.TIME:
                return rs.getString(columnIndex);
            case Types.NCLOB:
                return getClobValue(rs.getClob(columnIndex));
            case Types.TIMESTAMP:
                return rs.getString(columnIndex);
            // Object types whose type name mentions a time zone or interval are read as text;
            // other object types are read as objects.
            case Types.JAVA_OBJECT:
                String typeName = columnTypeName.toUpperCase();
                if(typeName.indexOf("TIME ZONE") != -1 || typeName.indexOf("INTERVAL") != -1){
                    return rs.getString(columnIndex);
                }
                return rs.getObject(columnIndex);
            default:
                return rs.getObject(columnIndex);
        }
    }
    
    /**
     * Returns null for no value, and the Clob itself when it is longer than Integer.MAX_VALUE
     * characters. Otherwise, when the fullReadLob private flag is set, it returns the content read
     * through JdbcUtil; without the flag it returns the Clob.
     */
    protected Object getClobValue(Clob clob) throws SQLException{
        if(clob == null){
            return null;
        }
        if(clob.length() > Integer.MAX_VALUE){
            return clob;
        }
        return transformer.getMetaData().getPrivateConfig().fullReadLob ? JdbcUtil.getClobData(clob) : clob;
    }
    
    /**
     * Same rule as getClobValue, for binary data.
     */
    protected Object getBlobValue(Blob blob) throws SQLException{
        if(blob == null){
            return null;
        }
        if(blob.length() > Integer.MAX_VALUE){
            return blob;
        }
        return transformer.getMetaData().getPrivateConfig().fullReadLob ? JdbcUtil.getBlobData(blob) : blob;
    }
    
    /** 设置列值 */
    protected void setPsParamValue(Connection destConnection,PreparedStatement ps,Object value,int paramIndex,int columnType,Column destColumn) throws Exception{
        // Binds one value by destination column type; null is bound as SQL NULL of that type. Blob
        // and Clob values are streamed, with their length cast to int, whatever the column type.
        if(value == null){
            ps.setNull(paramIndex, columnType);
            return;
        }
        if(value instanceof Blob){
            Blob blob = (Blob)value;
            ps.setBinaryStream(paramIndex, blob.getBinaryStream(), (int)blob.length());
            return;
        }
        if(value instanceof Clob){
            Clob clob = (Clob)value;
            ps.setCharacterStream(paramIndex, clob.getCharacterStream(), (int)clob.length());
            return;
        }
        // Other values bind by column type: a typed setter when the Java type matches, setObject
        // with the type code otherwise.
        switch(columnType){
            case Types.VARCHAR:
            case Types.CHAR:
                ps.setString(paramIndex, value.toString());
                break;
            case Types.BLOB:
				if(value instanceof Blob) {
					Blob blob = (Blob) value;
					if((int) blob.length() > 0) {
	            		ps.setBinaryStream(paramIndex, blob.getBinaryStream(), (int) blob.length());
					} else {
						ps.setString(paramIndex, "");
					}
				} else if(value instanceof byte[]) {
					ps.setBytes(paramIndex, (byte[]) value);
				}  else {
					ps.setObject(paramIndex, value, columnType);
				} 
            	break;
            case Types.CLOB:
				 if(value instanceof Clob) {
					Clob clob = (Clob) value;
					if((int) clob.length() > 0) {
	            		ps.setCharacterStream(paramIndex, clob.getCharacterStream(), (int)clob.length());
					} else {
						ps.setString(paramIndex, "");
					}
				} else if(value instanceof String) {
					ps.setString(paramIndex, (String)value);
				} else {
					ps.setObject(paramIndex, value, columnType);
				} 
				 break;
            case Types.INTEGER: 
            	if(value instanceof Integer){
                    ps.setInt(paramIndex, (Integer) value);
                } else{
                    ps.setObject(paramIndex, value, columnType);
                }
                break;
            case Types.DECIMAL:     
            case Types.NUMERIC:
                if(value instanceof BigDecimal){
                    ps.setBigDecimal(paramIndex, (BigDecimal) value);
                } else{
                    ps.setObject(paramIndex, value, columnType);
                }
                break;
            case Types.JAVA_OBJECT:
                ps.setString(paramIndex, value.toString());
                break;
            case Types.DATE:
            	if(value instanceof Date){
            		if(value instanceof java.sql.Date){
            			ps.setDate(paramIndex, (java.sql.Date)value);
            		} else {
            			ps.setDate(paramIndex, new java.sql.Date(((Date) value).getTime()));
            		}
            	} else if(value instanceof Calendar){
                    Calendar cal = (Calendar) value;
                    ps.setDate(paramIndex, new java.sql.Date(cal.getTimeInMillis()));
                } else if(value instanceof String) {
                    String val = ((String) value).trim();
                    // More than one space means text beyond a date and time part. The value is
                    // parsed with time-zone support and reformatted; if that yields null, the part
                    // after the last space is dropped.
                    if(val.indexOf(' ')<val.lastIndexOf(' ')){
                    	val = DateUtil.getDateTime(DateUtil.parseWithTimeZone(val));
                    	if(val==null){
                    		val = ((String) value).substring(0,((String) value).lastIndexOf(' '));
                    	}
                    }
                    
                    // A trailing " ad" era suffix is removed, and " bc" becomes a leading minus
                    // sign.
                    if(val.toLowerCase().endsWith(" ad")){
                        val = val.substring(0, val.length() - 3);
                    } else if(val.toLowerCase().endsWith(" bc")){
                        val = "-" + val.substring(0, val.length() - 3);
                    }
                    ps.setString(paramIndex, val);
                } else{
                    ps.setObject(paramIndex, value, Types.DATE);
                }
            	break;
            case Types.TIME:
            	if(value instanceof Date){
            		if(value instanceof Time){
            			ps.setTime(paramIndex, (Time)value);
            		} else{
            			ps.setTime(paramIndex, new Time(((Date)value).getTime()));
            		}
            	} else if(value instanceof Calendar){
                    Calendar cal = (Calendar) value;
                    ps.setTime(paramIndex, new Time(cal.getTimeInMillis()));
                } else if(value instanceof String) {
                	String val = (String)value;
                    // TIME strings are not trimmed; with more than one space, a failed parse keeps
                    // the text between the first and last space.
                    if(val.indexOf(' ')<val.lastIndexOf(' ')){
                    	val = DateUtil.getTime(DateUtil.parseWithTimeZone(val));
                    	if(val==null){
                    		val = ((String) value).substring(((String) value).indexOf(' ')+1,((String) value).lastIndexOf(' '));
                    	}
                    }
                    ps.setString(paramIndex, val);
            	}else{
                    ps.setObject(paramIndex, value, Types.TIME);
                }
            	break;
            case Types.TIMESTAMP:
            	if(value instanceof Date){
            		if(value instanceof Timestamp){
            			ps.setTimestamp(paramIndex, (Timestamp)value);
            		} else{
            			ps.setTimestamp(paramIndex, new Timestamp(((Date)value).getTime()));
            		}
            	} else if(value instanceof Calendar){
                    Calendar cal = (Calendar) value;
                    // The Calendar is passed as well, so the driver can use its zone.
                    ps.setTimestamp(paramIndex, new Timestamp(cal.getTimeInMillis()),cal);
                } else if(value instanceof String) {
                	String val = ((String) value).trim();
                    if(val.indexOf(' ')<val.lastIndexOf(' ')){
                    	val = DateUtil.getDateTime(DateUtil.parseWithTimeZone(val));
                    	if(val==null){
                    		val = ((String) value).substring(0,((String) value).lastIndexOf(' '));
                    	}
                    }
                    if(val.toLowerCase().endsWith(" ad")){
                        val = val.substring(0, val.length() - 3);
                    } else if(val.toLowerCase().endsWith(" bc")){
                        val = "-" + val.substring(0, val.length() - 3);
                    }
                    ps.setString(paramIndex, val);
            	}else{
                    ps.setObject(paramIndex, value, Types.TIMESTAMP);
                }
            	break;
            	default:
            	    ps.setObject(paramIndex, value, columnType);
            	    break;
        }
    }
    
    /**
     * A finished task is not canceled, so its status stays FINISHED.
     */
    @Override
    public void cancel(String cause){
    	if(taskStatus != TaskStatus.FINISHED){
    		super.cancel(cause);
    	}
    }
    /**
     * The reset runs only from WAITING, under a lock so concurrent starts act once: both error
     * fields are cleared and counters reset before the base start. A throwable there calls
     * ImportExportLock.tryImport and is not rethrown.
     */
    @Override
	public void taskStarted() {
        taskStartedLock.lock();
        try{
        	if(taskStatus!=TaskStatus.WAITING) {
        		return ;
        	}
        	importError = null;
            exportError = null;
            resetCount();
        	super.taskStarted();
        }catch(Throwable  e){
        	ImportExportLock.tryImport();
		}finally {
		    taskStartedLock.unlock();
		}
	}
    /**
     * Counters restart only for a full retry. A failed-data-only retry keeps them, as it replays
     * just the error rows on top of rows already copied.
     */
    protected void resetCount(){
        if(retryFailed && !onlyRetryFailedData){
            this.rowHaveExported = 0;
            this.rowHaveCopied = 0;
            this.rowHaveIgnored = 0;
        }
    }
    
    /**
     * Drops the column arrays when the task ends or is canceled; preparedColumns or buildColumns
     * fills them again.
     */
    private void clear(){
    	sourceColumns = null;
    	destColumns = null;
    }
    
    @Override
	public void taskEnded() {
    	clear();
		super.taskEnded();
	}

	@Override
	public void taskCanceled(String cause) {
		clear();
		super.taskCanceled(cause);
	}

	/**
	 * Passes the failure on only while status is RUNNING or WAITING, so a failure arriving in any
	 * other state is ignored. The lock serializes export and import threads that fail together.
	 */
	private void taskFailed(Lock taskFailedLock,Throwable t){
    	taskFailedLock.lock();
    	try{
    		if(taskStatus == TaskStatus.RUNNING || taskStatus == TaskStatus.WAITING){
    			super.taskFailed(t);
    		}	
    	}finally{
    		taskFailedLock.unlock();
    	}
    }
    
	@Override
    public void taskFailed(Throwable t){
		this.taskFailed(taskFailedLock, t);
    }
    
    /**
     * retry swaps in a fresh lock before running again.
     */
    public void setTaskFailedLock(Lock taskFailedLock){
        this.taskFailedLock = taskFailedLock;
    }

    /**
     * Position of the first identity column, or -1 when there is none or the dialect has no
     * identity support; doInsert uses it to skip that column.
     */
    protected int getIdentityColumnIndex(Column[] columns){
        if(!transformer.getDestDialect().supportsIdentity()){
            return -1;
        }
        for(int i = 0; i < columns.length ; i++){
            if(columns[i].isIdentity()){
                return i;
            }
        }
        return -1;
    }
    
    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }
    
    /**
     * putOneRow may lower this value later after repeated forced flushes.
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
    
    /**
     * Takes effect only for a queue that has not been created yet.
     */
    public void setBufSize(int buf_size){
        this.bufSize = buf_size;
    }
    
    public int getFetchSize() {
        return fetchSize;
    }
    
    public int getBatchSize() {
        return batchSize;
    }
    
    public int getBufSize(){
        return bufSize;
    }
   
    /**
     * Queue fill level for progress display, or -1 when no queue exists.
     */
    public int getBufed(){
        if(buf == null){
            return -1;
        }
        return buf.size();
    }
    
    public boolean isShowNum() {
        return isShowNum;
    }
    
    /**
     * When set, beforeExport counts the source rows before reading.
     */
    public void setShowNum(boolean isShowNum){
        this.isShowNum = isShowNum;
    }
    
    public boolean hasLob(){
        return hasLob;
    }
    
    public void setHasLob(boolean hasLob){
        this.hasLob = hasLob;
    }
  
    /**
     * -1 while the row count is unknown.
     */
    public long getRowNum(){
        return rowNum;
    }
    
    /***
     * 是否需要并行导出
     * @param parallelExport
     */
    public void setParallelExport(boolean parallelExport){
    	// A request for parallel export is checked again against the dialect and sort column. Only
    	// when that check allows it does the thread count come from the parallelExp setting;
    	// otherwise one thread is used.
    	if(parallelExport){  //此时，有可能明确切换为不支持并行。故需要重新判断下
    		if(canParallelExport(transformer.getSourceDialect(),getSortColumn(item.getSourceTable(), transformer.getSourceDialect()))){
    			exportThread = item.getStrategyConfig(ObjectStrategyConfigs.parallelExp);
    		} else {
    			parallelExport = false;
    		}
    	}
		if(!parallelExport){
			exportThread = 1;
		}
    }
    
    /**
     * Default false; when true and reconnect retry is on, the export query is ordered.
     */
    protected boolean needSortSourceBeforeRetry(){
        return false;
    }
    
    /**
     * Thread count from the parallelImp setting when enabled, otherwise 1.
     */
    public void setParallelImp(boolean parallelImp){
    	if(parallelImp){
    		importThread = item.getStrategyConfig(ObjectStrategyConfigs.parallelImp);
    	}else{
    		importThread = 1;
    	}
    }
    
    /**
     * Task proxy that runs exp on the task runner. Starting it clears errors and counters like the
     * main task; ending it does nothing.
     */
    class ExportTask extends TaskProxy{
       
        public ExportTask(Task task){
            super(task);
        }
        
		public void taskStarted(){
    		exportError = null;
			importError = null;
			resetCount();
		}
    	
		public void taskEnded() {
		}
		
        protected void doRun() throws Throwable{
        	/** 启动导出 */
        	exp();
        }
    }
    /**
     * Several import threads add their batch counts, so the sum is taken under a lock.
     */
    public  void rowHaveCopiedChanged(long  i ) throws Exception {
    	rowHaveCopiedChangedLock.lock();
    	try{
    		rowHaveCopied+=i;
    	}finally{
    		rowHaveCopiedChangedLock.unlock();
    	}
    }
    
    /**
     * Wraps rows in a batch with the current sequence number. The put blocks while the queue is
     * full, holding readers back until importers catch up. It then increments the sequence,
     * reports progress, resets the batch counters, clears the shared list and restarts the batch
     * timer. The callers in this class hold putBufLock.
     */
    public void putRows(Object[][] rowArrays,boolean isFinish) throws InterruptedException {
        BufObject bufObject = new BufObject();
        bufObject.setRows(rowArrays);
        bufObject.setSeqNo(seqNo);
        buf.put(bufObject);
        seqNo++;
        doTaskUpdate(isFinish);
        batchRow=0;
        batchRowSize=0;
        if(rows!=null){
        	rows.clear();
        }
        lastTime=System.currentTimeMillis();   
    }
    /*** 
     * 将一行数据加入当前批次，满足批量条件时放入缓冲区；forceCommit时把已缓存的行直接放入缓冲区
     * @return 已达到最大导出行数时返回false
     */
    protected boolean putOneRow(Object[] row,long rowSize,boolean forceCommit) throws Exception{
    	// Every export thread goes through this lock, so the shared batch is built one row at a
    	// time.
    	putBufLock.lock();
        try{
            // Forced flush, used after a memory error. With nothing collected it returns at once;
            // otherwise the rows go out as a batch. Once three forced flushes have happened, the
            // next one sets batchSize to the number of rows collected: with 300 rows collected,
            // every later batch holds 300 rows.
            if(forceCommit){
                if(rows==null || rows.size()==0) {
                    return true;
                }
                monitorMemory();
                if(forceCommitCount>=3){
                    logDebug("force commit count >= 3,set batchSize="+rows.size());
                    batchSize=rows.size();
                    forceCommitCount=0;
                }
                logDebug("force commit "+rows.size());
                putRows(rows.toArray(new Object[][]{}), false);
                forceCommitCount++;
                return true;
            }

            // When the row limit is reached, no row is added, and false tells doExp to stop.
            long maxRow= getMaxRow();
            if(maxRow>0&&rowHaveExported>=maxRow){
                return false;
            }

              if(batchRow==0){
                    rows=new ArrayList<Object[]>();
              }
              // A row that would bring the batch to the byte limit first flushes the rows already
              // collected, so it starts the next batch. With a 16 MB limit, 15 MB collected and a
              // 2 MB row, the 15 MB go out and the new batch begins at 2 MB.
              if(limitMaxSize>0&&(batchRowSize+rowSize)>=limitMaxSize&&rows!=null&&rows.size()>0){
            	  monitorMemory();
                  putRows(rows.toArray(new Object[][]{}), false);
              }
              rows.add(row);
              batchRow++;
              rowHaveExported++;
              if(limitMaxSize>0){
                  batchRowSize+=rowSize;
              }
              // A full batch is flushed, and so is a partial batch whose timer has run out, though
              // not while the queue is full.
              if(batchRow==batchSize||(limitMaxTime>0 && System.currentTimeMillis()- lastTime>=limitMaxTime && buf.size()!=bufSize) ){
            	  monitorMemory();
            	  putRows(rows.toArray(new Object[][]{}), false);                 
              }
        }finally{
        	putBufLock.unlock();
        }
        return true;
    }

    /**
     * Flushes the rows left in the shared batch after reading ends or before a reconnect restart.
     * It is skipped once the task has stopped, because importers then discard batches.
     */
    protected void putEndRows() throws Exception{
    	if(this.taskIsErroredOrCanceled()) {
    		return;
    	}
    	putBufLock.lock();
    	try{
    	if(batchRow>0&&rows!=null&&rows.size()>0){
    		Object[][] lastBatchRows= new Object[batchRow][];
    		System.arraycopy(rows.toArray(new Object[][]{}), 0, lastBatchRows, 0, batchRow);
    		putRows(lastBatchRows, false);
    		lastBatchRows=null;
    	}
    	rows=null;
    	}finally{
    		putBufLock.unlock();
    	}
    }
    
    /**
     * Only with the monitorMemory setting: while the allocated heap exceeds 85% of the maximum, it
     * requests garbage collection. It does so at most three times, with two-second pauses between,
     * so it waits about four seconds at most.
     */
    private void monitorMemory(){
    	if(!this.getConfig().contain(GlobalStrategyConfigs.monitorMemory)) {
    		return;
    	}
    	Runtime rt = Runtime.getRuntime();
    	int count=0;
    	while((1.0 * rt.totalMemory() > (0.85 * rt.maxMemory()))){
    		logInfo("内存不足，等待2秒...");
    		rt.gc();
    		if(++count==3) {
    			break;
    		}
    		MiscUtil.sleep(2 * 1000);
    	 }
    }
    /**
     * Thread names append "exp" or "imp" and the thread number to the localized task name.
     */
    protected String getTaskName(int threadNum,boolean exp){
        return Messages.getMessage("task.name.transformto",sourceTableName,destTableName)+" "+(exp ? "exp":"imp")+threadNum;
    }
    
    /**
     * Base for a worker run by doParallelRun, holding the session, SQL, columns and table for one
     * thread; its own run does nothing.
     */
    public class ParallelTask implements Runnable{
    	Session conn;
    	String sql;
    	Column[] columns;
    	Table table;
    	String taskName;
    	int threadNum;
    	public ParallelTask(boolean exp,int threadNum,Session conn,String sql,Column[] columns,Table table){
    		this.taskName = getTaskName(threadNum, exp);
    		this.conn = conn;
    		this.sql = sql;
    		this.columns = columns;
    		this.table = table;
    		this.threadNum = threadNum;
    	}
    	public void run(){
    		
    	}
    }
    
    /**
     * Export worker; its error becomes exportError when none is set yet, and the thread ends
     * without rethrowing.
     */
    class DoExportTask extends  ParallelTask{
        public DoExportTask(int threadNum,Session conn,String sql,Column[] columns,Table table){
        	super(true, threadNum, conn, sql, columns, table);
        }
        public void run(){
        	try{
	        	Thread.currentThread().setName(taskName);
	        	doExp(conn,sql,columns,threadNum,0);
        	}catch(Throwable e){
        		if(exportError == null){
        			exportError = e;
        		}	
        	}
        }
    }
    
    /**
     * Import worker; it keeps its own threadNum and the identity index, and records its error as
     * importError when none is set yet.
     */
    public class DoImportTask extends  ParallelTask{
    	int identityIndex;
    	int threadNum;
    	public DoImportTask(int threadNum,Session conn,String sql,Column[] columns,Table destTable,int identityIndex){
        	super(false, threadNum, conn, sql, columns, destTable);
        	this.identityIndex = identityIndex;
        	this.threadNum = threadNum;
        }
    	public void run(){
            Thread.currentThread().setName(taskName);
            try{
            	doImport(conn,table,columns,sql,identityIndex,threadNum);
            }catch(Throwable e){
            	if(importError == null){
        			importError = e;
        		}	
        	}
        }
    }
    
    /** 创建导入目的的临时表 */
    protected void createTempTable() throws Exception{
        // Creates the conflict temp table, retrying after a reconnect, then points destTableName
        // at it; from then on, inserts, identity statements and the conflict merge use the temp
        // name.
        DTSSession destSession = (DTSSession) transformer.getMetaData().getDestSession();
        if(destSession == null){
            return;
        }
        try{
            transformer.getDestService().executeUpdate(destSession, buildTempTableSql());
        } catch(Exception t){
            if(this.connectErrAndReconnect(t, destSession, false)){        
                this.createTempTable();
            } else{
                throw t;
            }
        }
        this.destTableName = this.destTempTableFullName;
    }
    
    /**
     * The temp table takes its name from Constant.getDtsName, lives in the destination schema and
     * copies the destination column definitions. The last character of the column SQL is replaced
     * by a line break before the closing parenthesis.
     */
    protected String buildTempTableSql(){
        Table destTable = item.getDestTable();
        StringBuilder definitionClause = new StringBuilder();
        String destTempTableName = Constant.getDtsName(destTable.getName(),true);
        destTempTableFullName = transformer.getDestDialect().getFullObjectName(null, destTable.getSchemaName(), destTempTableName);
        definitionClause.append("CREATE TABLE ");
        definitionClause.append(destTempTableFullName);
        definitionClause.append(StringUtil.LINE_SEPARATOR);
        definitionClause.append('(');
        Column[] destColumns = destTable.getColumns();
        definitionClause.append(transformer.getDestDialect().getColumnSql(destTable,destColumns));
        int length = definitionClause.length();
        definitionClause.replace(length - 1, length, StringUtil.LINE_SEPARATOR);
        definitionClause.append(")");
        return definitionClause.toString();
    }
    
    /** 是否需要处理唯一冲突 */
    protected boolean needProcessConflict(){
        // Conflict handling needs a transformer that supports it, the pkConflict strategy, a
        // conflict option, and a non-empty list of key columns.
        if(!supportConflictProcess()){
            return false;
        }
    	if(!item.contain(ObjectStrategyConfigs.pkConflict)){
    		return false;
    	}
    	if(item.getStrategyConfig(ObjectStrategyConfigs.pkConflictOption) == null){
    		return false;
    	}
    	if(StringUtil.isNotEmpty(getPrimaryConflictColumns((TransformItem)item))){
    		return true;
    	}
    	return false;
    }
    
    /**
     * Uses the configured conflict columns when given; otherwise the item's primary key columns,
     * quoted by the destination dialect.
     */
    protected String getPrimaryConflictColumns(TransformItem item){
        PkConflictOption option = item.getStrategyConfig(ObjectStrategyConfigs.pkConflictOption);
        if(option != null){
            if(StringUtil.isNotEmpty(option.getPkConflictColumns())){
                return option.getPkConflictColumns();
            }
        }
        return item.getPrimaryColumns(false, name->transformer.getDestDialect().getQuotedName(name));
    }
    /** 是否支持主键冲突处理 **/
    protected boolean supportConflictProcess(){
    	// Disabled for exports to file and for XML or SQL sources.
    	if(this.transformer.getCategory().equals(BaseTransformer.DM_TO_FILE)||this.transformer.getSourceType()==DataSourceType.XML
    		||this.transformer.getSourceType()==DataSourceType.SQL){
    		return false;
    	}
    	return true;
    }

	/**
	 * Comma-separated quoted names of all destination table columns, used on both sides of the
	 * merge insert.
	 */
	private String getDestColumnStrs() {
		Table destTable = item.getDestTable();
		Column[] destColumns = destTable.getColumns();
		Dialect dialect = transformer.getDestDialect();
		StringBuffer sql = new StringBuffer();
		for (Column column : destColumns) {
			sql.append(dialect.getQuotedName(column.getColumnName())).append(",");
		}
		if (sql.length() > 0) {
			sql = sql.deleteCharAt(sql.length() - 1);
		}
		return sql.toString();
	}

	/**
	 * Override strategy: rows in the real table whose key matches a temp row are deleted, then all
	 * temp rows are inserted, and their count becomes rowHaveCopied. On a SQL error the count is
	 * set to 0 and the work is rolled back. Here destTableName names the temp table.
	 */
	private void overrideConflictDatas(Connection destConnection) throws Exception {
		String primaryColumns = getPrimaryConflictColumns((TransformItem) item);
		if (StringUtil.isEmpty(primaryColumns)) {
			return;
		}
		StringBuffer sql = new StringBuffer();
		String destName = transformer.getDestDialect().getFullObjectName(item.getDestTable());
		sql.append("delete FROM " + destName + " WHERE (" + primaryColumns + ") IN (SELECT " + primaryColumns
				+ " from " + this.destTableName + ")");
		Statement destStmt = null;
		try {
			destStmt = destConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			destStmt.execute(sql.toString());
			StringBuffer insertSql = new StringBuffer();
			insertSql.append(" insert into " + destName + "(" + this.getDestColumnStrs() + ") select "
					+ this.getDestColumnStrs() + " from " + this.destTableName);
			this.rowHaveCopied = destStmt.executeUpdate(insertSql.toString());
			doTaskUpdate(true);
		} catch (SQLException e) {
			this.rowHaveCopied = 0;
			/** 处理失败清空 */
			doTaskUpdate(true);
			destConnection.rollback();
			throw e;
		} finally {
			MiscUtil.close(destStmt);
			destConnection.commit();
		}
	}

	/**
	 * Ignore strategy: temp rows whose key already exists in the real table are deleted, then the
	 * rest are inserted, so existing rows stay unchanged. Errors are handled as in the override
	 * strategy.
	 */
	private void ignoreConflictDatas(Connection destConnection) throws Exception {
		String primaryColumns = getPrimaryConflictColumns((TransformItem) item);
		if (StringUtil.isEmpty(primaryColumns)) {
			return;
		}
		String destName = transformer.getDestDialect().getFullObjectName(item.getDestTable());
		StringBuffer sql = new StringBuffer();
		sql.append("delete FROM " + this.destTableName + " WHERE (" + primaryColumns + ") IN (SELECT " + primaryColumns
				+ " from " + destName + ")");
		Statement destStmt = null;
		try {
			destStmt = destConnection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			destStmt.execute(sql.toString());
			StringBuffer insertSql = new StringBuffer();
			insertSql.append(" insert into " + destName + "(" + this.getDestColumnStrs() + ") select "
					+ this.getDestColumnStrs() + " from " + this.destTableName);
			this.rowHaveCopied = destStmt.executeUpdate(insertSql.toString());
			doTaskUpdate(true);
		} catch (SQLException e) {
			this.rowHaveCopied = 0;
			/** 处理失败清空 */
			doTaskUpdate(true);
			destConnection.rollback();
			throw e;
		} finally {
			MiscUtil.close(destStmt);
			destConnection.commit();
		}
	}

	/**
	 * Progress hook, called after batches and at the end with isFinish true; empty here.
	 */
	protected void doTaskUpdate(boolean isFinish){
	}
	
	public void setRetryFailed(boolean retryFailed){
        this.retryFailed = retryFailed;
    }
	
	/**
	 * Together with retryFailed, makes the next export replay logged error rows instead of reading
	 * the source.
	 */
	public void setOnlyRetryFailedData(boolean onlyRetryFailedData){
	    this.onlyRetryFailedData = onlyRetryFailedData;
	}
	
	public boolean isOnlyRetryFailedData(){
	    return this.onlyRetryFailedData;
	}
    public int getExportThread() {
        return exportThread;
    }

    public int getImportThread(){
        return importThread;
    }
    
    /**
     * When set, a single failing row is logged and counted as ignored instead of failing the
     * import.
     */
    public void setIgnoreDataError(boolean ignoreDataError){
        this.ignoreDataError = ignoreDataError;
    }
    
    /**
     * Reconnect retry follows the base setting, but is turned off when the dialect does not commit
     * per batch.
     */
    @Override
    protected boolean needRetryConnect(){
        boolean needRetryConnect = super.needRetryConnect();
        if(needRetryConnect){
            //非批量提交时不重试
            if(!isBatchCommit()){
                needRetryConnect = false;
            }
        }
        return needRetryConnect;
    }
    public boolean isReadUncommitted() {
		return readUncommitted;
	}

	/**
	 * One source type always keeps readUncommitted off.
	 */
	public void setReadUncommitted(boolean readUncommitted) {
		if(transformer.getSourceType()==DataSourceType.ORACLE) {
			this.readUncommitted = false;
			return;
		}
		this.readUncommitted = readUncommitted;
	}
	
	/**
	 * Adds the copied count. When error rows were logged, it also stores a trimmed copy of each
	 * destination column with name and types, plus the expression only for database expressions,
	 * so the error data can be read back later.
	 */
	@Override
    protected void buildStorageTask(StorageTask storageTask){
	    super.buildStorageTask(storageTask);
	    storageTask.setCopyRows(rowHaveCopied);
	    if(errorDataRows > 0 && this.destColumns != null){
	        /** 记录目的端字段，用于处理错误数据 */
	        Column[] columns = new Column[destColumns.length];
	        for(int i = 0;i < destColumns.length;i++){
	            columns[i] = new Column();
	            columns[i].setColumnName(destColumns[i].getColumnName());
	            columns[i].setColumnTypeName(destColumns[i].getColumnTypeName());
	            columns[i].setColumnType(destColumns[i].getColumnType());
	            if(destColumns[i].isDatabaseExpr()){
	                columns[i].setExpression(destColumns[i].getExpression());
	                columns[i].setDatabaseExpr(destColumns[i].isDatabaseExpr());
	            }
	        }
	        storageTask.setDestColumns(columns);
	    }
	}
	/**
	 * Fills sourceColumns and destColumns from the column map or the source table, as
	 * preparedColumns does for generated destination tables, but without its cancel check or
	 * column index setup.
	 */
	public void buildColumns(){
		Map<Column,Column> columnsMap = ((TransformItem)item).getColumnsMap();
		if(!columnsMap.isEmpty()){
            sourceColumns = columnsMap.values().toArray(new Column[columnsMap.size()]);
        } else{
            sourceColumns = item.getSourceTable().getColumns();
            if(sourceColumns != null){
                ((TransformItem)item).initColumnMap(columnsMap,transformer.getMetaData().isDestObjectNameToUpperCase());
            }
        }
		destColumns = item.getDestTable().getColumns();
	} 
	
	/**
	 * Adds fetch, batch and buffer sizes, thread counts and the SQL text to the task view; the
	 * insert SQL is left out for plugins that only export data.
	 */
	@Override
	public BaseShowableTask toShowableTask(String objid, String executeId, String taskId, TaskEvent event, Class<?> taskClass) {
		DtsShowableTask task = (DtsShowableTask) super.toShowableTask(objid, executeId, taskId, event, taskClass);
		StringBuilder str = new StringBuilder();
		str.append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.fetchSize", getFetchSize()));
		str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.batchSize", getBatchSize()));
		str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.bufSize", getBufSize()));
		task.setBatchParamStr(str.toString());
		str = new StringBuilder();
		str.append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.expThread", getExportThread()));
		str.append(",").append(Messages.getMessage("dts.dialog.TaskDetailDialog.row.impThread", getImportThread()));
		task.setParallelStr(str.toString());
		// sql
		task.setSourceSql(this.buildSelectSql());
		if(!PluginId.isOnlyExportData(transformer.getId())){
		    task.setDestSql(this.buildInsertSql());
		}
		return task;
	}
	
	@Override
	public void refreshShowableTask(BaseShowableTask  task,TaskEvent event){
		super.refreshShowableTask(task, event);
		DtsShowableTask showableTask = (DtsShowableTask) task;
		if(this.getTaskStatus() == TaskStatus.RUNNING || this.getTaskStatus() == TaskStatus.FINISHED){
		    showableTask.setLob(hasLob() ? StringUtil.strYN[0]:StringUtil.strYN[1]);
	        int bufed = this.getBufed();
	        long copied = this.getRowHaveCopied();
	        long exported = this.getRowHaveExported();
	        if(copied >= 0 && exported >= 0){
	            if(bufed != -1){
	                showableTask.setStatusMsg(Messages.getMessage("common.text.rowsexported_rowscopied_buf",exported,copied,bufed));
	            } else{
	                showableTask.setStatusMsg(Messages.getMessage("common.text.rowsexported_rowscopied",exported,copied));
	            }
	        } else{
	            showableTask.setStatusMsg("");
	        }
	        showableTask.setRowNum("");
	        if(this.isShowNum()){
	            long row_num = this.getRowNum();
	            if(row_num == -1){
	                if(this.getTaskStatus() == TaskStatus.FINISHED){
	                    showableTask.setRowNum("0");
	                } else{
	                    showableTask.setRowNum(Messages.getMessage("info.query"));
	                }
	            } else{
	                showableTask.setRowNum(String.valueOf(row_num));
	            }
	        }
	        showableTask.setCopyRows(copied);
		}else{
		    showableTask.setStatusMsg("");
		    showableTask.setLob("");
		    showableTask.setRowNum("");
		}
	}
	
	/**
	 * Encodes the string with the source charset and passes the bytes to the dialect with the
	 * destination charset; an unsupported source charset leaves the string unchanged.
	 */
	protected Object convertStringCharset(String str) throws SQLException {
		if(str==null) return str;
		   try {  
			   return convertStringCharset(str.getBytes(this.charsetConvertOption.getSourceCharset()));  
		   } catch (UnsupportedEncodingException e) {  
		   } catch (SQLException e) {
			   throw e;
		   }
		return str;
	}  
	
	/**
	 * The dialect receives the raw bytes and the destination charset and produces the value.
	 */
	protected Object convertStringCharset(byte[] bstr) throws SQLException {
		return transformer.getSourceDialect().convertStringCharset(bstr, this.charsetConvertOption.getDestCharset());
	}  
	
	/**
	 * Reads the whole text, encodes it with the source charset and decodes the bytes with the
	 * destination charset. Text longer than Integer.MAX_VALUE characters is returned as the Clob,
	 * and an unknown charset becomes a SQLException.
	 */
	protected Object convertClobCharset(Clob clob) throws SQLException {
		if(clob==null){
			return null;
		}
        try {
            if(clob.length() > Integer.MAX_VALUE){
                return clob;
            }
			return new String(clob.getSubString(1, (int)clob.length()).getBytes(this.charsetConvertOption.getSourceCharset()) , this.charsetConvertOption.getDestCharset());
		} catch (SQLException e) {
			throw e;
		} catch (UnsupportedEncodingException e) {
			throw new SQLException(e);
		}
	}
}
