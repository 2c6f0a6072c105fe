package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.dts.core.model.Cipher;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Crypto;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Reads object metadata from the DM7 system catalogs. Each public method first binds the session's
 * connection, then runs its query through the inherited select helpers.
 */
public class Dm7DbService extends BaseDbService {

	/**
	 * 包定义的源代码
	 */
	@Override
	public void fillPackageInfo(Session session, DMPackage[] dmPackages) {
		// The inherited select runs on the connection set here, so this must come before any
		// query.
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getPackageResultSetProcessor(session, dmPackages,
			(rs, def, bodyDef) -> {
				int seqno = rs.getInt(3);
				String content = getString(session, rs, 4);
				// A SEQNO of 0 goes to the declaration buffer and any other SEQNO to the body
				// buffer. Text is appended in the order the rows arrive.
				if (seqno == 0)
					def.append(content);
				else
					bodyDef.append(content);
				return true;
			});
		List<Object> params = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT P.SCH,P.NAME,T.SEQNO, T.TXT FROM SYSTEXTS T");
		sql.append(",(");
		sql.append(buildObjSql(dmPackages, params, "PKG", "ID"));
		sql.append(") P");
		sql.append(" WHERE P.ID=T.ID");

		super.select(processFillSql("dm.fillPackageInfo", sql.toString(), dmPackages, params),
			params.toArray(), rsp);
	}

	/**
	 * 文件组
	 */
	@Override
	public String[] getFileGroups(Session session) {
		setConnection(session.getConnection());
		String sql = "SELECT DISTINCT NAME FROM SYS.V$TABLESPACE";
		// The built-in statement is passed as the fallback for the key "dm.getFileGroups".
		SQLTable result = super.select(sqlProperties.getProperty("dm.getFileGroups", sql));
		// The array is sized to the row count, so an empty result gives an empty array rather than
		// null.
		String[] fileGroups = new String[result.getRowCount()];
		for (int i = 0; i < fileGroups.length; i++)
			fileGroups[i] = (String) result.getRow(i).getValue(0);
		return fileGroups;
	}

	/**
	 * hugetablespace文件组
	 */
	@Override
	public String[] getHugeFileGroups(Session session) {
		setConnection(session.getConnection());
		String sql = "SELECT DISTINCT NAME FROM SYS.V$HUGE_TABLESPACE";
		// The built-in statement is passed as the fallback for the key "dm.getHugeFileGroups".
		SQLTable result = super.select(sqlProperties.getProperty("dm.getHugeFileGroups", sql));
		String[] fileGroups = new String[result.getRowCount()];
		for (int i = 0; i < fileGroups.length; i++)
			fileGroups[i] = (String) result.getRow(i).getValue(0);
		return fileGroups;
	}

	/**
	 * 唯一键和它的约束对应,索引ID,valid
	 */
	@Override
	public void fillUniqueKeys(Session session, Table[] tables) throws DataAccessException {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getUniqueKeyResultSetProcessor(session, tables,
			(rs, uniqueKey) -> {
				uniqueKey.setIndexId(rs.getInt(4));
				String valid = rs.getString(5);
				// A null VALID leaves the flag as it was. Only "N" (after trimming, any case)
				// marks it invalid, so " n " is invalid and "Y" or "X" are valid.
				if (valid != null)
					uniqueKey.setValid(!valid.trim().toUpperCase().equals("N"));

				// 设置约束id
				uniqueKey.setUniqueKeyId(rs.getLong(6));
				return true;
			});
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(256);
		sql.append("SELECT T.SCH,T.NAME,D.NAME,A.INDEXID, A.VALID ,A.ID FROM SYSCONS A, SYSOBJECTS D");
		sql.append(",(");
		sql.append(buildTabSql(tables, params, "ID"));
		sql.append(") T");
		// The processor reads INDEXID, VALID and the constraint ID as columns 4, 5 and 6, so the
		// select list order must stay as written.
		sql.append(" WHERE A.TYPE$='U' AND A.ID=D.ID AND D.SUBTYPE$='CONS' AND A.TABLEID=T.ID");
		super.select(processFillSql("dm.fillUniqueKeys", sql.toString(), tables, params),
			params.toArray(), rsp);
	}

	/**
	 * 
	 * 去除唯一索引,加到索引列表
	 */
	@Override
	protected void filterIndicies(Table table, UniqueKey[] uniqueKeys, Index index,
			List<Index> uniqueIndicies, List<Index> nonUniqueIndicies) {
		if (index.isUnique()) {
			boolean found = false;
			if (uniqueKeys != null) {
				long indexId = index.getId();
				for (UniqueKey uk : uniqueKeys) {
					// A unique index that backs a unique key gives its columns to that key and is
					// left out of both lists. Only the first key with that index id is updated.
					// With null uniqueKeys, every unique index is kept.
					if (indexId == uk.getIndexId()) {
						uk.setColumnNames(index.getColumnNames());
						found = true;
						break;
					}
				}
			}
			if (!found)
				uniqueIndicies.add(index);
		} else
			nonUniqueIndicies.add(index);
	}

	/**
	 * 获取check约束信息
	 * 
	 */
	@Override
	public void fillCheckInfo(Session session, Table[] tables) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getCheckResultSetProcessor(session, tables,
			(rs, checkConstraint) -> {
				String valid = rs.getString(5);
				if (valid != null)
					checkConstraint.setValid(!valid.trim().toUpperCase().equals("N"));
				return true;
			}, true);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT T.SCH,T.NAME,C_OBJ.NAME, A.CHECKINFO ,A.VALID FROM SYSCONS A ");
		sql.append(",(");
		sql.append(buildTabSql(tables, params, "ID"));
		// The constraint name comes from SYSOBJECTS rows of subtype CONS joined on the constraint
		// id.
		sql.append(") T,(SELECT ID, NAME FROM SYSOBJECTS " + "WHERE SUBTYPE$ = 'CONS') C_OBJ");
		sql.append(
			" WHERE A.TYPE$='C' AND A.TABLEID=T.ID AND C_OBJ.ID=A.ID ");
		select(processFillSql("dm.fillCheckInfo", sql.toString(), tables, params), params.toArray(),
			rsp);
	}

	/**
	 * 填充对象权限.
	 * 
	 * 
	 */
	@Override
	public void fillObjectPrivileges(Session session, TransformObject[] tos) {
		setConnection(session.getConnection());
		// tos must hold at least one element, and all of them are taken to share the first one's
		// type, which alone decides whether column-level grants are excluded.
		int objType = tos[0].getType(); // 同一类对象, 可统一处理

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT C.NAME,B.NAME,SF_GET_SYS_PRIV(A.PRIVID),D.NAME, A.GRANTABLE FROM SYSGRANTS  A,SYSOBJECTS B ,SYSOBJECTS C ,SYSOBJECTS D");
		sql.append(" WHERE  ");
		sql.append(buildWhereSql("C.NAME", "B.NAME", tos, params));
		sql.append(" AND A.OBJID=B.ID AND D.ID=A.URID AND B.SCHID=C.ID");
		if (objType == 1 || objType == 2)
			sql.append(" AND COLID = -1"); // 只提取表/视图的用户权限(字段授权另进行处理)

		super.select(processFillSql("dm.fillObjectPrivileges", sql.toString(), tos, params),
			params.toArray(), getPrivilegesResultSetProcessor(session, tos, null, false));
	}

	protected ResultSetProcessor<Void> getPrivilegesResultSetProcessor(Session session,
			TransformObject[] tos,
			RsProcessFunction<ResultSet, Privilege, Boolean> rsProcessor, boolean col) {
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Both the lookup map and each row use getKey with the same case rule, so catalog
				// names match model names. Rows that match no requested object are skipped.
				Map<Object, TransformObject> map = toMap(tos,
					t -> getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				Map<String, List<Privilege>> privilegeMap = new HashMap<String, List<Privilege>>();
				Privilege privilege = null;
				while (rs.next()) {
					String schema = rs.getString(1);
					String name = rs.getString(2);
					String key = getKey(schema, name, ignoreCase(session));
					TransformObject to = map.get(key);
					if (to == null)
						continue;

					// The list for a key is created on its first row, so each object's privileges
					// keep row order.
					if (privilegeMap.get(key) == null) {
						privilegeMap.put(key, new ArrayList<Privilege>());
					}

					int objType = to.getType();

					// 对象类型映射为权限对象类型
					int privilegeObjectType = -1;
					// Object types 1 and 2 map to privilege object type 1, 4 maps to 3, and 5 and
					// 6 map to 2. Any other type leaves -1.
					switch (objType) {
					case 1:
					case 2:
						privilegeObjectType = 1;
						break;
					case 4:
						privilegeObjectType = 3;
						break;
					case 5:
					case 6:
						privilegeObjectType = 2;
						break;
					default:
						break;
					}

					privilege = new Privilege();
					privilege.setCatalogName(to.getCatalogName());
					privilege.setSchemaName(to.getSchemaName());
					privilege.setObjName(to.getName());
					privilege.setObjType(privilegeObjectType);

					privilege.setPrivName(rs.getString(3));
					privilege.setUrName(rs.getString(4));
					// Grantable only when the column is exactly "Y"; null or any other value gives
					// false.
					privilege.setGrantable("Y".equals(rs.getString(5)));
					// In column mode every object must be a Table. The column index is the
					// position of the first column whose name equals column 6 exactly
					// (case-sensitive); with no match, no index is set.
					if (col) {
						privilege.setColumnName(rs.getString(6));
						Column[] columns = ((Table) to).getColumns();
						for (int index = 0; index < columns.length; ++index) {
							if (columns[index].getColumnName()
									.equals(privilege.getColumnName())) {
								privilege.setColumnIndex(index);
								break;
							}
						}
					}

					privilegeMap.get(key).add(privilege);
				}

				for (TransformObject to : tos) {
					String key = getKey(to.getSchemaName(), to.getName(), ignoreCase(session));
					List<Privilege> privileges = privilegeMap.get(key);

					// Objects with no matching grant rows keep whatever privileges they already
					// had; they are not reset to an empty array.
					if (privileges == null || privileges.size() == 0)
						continue;
					if (col) {
						((Table) to).setColumnPrivileges(privileges.toArray(new Privilege[0]));
					} else {
						to.setPrivileges(privileges.toArray(new Privilege[0]));
					}
				}

				return null;
			}
		};
		return rsp;
	}

	@Override
	public void fillTVColPrivileges(Session session, Table[] tvs) {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(64);
		sql.append(
			"SELECT T.SCH,T.NAME,SF_GET_SYS_PRIV(A.PRIVID),D.NAME ,A.GRANTABLE,E.NAME");
		sql.append(" FROM SYSGRANTS  A,SYSOBJECTS D, SYSCOLUMNS E");
		sql.append(",(");
		sql.append(buildTabSql(tvs, params, "ID"));
		sql.append(") T");
		sql.append(
			" WHERE A.OBJID=T.ID AND D.ID=A.URID  AND E.COLID=A.COLID AND T.ID=E.ID");

		super.select(processFillSql("dm.fillTvColPrivileges", sql.toString(), tvs, params),
			params.toArray(), getPrivilegesResultSetProcessor(session, tvs, null, true));
	}

	@Override
	public List<Crypto> getCryptos(Session session) {
		// Always empty; no query is run.
		return new ArrayList<Crypto>(0);
	}

	@Override
	public List<Cipher> getCiphers(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Cipher>> rsProcessor = new ResultSetProcessor<List<Cipher>>() {
			@Override
			public List<Cipher> process(ResultSet rs) throws SQLException {
				List<Cipher> cipherList = new ArrayList<Cipher>();
				while (rs.next()) {
					Cipher cipher = new Cipher();
					cipher.setId(rs.getInt(1));
					cipher.setName(rs.getString(2));
					cipher.setType(rs.getInt(3));
					cipherList.add(cipher);
				}
				return cipherList;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DISTINCT CYT_ID, CYT_NAME, CYT_TYPE FROM SYS.V$CIPHERS ");
		// The built-in statement is passed as the fallback for the key "dm.getCiphers".
		return select(sqlProperties.getProperty("dm.getCiphers", sql.toString()),
			rsProcessor);
	}

	@Override
	public List<Cipher> getNoHashCiphers(Session session, int cyrpto_id) {
		// Always empty; no query is run.
		return new ArrayList<Cipher>(0);
	}

	@Override
	public List<Cipher> getHashCiphers(Session session, int cyrpto_id) {
		// Always empty; no query is run.
		return new ArrayList<Cipher>(0);
	}

	/**
	 * 获取指定模式下的同义词
	 * 
	 */
	@Override
	public Synonym[] getSynonyms(Session session, String schemaName,
			List<TransformObjectFilter> filters, Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			@Override
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setCatalogName(null);
					synonym.setSchemaName(schemaName);
					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));
					// Filters run before the type is set and before func. A false result from func
					// ends the scan: the current synonym is dropped and the ones collected so far
					// are returned.
					if (isFiltered(synonym, filters))
						continue;
					// Schema synonyms get type 8, while public ones get 11.
					synonym.setType(8);

					if (func != null && !func.apply(synonym))
						break;
					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME");
		sql.append(" FROM SYSOBJECTS T_FOR_PRIV,SYSOBJECTS SCH ");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(
			" WHERE T_FOR_PRIV.SUBTYPE$='SYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00 AND T_FOR_PRIV.SCHID=SCH.ID  AND SCH.NAME=?");
		// Parameters must follow placeholder order: the schema name binds to SCH.NAME=?, which
		// comes before any parameters that buildNameMatchSql appends.
		params.add(schemaName);
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID"));
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getSynonyms",
			new Object[] { schemaName });

	}

	@Override
	public Synonym[] getPublicSynonyms(Session session, List<TransformObjectFilter> filters,
			Function<Synonym, Boolean> func) {
		setConnection(session.getConnection());
		// 构造结果集处理器
		ResultSetProcessor<Synonym[]> rsp = new ResultSetProcessor<Synonym[]>() {
			public Synonym[] process(ResultSet rs) throws SQLException {
				List<Synonym> synonymList = new ArrayList<>();
				while (rs.next()) {
					Synonym synonym = new Synonym();
					synonym.setCatalogName(null);
					synonym.setSchemaName(null);

					synonym.setId(rs.getString(1));
					synonym.setName(rs.getString(2));

					if (isFiltered(synonym, filters))
						continue;

					// Public synonyms get type 11, while schema synonyms get 8.
					synonym.setType(11);

					if (func != null && !func.apply(synonym))
						break;

					synonymList.add(synonym);
				}
				return synonymList.toArray(new Synonym[synonymList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		// 构造SQL的执行
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID, T_FOR_PRIV.NAME SYN_OBJ_NAME");
		sql.append("  FROM SYSOBJECTS T_FOR_PRIV");
		sql.append(getCheckPrivStrFrom(session, false));
		sql.append(
			" WHERE T_FOR_PRIV.TYPE$='DSYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID", false));
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getPublicSynonyms", null);
	}

	/**
	 * 填充同义词信息
	 */
	@Override
	public void fillSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder(128);
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");
		sql.append("SCH.NAME");
		sql.append(
			",T_FOR_PRIV.NAME,SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 1) AS OBJ_SCH_NAME, SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 2) AS OBJ_TAB_NAME");
		sql.append(", SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 3) AS DB_LINK ");
		sql.append(" FROM  SYSOBJECTS T_FOR_PRIV, SYSOBJECTS SCH");
		sql.append(
			" WHERE T_FOR_PRIV.SUBTYPE$='SYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00  AND T_FOR_PRIV.SCHID=SCH.ID  AND ");
		sql.append(buildWhereSql("SCH.NAME", "T_FOR_PRIV.NAME", synonyms, params));

		super.select(processFillSql("dm.fillSynonymInfo", sql.toString(), synonyms,
			params).toString(), params.toArray(),
			getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
				// Column 5 is the DB_LINK alias from the select list.
				synonym.setDbLink(rs.getString(5));
				return true;
			}, null));
	}

	/**
	 * 填充PUBLIC同义词信息
	 */
	@Override
	public void fillPubSynonymInfo(Session session, Synonym[] synonyms) {
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder(128);
		List<Object> params = new ArrayList<>();
		sql.append("SELECT ");
		// The NULL first column keeps the same column layout as fillSynonymInfo, so the shared
		// processor reads both; public synonyms have no schema name.
		sql.append("NULL,T_FOR_PRIV.NAME,SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 1) AS OBJ_SCH_NAME, SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 2) AS OBJ_TAB_NAME");
		sql.append(", SF_DECODE_SYNONYM_OBJECT_NAME(T_FOR_PRIV.INFO6, 3) AS DB_LINK ");
		sql.append(" FROM  SYSOBJECTS T_FOR_PRIV");
		sql.append(
			" WHERE T_FOR_PRIV.TYPE$='DSYNOM' AND T_FOR_PRIV.INFO1&0X01=0X00  AND ");
		// A null schema column makes the generated condition match on names alone.
		sql.append(buildWhereSql(null, "T_FOR_PRIV.NAME", synonyms, params));

		super.select(processFillSql("dm.fillPublicSynonymInfo", sql.toString(), synonyms,
			params).toString(), params.toArray(),
			getSynonymResultSetProcessor(session, synonyms, (rs, synonym) -> {
				// Column 5 is the DB_LINK alias from the select list.
				synonym.setDbLink(rs.getString(5));
				return true;
			}, null));
	}

	@Override
	public MView[] getMViews(Session session, String schema, List<TransformObjectFilter> filters,
			Function<MView, Boolean> func) {
		setConnection(session.getConnection());
		// 构造结果集处理
		ResultSetProcessor<MView[]> rsp = new ResultSetProcessor<MView[]>() {
			@Override
			public MView[] process(ResultSet rs) throws SQLException {
				List<MView> viewList = new ArrayList<>();
				while (rs.next()) {
					MView view = new MView();
					view.setName(rs.getString(2));
					view.setSchemaName(schema);
					if (isFiltered(view, filters))
						continue;
					// A false result from func stops the scan; the current view is not added.
					if (func != null && !func.apply(view))
						break;
					viewList.add(view);
				}
				return viewList.toArray(new MView[0]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT ");
		sql.append(" VIEW_OBJ.ID, VIEW_OBJ.NAME ");
		sql.append(" FROM ");
		sql.append("(SELECT ID, NAME FROM SYSOBJECTS WHERE TYPE$='SCH'");
		sql.append(" AND NAME=?");
		// The schema binds to the first placeholder, so it has to be added before the name-match
		// parameters appended later.
		params.add(schema);
		sql.append(") SCH_OBJ, ");
		sql.append(
			"(SELECT T_FOR_PRIV.ID, T_FOR_PRIV.NAME, T_FOR_PRIV.INFO1, T_FOR_PRIV.INFO5, T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='VIEW' AND (T_FOR_PRIV.INFO1 & 0X001FFFE0)!=0");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID",
			"T_FOR_PRIV.ID"));
		sql.append(") VIEW_OBJ,");
		// The join keeps only views that have a SYSTEXTS row with SEQNO 1.
		sql.append(" (SELECT ID, TXT FROM SYSTEXTS WHERE SEQNO = 1) VIEW_TXT ");
		sql.append("WHERE SCH_OBJ.ID=VIEW_OBJ.SCHID AND VIEW_OBJ.ID=VIEW_TXT.ID");
		sql.append(buildNameMatchSql(filters, "VIEW_OBJ.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getMViews",
			new Object[] { schema });
	}
}
