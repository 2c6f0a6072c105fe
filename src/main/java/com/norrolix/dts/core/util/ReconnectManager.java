/*
 * Detects broken database connections and lets the user reconnect through SWT dialogs. A
 * connection counts as broken only when the dialect's test query fails with the dialect's
 * communication error code. The user is then asked, and on yes the session is closed, errors being
 * ignored, and connected again under a busy cursor. testConnection checks one given session.
 * handleException looks for an SQLException in a throwable's cause chain and rechecks the source
 * session first, then the destination.
 */
package com.norrolix.dts.core.util;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.widgets.Shell;

public class ReconnectManager {
	/**
	 * 测试跟数据库连接是否正常.
	 * 
	 * @return 连接正常或者用户选择不重新连接返回true，否则返回false
	 */
	public static boolean testConnection(Shell shell, IPluginer transformer, Session session, Dialect dialect) {
		if (session == null || dialect == null) {
			// Without a session or dialect there is nothing to test, so it reports success.
			return true;
		}
		try {
			executeTestQuery(session.getConnection(), dialect.getTestQuery());
		} catch (java.sql.SQLException ex) {
			// SQL errors with any other code fall through and still return true.
			if (ex.getErrorCode() == dialect.getCommunitionErrorCode()) {
				// The dialect is compared by identity with the source dialect to choose between
				// the source and destination names in the prompt.
				if (!SimpleMessageDialog.openQuestion(shell, Messages.getMessage("message.reconnect",
						new Object[] { dialect == transformer.getSourceDialect()
								? Messages.getMessage("source.name")
								: Messages.getMessage("dest.name") }))) {
					// Returns false when the user declines to reconnect.
					return false;
				}

				// 重连
				SWTUtility.showBusyCursor();
				try {
					// 关闭连接
					session.close();
				} catch (Throwable t) {
					// 关闭连接异常，可能目前连接已经断了
				}

				try {
					// 重新连接
					session.connect();
					SWTUtility.showNormalCursor();
				} catch (Exception ex1) {
					SWTUtility.showNormalCursor();
					ExceptionDialog.showException(shell, null, ex1, false);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 处理异常.
	 * 
	 * @param shell shell
	 * @param transformer 转换器
	 * @param t 发生的异常
	 * @return 如果是由于连接不正常引起的，则返回true
	 */
	public static boolean handleException(Shell shell, IPluginer transformer, Throwable t) {
		// Only the first SQLException found in the cause chain is used. transformer and its
		// metadata must be non-null once one is found.
		SQLException sqlException = null;
		if (!(t instanceof SQLException)) {
			// 判断发起的异常是不是由于连接引起的
			Throwable cause = t.getCause();
			while (cause != null) {
				if (cause instanceof java.sql.SQLException) {
					sqlException = (SQLException) cause;
					break;
				}
				cause = cause.getCause();
			}
		} else {
			sqlException = (SQLException) t;
		}

		if (sqlException != null) {
			Session sourceSession = transformer.getMetaData().getSourceSession();
			Session destSession = transformer.getMetaData().getDestSession();
			Dialect sourceDialect = transformer.getSourceDialect();
			Dialect destDialect = transformer.getDestDialect();
			if (sourceSession != null && sourceDialect != null
					&& sqlException.getErrorCode() == sourceDialect.getCommunitionErrorCode()) {
				// 由于出错，判断是不是连接错误，如果是才要重连
				java.sql.SQLException ex = null;
				// A matching error code is not enough: the connection must still fail the test
				// query now before the user is asked.
				try {
					executeTestQuery(sourceSession.getConnection(), sourceDialect.getTestQuery());
				} catch (java.sql.SQLException ex1) {
					ex = ex1;
				}

				if (ex != null && ex.getErrorCode() == sourceDialect.getCommunitionErrorCode()) {
					if (SimpleMessageDialog.openQuestion(shell, Messages.getMessage("message.source.reconnect"))) {
						// 重连
						SWTUtility.showBusyCursor();
						try {
							// 源端关闭连接
							sourceSession.close();
						} catch (Throwable t1) {
							// 源端关闭连接异常，可能目前连接已经断了
						}

						try {
							// 源端重新连接
							sourceSession.connect();
							SWTUtility.showNormalCursor();
						} catch (Exception ex1) {
							SWTUtility.showNormalCursor();
							ExceptionDialog.showException(shell, null, ex1, false);
						}
					}
					// Returns true once the source is found broken, whether the user accepts,
					// declines or the reconnect fails; the destination is then not checked.
					return true;
				}
			}

			if (destSession != null && destDialect != null
					&& sqlException.getErrorCode() == destDialect.getCommunitionErrorCode()) {
				java.sql.SQLException ex = null;
				try {
					executeTestQuery(destSession.getConnection(), destDialect.getTestQuery());
				} catch (java.sql.SQLException ex1) {
					ex = ex1;
				}

				if (ex != null && ex.getErrorCode() == destDialect.getCommunitionErrorCode()) {
					if (SimpleMessageDialog.openQuestion(shell, Messages.getMessage("message.dest.reconnect"))) {
						// 重连
						SWTUtility.showBusyCursor();
						try {
							// 目标端关闭连接
							destSession.close();
						} catch (Throwable t1) {
							// 目标端关闭连接异常，可能目前连接已经断了
						}

						try {
							// 目标端重新连接
							destSession.connect();
							SWTUtility.showNormalCursor();
						} catch (Exception ex1) {
							SWTUtility.showNormalCursor();
							ExceptionDialog.showException(shell, null, ex1, false);
						}
					}
					return true;
				}
			}

		}

		// Reached when no SQLException was found or neither connection still fails the test.
		return false;
	}

	/**
	 * Only checks that the query runs; its results are not read.
	 */
	private static void executeTestQuery(Connection conn, String testQuery) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.executeQuery(testQuery);
		} finally {
			MiscUtil.close(stmt);
		}
	}
}
