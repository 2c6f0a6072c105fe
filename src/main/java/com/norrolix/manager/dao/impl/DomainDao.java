/*
 * Builds the domain query from the filters, adding one WHERE clause and one parameter per filter
 * in use, and then applies offset and maxRows in Java while walking the rows.
 */
package com.norrolix.manager.dao.impl;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.manager.dao.IDomainDao;
import com.norrolix.manager.model.Domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Domains (SUBTYPE$ 'DOMAIN') of the object catalog.
 */
public class DomainDao extends BaseManagerDao implements IDomainDao {

	@Override
	public List<Domain> getDomains(String schemaName, boolean excludeSystem, boolean ignoreCase, String namePattern,
			boolean exactName, boolean descending, long offset, long maxRows, String orderBy) throws DataAccessException {
		useCurrentSession();
		// Parameters are added in the same order as their placeholders are appended: the subtype,
		// then the schema, then the name.
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCH.NAME, OBJ.NAME FROM SYSOBJECTS OBJ, SYSOBJECTS SCH");
		sql.append(" WHERE OBJ.TYPE$='SCHOBJ' AND OBJ.SUBTYPE$=? AND OBJ.SCHID=SCH.ID AND SCH.TYPE$='SCH'");
		params.add("DOMAIN");
		if (schemaName != null && schemaName.length() > 0) {
			sql.append(ignoreCase ? " AND UPPER(SCH.NAME)=UPPER(?)" : " AND SCH.NAME=?");
			params.add(schemaName);
		}
		if (excludeSystem) {
			// The system schema list is written into the SQL text, not bound, so it adds no
			// parameter.
			sql.append(" AND SCH.NAME NOT IN (").append(SYSTEM_SCHEMAS).append(")");
		}
		if (namePattern != null && namePattern.length() > 0) {
			// With exactName the pattern's % and _ are matched as plain characters by "=" instead
			// of as wildcards by LIKE.
			String compare = exactName ? "=" : " LIKE ";
			sql.append(ignoreCase ? " AND UPPER(OBJ.NAME)" + compare + "UPPER(?)" : " AND OBJ.NAME" + compare + "?");
			params.add(namePattern);
		}
		String direction = descending ? " DESC" : "";
		// Any orderBy other than "NAME" in any case, null included, orders by schema and then
		// name; the direction applies to every key.
		if ("NAME".equalsIgnoreCase(orderBy)) {
			sql.append(" ORDER BY OBJ.NAME").append(direction);
		} else {
			sql.append(" ORDER BY SCH.NAME").append(direction).append(", OBJ.NAME").append(direction);
		}
		return select(sql.toString(), params, rs -> {
			List<Domain> domains = new ArrayList<Domain>();
			long skipped = 0;
			while (rs.next()) {
				// Offset rows are skipped before maxRows is counted: with 10 rows, offset 2 and
				// maxRows 3, rows 1 and 2 are skipped, rows 3 to 5 are kept and the loop stops at
				// row 6.
				if (skipped < offset) {
					skipped++;
					continue;
				}
				if (maxRows > 0 && domains.size() >= maxRows) {
					break;
				}
				Domain domain = new Domain();
				domain.setSchemaName(rs.getString(1));
				domain.setName(rs.getString(2));
				domains.add(domain);
			}
			return domains;
		});
	}
}
