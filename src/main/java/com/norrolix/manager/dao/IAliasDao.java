package com.norrolix.manager.dao;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.model.Alias;

import java.util.List;

/**
 * Type aliases of the database of SessionContext's current session.
 */
public interface IAliasDao {

	/**
	 * Whether the database keeps type aliases at all.
	 */
	boolean isAliasEnable() throws DataAccessException;

	/**
	 * Every alias, ordered by schema and name.
	 */
	List<Alias> getAlias() throws DataAccessException;
}
