package com.norrolix.manager.dao;

import com.norrolix.common.persistence.dao.DataAccessException;

import java.util.List;

/**
 * Packages of the database of SessionContext's current session.
 */
public interface IPackageDao {

	/**
	 * Names as SCHEMA.NAME of every package, and of every class as well when containClass is
	 * true, ordered by schema and name.
	 */
	List<String> getAllPackageNames(boolean containClass) throws DataAccessException;
}
