/*
 * Reads type aliases from the SYSOBJECTS catalog over the connection of the thread's current
 * session, which each method binds first through useCurrentSession.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.dao.IAliasDao;
import com.norrolix.manager.model.Alias;

import java.util.ArrayList;
import java.util.List;

/**
 * Type aliases (SUBTYPE$ 'ALIAS') of the object catalog.
 */
public class AliasDao extends BaseManagerDao implements IAliasDao {

	/**
	 * True when the catalog holds aliases; a database without them answers false.
	 */
	@Override
	public boolean isAliasEnable() throws DataAccessException {
		// This call sits outside the try, so a thread without a current session still gets the
		// DataAccessException rather than a false answer.
		useCurrentSession();
		try {
			Number count = select("SELECT COUNT(*) FROM SYSOBJECTS WHERE TYPE$='SCHOBJ' AND SUBTYPE$=?", new Object[] { "ALIAS" },
					rs -> rs.next() ? (Number) rs.getObject(1) : null);
			// No row (a null count) and a zero count both answer false.
			return count != null && count.longValue() > 0;
		} catch (DataAccessException e) {
			// A count query that fails is taken as a database that keeps no aliases.
			return false;
		}
	}

	@Override
	public List<Alias> getAlias() throws DataAccessException {
		useCurrentSession();
		String sql = "SELECT SCH.NAME, OBJ.NAME FROM SYSOBJECTS OBJ, SYSOBJECTS SCH"
				+ " WHERE OBJ.TYPE$='SCHOBJ' AND OBJ.SUBTYPE$=? AND OBJ.SCHID=SCH.ID AND SCH.TYPE$='SCH'"
				+ " ORDER BY SCH.NAME, OBJ.NAME";
		// The lambda turns each row into an Alias, schema name from the first column and alias
		// name from the second; no rows give an empty list.
		return select(sql, new Object[] { "ALIAS" }, rs -> {
			List<Alias> aliases = new ArrayList<Alias>();
			while (rs.next()) {
				Alias alias = new Alias();
				alias.setSchemaName(rs.getString(1));
				alias.setName(rs.getString(2));
				aliases.add(alias);
			}
			return aliases;
		});
	}
}
