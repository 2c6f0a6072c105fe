package com.norrolix.dts.core.service;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.UniqueKey;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 按单表读取元数据的转换服务基类
 * <p>
 * The per-table getters run the batch fill methods of {@link BaseDbService} on a lookup copy of
 * the table (catalog, schema, name, type, object id and columns), so the table passed in is left
 * as it is and the caller decides what to keep. Subclasses that read a catalog of their own
 * override the batch fill methods or these getters.
 */
public abstract class BaseTransformService extends BaseDbService {

	/**
	 * 获取表的全部索引
	 * 
	 * @return unique indices first, then the others; an empty array when the lookup found none
	 */
	public Index[] getIndices(Session session, Table table) {
		Table lookup = newLookupTable(table);
		fillIndices(session, new Table[] { lookup });
		Index[] uniqueIndicies = lookup.getUniqueIndicies();
		Index[] nonUniqueIndicies = lookup.getNonUniqueIndicies();
		int uniqueCount = uniqueIndicies == null ? 0 : uniqueIndicies.length;
		int nonUniqueCount = nonUniqueIndicies == null ? 0 : nonUniqueIndicies.length;
		Index[] indicies = new Index[uniqueCount + nonUniqueCount];
		if (uniqueCount > 0) {
			System.arraycopy(uniqueIndicies, 0, indicies, 0, uniqueCount);
		}
		if (nonUniqueCount > 0) {
			System.arraycopy(nonUniqueIndicies, 0, indicies, uniqueCount, nonUniqueCount);
		}
		return indicies;
	}

	/**
	 * 获取表的主键
	 * 
	 * @return null when the table has none
	 */
	public PrimaryKey getPrimaryKey(Session session, Table table) {
		Table lookup = newLookupTable(table);
		fillPrimaryKey(session, new Table[] { lookup });
		PrimaryKey primaryKey = lookup.getPrimaryKey();
		if (primaryKey != null) {
			primaryKey.setTable(table);
		}
		return primaryKey;
	}

	/**
	 * 获取表的外键
	 * 
	 * @return null when the table has none
	 */
	public ForeignKey[] getForeignKeys(Session session, Table table) {
		Table lookup = newLookupTable(table);
		fillForeignKeys(session, new Table[] { lookup });
		return lookup.getForeignKeys();
	}

	/**
	 * 获取表的唯一约束
	 * 
	 * @return null when the table has none or the database keeps no unique constraints apart from
	 *         its indices
	 */
	public UniqueKey[] getUniqueKeys(Session session, Table table) {
		Table lookup = newLookupTable(table);
		fillUniqueKeys(session, new Table[] { lookup });
		return lookup.getUniqueKey();
	}

	/**
	 * 按转换策略填充表信息
	 * <p>
	 * A null strategy set fills everything. Otherwise columns are always read (with the details
	 * for creating the table only under CREATE), and keys, checks and indices only under the
	 * strategies that transform them. Indices are split against the keys read here.
	 */
	public void fillTableInfo(Session session, Table table, Set<Strategy> transformStrategies) {
		if (transformStrategies == null) {
			fillTableInfo(session, new Table[] { table }, null);
			return;
		}
		Set<DbFillStrategy> fillStrategies = new HashSet<DbFillStrategy>();
		for (Strategy strategy : transformStrategies) {
			switch (strategy) {
			case CREATE:
				fillStrategies.add(DbFillStrategy.CREATE);
				break;
			case TRANSFORM_PRIMARY_KEY:
			case FORCE_CLUSTERD_PRIMARYKEY:
			case FORCE_NOCLUSTERD_PRIMARYKEY:
				fillStrategies.add(DbFillStrategy.FILL_PK);
				break;
			case TRANSFORM_FOREIGN_KEY:
				fillStrategies.add(DbFillStrategy.FILL_FK);
				break;
			case TRANSFORM_UNIQUE_CONSTRAINTS:
				fillStrategies.add(DbFillStrategy.FILL_UK);
				break;
			case TRANSFORM_CHECK_CONSTRAINTS:
				fillStrategies.add(DbFillStrategy.FILL_CK);
				break;
			case TRANSFORM_INDEXES:
				fillStrategies.add(DbFillStrategy.FILL_INDEX);
				break;
			default:
				break;
			}
		}
		fillTableInfo(session, new Table[] { table }, Collections.singletonList(fillStrategies));
	}

	/**
	 * Turns a LIKE pattern into a regular expression: % matches any run of characters, _ any one
	 * character, everything else itself. For example, T_% matches T1 and TAB but not T.
	 * 
	 * @return null for an empty pattern, which means no filtering
	 */
	protected Pattern patternCompile(String likeStr) {
		if (StringUtil.isEmpty(likeStr)) {
			return null;
		}
		StringBuilder regex = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		for (int i = 0; i < likeStr.length(); i++) {
			char c = likeStr.charAt(i);
			if (c == '%' || c == '_') {
				if (literal.length() > 0) {
					regex.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				regex.append(c == '%' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) {
			regex.append(Pattern.quote(literal.toString()));
		}
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}

	/**
	 * Whether the whole name matches a pattern from {@link #patternCompile(String)}.
	 */
	protected boolean patternMatch(Pattern pattern, String name) {
		return name != null && pattern.matcher(name).matches();
	}

	protected void close(ResultSet rs) {
		MiscUtil.close(rs);
	}

	/**
	 * A table with only what the fill methods look a table up by, so their results land on it and
	 * not on the caller's table.
	 */
	protected Table newLookupTable(Table table) {
		Table lookup = new Table();
		lookup.setCatalogName(table.getCatalogName());
		lookup.setSchemaName(table.getSchemaName());
		lookup.setName(table.getName());
		lookup.setType(table.getType());
		lookup.setTmpObjId(table.getTmpObjId());
		lookup.setColumns(table.getColumns());
		return lookup;
	}
}
