package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.session.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Access 数据库操作处理类
 * <p>
 * The database file is opened through UCanAccess (see AccessDialect), which mirrors it in an
 * HSQLDB database: the user's tables, views (Access queries) and their indexes are in schema
 * PUBLIC and are read through DatabaseMetaData; view definitions come from
 * INFORMATION_SCHEMA.VIEWS. AutoNumber columns are identity columns starting at 1.
 */
public class AccessDbService extends JdbcDbService {

	/**
	 * Schemas of the HSQLDB mirror and of the Access system tables (MSys...), which hold no user
	 * objects.
	 */
	private static final List<String> SYSTEM_SCHEMAS = Arrays.asList("INFORMATION_SCHEMA", "SYSTEM_LOBS", "SYS");

	@Override
	public String[] getSchemas(Session session) {
		List<String> schemas = new ArrayList<String>();
		for (String schema : super.getSchemas(session)) {
			if (!SYSTEM_SCHEMAS.contains(schema.toUpperCase())) {
				schemas.add(schema);
			}
		}
		return schemas.toArray(new String[schemas.size()]);
	}

	@Override
	protected String getSqlPropertyPrefix() {
		return "access";
	}
}
