/*
 * Lists packages, and classes when asked, as SCHEMA.NAME strings read from the SYSOBJECTS catalog
 * over the current session's connection.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.dao.IPackageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages (SUBTYPE$ 'PKG') and classes ('CLASS', 'JCLASS') of the object catalog.
 */
public class PackageDao extends BaseManagerDao implements IPackageDao {

	@Override
	public List<String> getAllPackageNames(boolean containClass) throws DataAccessException {
		useCurrentSession();
		List<Object> params = new ArrayList<Object>();
		// "PKG" goes first, so it binds the single placeholder and also the first of the three in
		// the IN list.
		params.add("PKG");
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCH.NAME, OBJ.NAME FROM SYSOBJECTS OBJ, SYSOBJECTS SCH");
		sql.append(" WHERE OBJ.TYPE$='SCHOBJ' AND OBJ.SCHID=SCH.ID AND SCH.TYPE$='SCH'");
		if (containClass) {
			// The placeholders bind "PKG", "CLASS" and "JCLASS" in the order they were added to
			// params.
			sql.append(" AND OBJ.SUBTYPE$ IN (?,?,?)");
			params.add("CLASS");
			params.add("JCLASS");
		} else {
			sql.append(" AND OBJ.SUBTYPE$=?");
		}
		sql.append(" ORDER BY SCH.NAME, OBJ.NAME");
		return select(sql.toString(), params, rs -> {
			List<String> names = new ArrayList<String>();
			while (rs.next()) {
				// Each name is joined as schema, dot and object name, e.g. SCOTT and UTIL give
				// "SCOTT.UTIL".
				names.add(rs.getString(1) + "." + rs.getString(2));
			}
			return names;
		});
	}
}
