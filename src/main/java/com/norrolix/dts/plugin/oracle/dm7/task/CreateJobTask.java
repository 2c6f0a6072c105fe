/*
 * Runs a job task's target-side statements as a single transaction after adjusting the session's
 * NLS date settings.
 */
package com.norrolix.dts.plugin.oracle.dm7.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateJobTask;

import java.sql.SQLException;

public class CreateJobTask extends BaseCreateJobTask {

	public CreateJobTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}
	
	/**
	 * 关闭自动提交后在事务中执行目标端语句并提交，完成后恢复自动提交
	 */
	@Override
	protected void executeUpdateOnDest(IDbService transformService,Session session,String[] sqls) {
		// Failures in the NLS change or in disabling auto-commit are only printed, and the
		// statements still run.
		try {
			((DTSSession)session).alertSessionNlsDate(false,true,true) ;
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			session.getConnection().setAutoCommit(false);
		} catch(SQLException e) {
			e.printStackTrace();
		}
		try {
			super.executeUpdateOnDest(transformService, session, sqls);
			session.getConnection().commit();
		} catch(RuntimeException e) {
			rollbackQuietly(session);
			throw e;
		} catch(SQLException e) {
			rollbackQuietly(session);
			throw new RuntimeException(e);
		} finally {
			try {
				session.getConnection().setAutoCommit(true);
			} catch(SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A failed rollback is only printed so the original exception still propagates.
	 */
	private void rollbackQuietly(Session session) {
		try {
			session.getConnection().rollback();
		} catch(SQLException e) {
			e.printStackTrace();
		}
	}

}
