package com.norrolix.dts.plugin.dm7.oracle.task;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.BaseCreateIndexTask;

import java.sql.SQLException;

/**
 * Creates one index on Oracle. Oracle allows one index per column list, and a primary key or
 * unique constraint added before already brings its own index on the same columns. Such an index
 * is not an error: the task ends with a warning instead.
 */
public class CreateIndexTask extends BaseCreateIndexTask {

	/**
	 * ORA-01408: such column list already indexed.
	 */
	private static final int COLUMN_LIST_ALREADY_INDEXED = 1408;

	public CreateIndexTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
	}

	@Override
	protected void executeUpdateOnDest(IDbService transformService, Session session, String[] sqls) {
		try {
			super.executeUpdateOnDest(transformService, session, sqls);
		} catch (DataAccessException e) {
			SQLException sqlException = SQLUtil.getSqlException(e);
			if (sqlException != null && sqlException.getErrorCode() == COLUMN_LIST_ALREADY_INDEXED) {
				logWarn(sqlException.getMessage(), null, null);
				return;
			}
			throw e;
		}
	}
}
