/*
 * Base for tasks that build destination SQL statements and run them, either on the shared
 * destination session or, when the plugin is configured fully parallel, on a borrowed session with
 * a copied service. Subclasses supply the statements through buildDestSql and optional fallback
 * statements through buildReplaceDestSql. doRun ties these together, with reconnect-and-repeat on
 * connection errors. The same statement list is reused to show the task and to rewrite a failure's
 * SQL text. Retry re-enters run with isRetry set, which changes how taskStarted and doRun behave.
 */
package com.norrolix.dts.plugin.support.task;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.BaseShowableTask;
import com.norrolix.common.task.TaskEvent;
import com.norrolix.common.task.TaskStatus;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DtsShowableTask;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.StorageTask;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.dialect.DmDialect;

import java.util.List;

public abstract class BaseTransformTask extends BaseTask {
	/**
	 * Set only for the duration of retry(); volatile so a status check on another thread sees the
	 * current value.
	 */
	protected volatile boolean isRetry = false;
	
	public BaseTransformTask(IPluginer transformer) {
		this(transformer,null);
	}
	
	public BaseTransformTask(IPluginer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}
	
	public boolean isAsync() {
		// True only when a transformer exists and its config contains allParallel; otherwise the
		// task runs inline on the shared destination session.
		if (transformer != null && transformer.getMetaData().getConfig().contain(GlobalStrategyConfigs.allParallel)) {
			return true;
		} 
		return false;
	}
	
	public void taskEnded(String warn) {
		super.taskEnded(warn);
	}
	
	public void taskCanceled(String cause) {
		// The status is read before super.taskCanceled changes it, so the summary count is
		// adjusted only for a task that was actually running.
		if (this.taskStatus == TaskStatus.RUNNING) {
			transformer.updateSummaryCount(getTaskType(),-4,1L);
		}
		super.taskCanceled(cause);
	}
	
	public void taskFailed(Throwable t) {
		super.taskFailed(t);
	}
	
	protected void retry() {
		// The finally block clears isRetry even if run throws, so a later normal start is not
		// mistaken for a retry.
		retryCount++;
		try {
			isRetry = true;
			run();
		} finally {
			isRetry = false;
		}
	}
	
	public void taskStarted() {
		// On retry the task only flips back to RUNNING and skips the base start handling that a
		// first start performs.
		if (isRetry) {
			this.taskStatus = TaskStatus.RUNNING;
		} else {
			super.taskStarted();
		}
	}
	
	protected void doRun() throws Throwable {
		String[] sqls = buildDestSql();
		if (sqls != null && sqls.length > 0) {			
			Session destSession = transformer.getMetaData().getDestSession();
			if (transformer.getDestType() == DataSourceType.DM7) {
				((DTSSession)destSession).setSessionCompile();
			}
			
			IDbService transformService = transformer.getDestService();
			
			// 不是并行任务，直接执行,一般为create语句
			if (!isAsync()) {
				// 任务取消
				if (getTaskStatus() == TaskStatus.CANCELED) {
					return;
				}
				//任务失败重试，导致席位被断开连接
				if (this.isRetry) {
					// A retried task may have lost its connection. The dialect's test query probes
					// it, and only an error the dialect classes as a connection error triggers a
					// reconnect; any other probe error is ignored.
					try {
						transformService.executeSelect(destSession, transformer.getDestDialect().getTestQuery());
					} catch (Throwable e) {
						if (transformer.getDestDialect().isConnectionError(e)) {
							destSession.connect();
						}
					}
				}
				this.executeUpdateOnDestWithRetry(transformService,destSession,sqls);
			} 
			// 任务并行度大于1，一般为insert及create compile过程
			else {
				// Each parallel run borrows its own session and copies the service, so concurrent
				// tasks do not share a session. The session is handed back in finally even when
				// execution fails.
				Session newSession = null;
				try {
					newSession = borrowSession(false);
					if (transformer.getDestType() == DataSourceType.DM7) {
						((DTSSession)newSession).setSessionCompile();
					}
					IDbService newTransformService = transformService.copyService();
					executeUpdateOnDestWithRetry(newTransformService, newSession, sqls);
				} finally {
					((DTSSession)destSession).returnSession(newSession);
				}
			}
		}
	}
	
	protected void executeUpdateOnDestWithRetry(IDbService transformService,Session session, String[] sqls) {
		try {
			executeUpdateOnDest(transformService,session,sqls);
		} catch (RuntimeException e) {
			// Repeats the whole statement list after every successful reconnect. Any other runtime
			// error is rethrown unchanged.
			if (connectErrAndReconnect(e, (DTSSession)session, false)) {
				executeUpdateOnDestWithRetry(transformService,session,sqls);
			} else {
				throw e;
			}
		}
	}
	
	protected void executeUpdateOnDest(IDbService transformService, Session session, String[] sqls) {
		// Fallback statements are built up front. On a DataAccessException, every fallback
		// statement runs, while statements that already succeeded stay applied.
		String[] replaceSqls = buildReplaceDestSql();
		try {
			for (String sql : sqls) {
				if (StringUtil.isNotEmpty(sql)) {
					if (transformer.getMetaData().getPrivateConfig().logDdl) {
						transformer.getLogWriter().logSql(sql);
					}
					transformService.executeUpdate(session,sql);
				}
			}
		} catch (DataAccessException e) {
			// 如果异常应该执行替代sql，先执行其他sql
			if (needExecuteReplace(e,replaceSqls)) {
				for (String sql : replaceSqls) {
					if (StringUtil.isNotEmpty(sql)) {
						if (transformer.getMetaData().getPrivateConfig().logDdl) {
							transformer.getLogWriter().logSql(sql);
						}
						transformService.executeUpdate(session,sql);
					}
				}
			} else {
				throw e;
			}
		}
		
	}
	
	protected boolean needExecuteReplace(DataAccessException e, String[] replaceSqls) {
		// Returns true whenever any fallback statement exists, regardless of the exception.
		if (replaceSqls != null && replaceSqls.length != 0) {
			return true;
		}
		return false;
	}
	
	public String[] buildDestSql() {
		return null;
	}
	
	public String[] buildReplaceDestSql() {
		return null;
	}
	
	protected boolean supportSessionCompile() {
		if (transformer.getDestDialect() == null) {
			return false;
		} else {
			// Only a DmDialect destination dialect supports session compile; a null dialect gives
			// false.
			if (transformer.getDestDialect() instanceof DmDialect) {
				return true;
			}
		}
		return false;
	}
	
	public String getTransformObjectMsg() {
		return "";
	}
	
	public TransformObject getTransformObject() {
		return null;
	}
	
	protected String getEditSql() {
		TransformObject to = getTransformObject();
		if (to == null) {
			return null;
		}
		// 如果对象的定义是自动生成，不予编辑
		if (to.isDefinitionAutoGenerated()) {
			return null;
		}
		return to.getDefinition();
	}
	
	protected void resetErrorSql(Throwable t) {
		if (t == null) {
			return ;
		}
		if (!(t instanceof TransformServiceException)) {
			return;
		}
		if (StringUtil.isEmpty(((TransformServiceException)t).getSql())) {
			return;
		}
		// Replaces the exception's SQL with the full statement list, each ending in ";" and a line
		// separator. For example, ["CREATE TABLE T(A INT)", "COMMIT;"] becomes "CREATE TABLE T(A
		// INT);" and "COMMIT;" on separate lines.
		String[] sqls = buildDestSql();
		StringBuffer sqlBuffer = new StringBuffer();
		for (String sqlItem : sqls) {
			if(sqlItem != null) {
				sqlBuffer.append(sqlItem);
				if (!sqlItem.trim().endsWith(";")) {
					sqlBuffer.append(";");
				}
				sqlBuffer.append(StringUtil.LINE_SEPARATOR);
			}
		}
		((TransformServiceException)t).setSql(sqlBuffer.toString());
	}
	
	
	public BaseShowableTask toShowableTask(String objid,String executeId, String taskId,TaskEvent event,Class<?> taskClass) {
		DtsShowableTask task = (DtsShowableTask)super.toShowableTask(objid,executeId, taskId,event,taskClass);
		if (item != null 
				&& item.getSourceObject() != null 
				&& StringUtil.isNotEmpty(item.getSourceObject().getDefinition())) {
			task.setSourceSql(item.getSourceObject().getDefinition());
		} 
		
		try {
			// Unlike resetErrorSql, no ";" is added after the last statement. Any exception while
			// building leaves the destination SQL unset instead of failing the display.
			String[] sqls = buildDestSql();
			if (sqls != null && sqls.length > 0 && sqls[0] != null) {
				StringBuffer sqlBuffer = new StringBuffer();
				for (int i=0;i<sqls.length;i++) {
					if(!StringUtil.isEmpty(sqls[i])) {
						sqlBuffer.append(sqls[i]);
						if (i!=sqls.length-1 && !sqls[i].trim().endsWith(";")) {
							sqlBuffer.append(";");
						}
						sqlBuffer.append(StringUtil.LINE_SEPARATOR);
					}
				}
				task.setDestSql(sqlBuffer.toString());
			}
		} catch (Exception e) {	
		}
		
		return task;
	}
	
	protected void buildStorageTask(StorageTask storageTask) {
		super.buildStorageTask(storageTask);
		// Warnings are filtered by this task's type; with no item they are null.
		storageTask.setWarnings(getWarnings());
	}
	
	protected List<String> getWarnings() {
		if (item == null) {
			return null;
		}
		return item.getWarnings(getTaskType());
	}
}
