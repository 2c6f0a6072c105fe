package com.norrolix.manager.dao;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.model.Domain;

import java.util.List;

/**
 * Domains of the database of SessionContext's current session.
 */
public interface IDomainDao {

	/**
	 * Domains matching the filters, ordered by schema and name (descending when asked).
	 *
	 * @param schemaName only this schema; null or empty for all
	 * @param excludeSystem leave out the domains of the system schemas
	 * @param ignoreCase compare schemaName and namePattern ignoring case
	 * @param namePattern LIKE pattern for the name; null or empty for all
	 * @param exactName take namePattern as a plain name instead of a pattern
	 * @param descending order from last to first
	 * @param offset rows to skip
	 * @param maxRows most rows returned; 0 or less for all
	 * @param orderBy "NAME" to order by name only; null or anything else for schema and name
	 */
	List<Domain> getDomains(String schemaName, boolean excludeSystem, boolean ignoreCase, String namePattern, boolean exactName,
			boolean descending, long offset, long maxRows, String orderBy) throws DataAccessException;
}
