package com.norrolix.dts.plugin.dm7.oracle.task;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateProcedureTask;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Creates a procedure or function on Oracle. Oracle stores a procedure even when it does not
 * compile and reports that only as a warning, so the compile errors are read back afterwards and
 * fail the task. A closing "/" line, which ends a block in command-line tools but is no part of
 * the statement, is removed first.
 */
public class CreateProcedureTask extends BaseCreateProcedureTask {

	private static final String COMPILE_ERRORS_SQL = "SELECT LINE, POSITION, TEXT FROM ALL_ERRORS"
			+ " WHERE OWNER = NVL(?, SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA')) AND NAME = ? AND TYPE = ?"
			+ " ORDER BY SEQUENCE";

	public CreateProcedureTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	public String[] buildDestSql() {
		String[] sqls = super.buildDestSql();
		for (int i = 0; i < sqls.length; i++) {
			sqls[i] = removeBlockTerminator(sqls[i]);
		}
		return sqls;
	}

	@Override
	protected void executeUpdateOnDest(IDbService transformService, Session session, String[] sqls) {
		super.executeUpdateOnDest(transformService, session, sqls);
		String errors = getCompileErrors(session);
		if (errors != null) {
			TransformServiceException exception = new TransformServiceException(errors);
			exception.setSql(destProcedure.getDefinition());
			throw exception;
		}
	}

	/**
	 * "a;\n/" gives "a;". Text without a closing "/" line is returned as it is.
	 */
	static String removeBlockTerminator(String sql) {
		if (sql == null) {
			return null;
		}
		String trimmed = sql.trim();
		if (trimmed.endsWith("/")) {
			String rest = trimmed.substring(0, trimmed.length() - 1);
			int lineStart = Math.max(rest.lastIndexOf('\n'), rest.lastIndexOf('\r'));
			// Only a "/" alone on the last line ends the block; "a/" is left alone.
			if (lineStart != -1 && rest.substring(lineStart + 1).trim().isEmpty()) {
				return rest.trim();
			}
		}
		return sql;
	}

	/**
	 * The compile errors Oracle recorded for the procedure, one "line:position text" a line, or
	 * null when there are none.
	 */
	private String getCompileErrors(Session session) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = session.getConnection().prepareStatement(COMPILE_ERRORS_SQL);
			ps.setString(1, destProcedure.getSchemaName());
			ps.setString(2, destProcedure.getName());
			// type 5 is a procedure, anything else a function
			ps.setString(3, destProcedure.getType() == ItemType.PROCEDURE ? "PROCEDURE" : "FUNCTION");
			rs = ps.executeQuery();
			StringBuilder errors = new StringBuilder();
			while (rs.next()) {
				if (errors.length() > 0) {
					errors.append('\n');
				}
				errors.append(rs.getInt(1)).append(':').append(rs.getInt(2)).append(' ').append(rs.getString(3));
			}
			return errors.length() == 0 ? null : errors.toString();
		} catch (SQLException e) {
			// Without access to ALL_ERRORS the result of the CREATE stands.
			logWarn(e.getMessage(), null, e);
			return null;
		} finally {
			MiscUtil.close(rs);
			MiscUtil.close(ps);
		}
	}
}
