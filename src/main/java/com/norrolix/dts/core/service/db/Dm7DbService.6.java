package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.ByteUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Comment;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.dts.core.service.TransformServiceException;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.tool.Globals;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public class Dm7DbService extends BaseDbService {
	public String getViewDefinition(Session session, Table view) throws DataAccessException {
		setConnection(session.getConnection());

		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				// If the view has no text row, this returns an empty string rather than null.
				if (rs.next()) {
					return Dm7DbService.this.getString(session, rs, 1);
				}
				return "";
			}
		};

		String viewSQL = "";
		viewSQL = "SELECT TXT FROM SYSTEXTS A WHERE A.SEQNO=0 AND A.ID=(SELECT ID FROM SYSOBJECTS WHERE SUBTYPE$='VIEW' "
				+ "AND SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) AND NAME=?)";
		// An override in dm.getViewDefinition must take the schema name first and the view name
		// second.
		return super.select(sqlProperties.getProperty("dm.getViewDefinition", viewSQL),
				new Object[] { view.getSchemaName(), view.getName() }, rsp);
	}

	@Override
	public void fillViewDefinition(Session session, Table[] views, boolean containSub) throws DataAccessException {
		setConnection(session.getConnection());
		List<Object> params = new ArrayList<>();
		StringBuffer viewSQL = new StringBuffer();
		viewSQL.append("SELECT B.SCH,B.NAME,A.TXT FROM SYSTEXTS A,(");
		viewSQL.append(buildObjSql(views, params, "VIEW", "ID"));
		viewSQL.append(") B");
		// Only the text segment with SEQNO=0 is read.
		viewSQL.append(" WHERE A.ID=B.ID AND A.SEQNO=0");
		super.select(processFillSql("dm.fillViewDefinition", viewSQL.toString(), views, params), params,
				getDefineResultSetProcessor(session, views));

		// Comments are filled and merged into the definition only when containSub is set.
		if (!containSub) {
			return;
		}

		this.fillTableComments(session, views);
		for (Table table : views) {
			Comment[] comments = table.getComments();
			// Views with no comments are left as they are.
			if (comments != null && comments.length != 0) {
				this.joinCommentDefinition(session, table, comments);
			}
		}
	}

	private String getCheckPrivStrFrom(Session session) {
		return this.getCheckPrivStrFrom(session, true);
	}

	private String getCheckPrivStrFrom(Session session, boolean validSch) {
		// The extra SYSOBJECTS joins are added only when privilege checking is on, the session is
		// not SVI and validSch is true. getCheckPrivStrWhere must be called with the same
		// validSch, because only its validSch branch refers to these aliases.
		return Globals.OPT_CHECK && validSch ? (!((DTSSession) session).isSvi()
				? ", SYSOBJECTS SCH_OBJ_INNER, SYSOBJECTS USER_OBJ_INNER" : "")
				: "";
	}

	private String getCheckPrivStrWhere(Session session, String schId, String tabId, String objId) {
		return this.getCheckPrivStrWhere(session, schId, tabId, objId, true);
	}

	private String getCheckPrivStrWhere(Session session, String schId, String tabId, String objId, boolean validSch) {
		// This returns a single space rather than nothing, so the appended text still separates
		// the clauses around it.
		if (!Globals.OPT_CHECK || ((DTSSession) session).isSvi()) {
			return " ";
		}

		String checkStr = "";
		if (validSch) {
			// schId, tabId and objId are spliced in as SQL expressions, not bound as parameters,
			// so callers pass column references such as T_FOR_PRIV.ID.
			checkStr = new StringBuilder().append(" AND USER_OBJ_INNER.SUBTYPE$ = 'USER' AND SCH_OBJ_INNER.ID = ")
					.append(schId).append(" AND ").append("SCH_OBJ_INNER")
					.append(".PID = USER_OBJ_INNER.ID").append(" AND SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ")
					.append(tabId).append(", USER_OBJ_INNER.ID, USER_OBJ_INNER.INFO1, ").append(objId).append(") = 1 ")
					.toString();
		} else {
			checkStr = new StringBuilder().append(" AND SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), ").append(tabId)
					.append(", -1, -1, ").append(objId).append(") = 1 ").toString();
		}
		return checkStr;
	}

	@Override
	public Sequence[] getSequences(Session session, final String schemaName, final List<TransformObjectFilter> filters,
			final Function<Sequence, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Sequence>> rsp = new ResultSetProcessor<List<Sequence>>() {
			@Override
			public List<Sequence> process(ResultSet rs) throws SQLException {
				List<Sequence> sequenceList = new ArrayList<>();
				while (rs.next()) {
					Sequence sequence = new Sequence();
					sequence.setSchemaName(schemaName);
					sequence.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(sequence, filters)) {
						continue;
					}

					// When func returns false the scan stops, and the rejected sequence is not
					// added. Filtered rows are skipped before func sees them, so they never stop
					// the scan.
					if (func != null ? !func.apply(sequence) : false) {
						break;
					}
					sequenceList.add(sequence);
				}
				return sequenceList;
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT A.NAME");
		sql.append(" FROM (");
		sql.append(
				"SELECT T_FOR_PRIV.NAME,T_FOR_PRIV.INFO3,T_FOR_PRIV.INFO4,T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV ")
				.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='SEQ' ");
		sql.append(" AND (T_FOR_PRIV.INFO2=0 OR T_FOR_PRIV.INFO2 IS NULL) ");
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")");
		// The schema placeholder comes after any placeholders from the name filter, so schemaName
		// must be added to params after buildNameMatchSql.
		sql.append(" A, (SELECT ID,NAME FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?) B WHERE   A.SCHID=B.ID ");
		params.add(schemaName);

		List<Sequence> sequenceList = super.select(sql.toString(), params, rsp, "dm.getSequences",
				new Object[] { schemaName });
		return sequenceList.toArray(new Sequence[sequenceList.size()]);
	}

	@Override
	public void fillSequenceInfo(Session session, Sequence[] sequences, List<Set<DbFillStrategy>> strategies) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getSequenceResultSetProcessor(session, sequences, (rs, sequence) -> {
			int info = rs.getInt(7);
			// INFO1 packs the sequence flags: bit 0 is cycle, bit 8 is order, bit 16 is cache. For
			// example, 0x101 sets cycle and order, and leaves cache false.
			sequence.setCycle((info & 0x01) == 0x01);
			sequence.setOrder((info & 0x100) == 0x100);
			sequence.setCache((info & 0x10000) == 0x10000);
			sequence.setCacheExp(rs.getString(8));
			sequence.setLastNumber(rs.getString(9));
			return true;
		}, strategies);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(buildObjSql(sequences, params, "SEQ", "INFO3", "INFO4",
				"SF_SEQUENCE_GET_MAX(SCH.NAME, T.NAME)", "SF_SEQUENCE_GET_MIN(SCH.NAME, T.NAME)", "INFO1",
				"SF_SEQUENCE_GET_CACHE_NUM(SCH.NAME, T.NAME),SF_SEQUENCE_GET_LAST_NUM(SCH.NAME,T.NAME)"));
		try {
			super.select(processFillSql("dm.fillSequences", sql.toString(), sequences, params),
					params.toArray(), rsp);
		} catch (TransformServiceException e) {
			// 若配置了 dm.fillSequences 则抛出异常，否则改用不取最后值的兼容查询
			if (StringUtil.isNotEmpty(sqlProperties.getProperty("dm.fillSequences"))) {
				throw e;
			}
			StringBuilder sql1 = new StringBuilder(128);
			sql1.append(buildObjSql(sequences, params, "SEQ"
					, "INFO3", "INFO4",
					"SF_SEQUENCE_GET_MAX(SCH.NAME, T.NAME)",
					"SF_SEQUENCE_GET_MIN(SCH.NAME, T.NAME)",
					"INFO1",
					//cache_num, last_num
					"SF_SEQUENCE_GET_CACHE_NUM(SCH.NAME, T.NAME),-1"));
			// In this fallback the last number column is the literal -1, so setLastNumber receives
			// "-1".
			super.select(processFillSql("dm.fillSequences", sql1.toString(),
					sequences, params), params.toArray(), rsp);

		}

		// Privileges are filled only for sequences whose strategy asks for FILL_PRIVILEGES.
		Sequence[] commentSequences = this.<Sequence>getNeedFillObjects(sequences, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if (commentSequences.length > 0) {
			this.fillObjectPrivileges(session, commentSequences);
		}
	}

	@Override
	protected String getCurrentSequenceValue(Session session, Sequence sequence, ResultSet rs) throws SQLException {
		// Oracle-compatible sequences skip SF_SEQ_CURRVAL and read CURRVAL directly. Any failure
		// of SF_SEQ_CURRVAL also falls back to CURRVAL.
		if (sequence.isCompatibleOracle()) {
			return getCurrentSequenceValue2(session, sequence, rs);
		}
		setConnection(session.getConnection());
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SF_SEQ_CURRVAL(?,?)");
		SQLTable result = null;
		try {
			result = super.select(
					sqlProperties.getProperty("dm.getCurrentSequenceValue", sql.toString()),
					new Object[] { sequence.getSchemaName(), sequence.getName() });
		} catch (Exception e) {
			return getCurrentSequenceValue2(session, sequence, rs);
		}
		// This reads the first cell of the first row, so the query must return at least one row.
		return result.getRow(0).getValue(0).toString();
	}

	protected String getCurrentSequenceValue2(Session session, Sequence sequence, ResultSet rs)
			throws SQLException {
		setConnection(session.getConnection());
		Dialect dialect = ((DTSSession) session).getDialect();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ")
				.append(dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
		sql.append(".CURRVAL");
		SQLTable result = null;
		try {
			result = super.select(
					sqlProperties.getProperty("dm.getCurrentSequenceValue2", sql.toString()));
		} catch (DataAccessException dae) {
			SQLException sqle = (SQLException) dae.getCause();
			//使用currval函数只有-7147的情况才重新使用nextval函数
			if (sqle.getErrorCode() != -7147) {
				throw dae;
			} else {
				// NEXTVAL advances the sequence, so this value uses up one number in the source
				// database.
				sql = new StringBuilder();
				sql.append("SELECT ").append(
						dialect.getFullObjectName(null, sequence.getSchemaName(), sequence.getName()));
				sql.append(".NEXTVAL ");
				result = super.select(
						sqlProperties.getProperty("dm.getNextSequenceValue", sql.toString()));
			}
		}
		return result.getRow(0).getValue(0).toString();
	}

	@Override
	public Procedure[] getPFs(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<Procedure, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<Procedure[]> rsp = new ResultSetProcessor<Procedure[]>() {
			@Override
			public Procedure[] process(ResultSet rs) throws SQLException {
				List<Procedure> procedureList = new ArrayList<>();
				while (rs.next()) {
					Procedure procedure = new Procedure();
					procedure.setSchemaName(schema);
					procedure.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(procedure, filters)) {
						continue;
					}
					int info1 = rs.getInt(2);
					// Bit 0 of INFO1 chooses the type: clear gives 6 and set gives 5.
					procedure.setType((info1 & 0x01) == 0x00 ? 6 : 5);
					if (func != null ? !func.apply(procedure) : false) {
						break;
					}
					procedureList.add(procedure);
				}
				return procedureList.toArray(new Procedure[procedureList.size()]);
			}
		};

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.NAME, A.INFO1");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(
				"SELECT T_FOR_PRIV.NAME,T_FOR_PRIV.INFO1 ,T_FOR_PRIV.ID,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV")
				.append(getCheckPrivStrFrom(session));
		// Objects with bit 2 of INFO1 set, i.e. (INFO1/4)&1 = 1, are left out. doFillPfInfo
		// applies the same condition.
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='PROC' AND (T_FOR_PRIV.INFO1/4)&0x01=0 ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")A, SYSOBJECTS B");
		sql.append(" WHERE A.SCHID=B.ID AND B.TYPE$='SCH' AND B.NAME=?");
		// Here the schema placeholder comes before the name-match SQL, so schema must be added to
		// params before buildNameMatchSql fills in its values.
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "A.NAME", true, params));

		return super.select(sql.toString(), params, rsp, "dm.getPfs", new Object[] { schema });
	}

	@Override
	public void fillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies) {
		this.doFillPfInfo(session, procedures, strategies, false);
	}

	private void doFillPfInfo(Session session, Procedure[] procedures, List<Set<DbFillStrategy>> strategies,
			boolean onlyDef) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = getPfResultSetProcessor(session, procedures,
				(rs, procedure) -> {
					// 过程/函数/包对象信息
					int info1 = rs.getInt(4);
					procedure.setType((info1 & 0x01) == 0x00 ? 6 : 5);

					// Bit 1 of INFO1 marks encryption. For example, INFO1 = 0x02 gives an
					// encrypted object of type 6.
					boolean encrypted = (info1 >> 1 & 0x01) != 0;
					procedure.setEncrypt(encrypted);
					// The object ID is kept so that parameter rows from SYSCOLUMNS can be matched
					// back to this procedure.
					procedure.setTmpObjId(rs.getLong(5));

					int info2 = rs.getInt(6);
					procedure.setExternal(info1 << 1 == 0 && ((info1 & 0x80) == 0x01
							|| info2 == Integer.valueOf('C') || info2 == Integer.valueOf('J')));
					if (!procedure.isExternal()) {
						return true;
					}

					if ((info1 & 0x80) == 0x01) {
						procedure.setExternalType(3);
					} else if (info2 == Integer.valueOf('C')) {
						procedure.setExternalType(4);
					} else if (info2 == Integer.valueOf('J')) {
						procedure.setExternalType(2);
					}

					byte[] info6 = rs.getBytes(7);
					byte[] info8 = rs.getBytes(8);
					int charset = rs.getInt(9);
					try {
						if (info6 != null) {
							String location = ByteUtil.getString(info6, 0, info6.length,
									Globals.CHARSET_NAME_ARR_JAVA[charset]);
							procedure.setLocation(location);
						} else {
							procedure.setLocation("");
						}

						if (info8 != null) {
							String funName = ByteUtil.getString(info8, 0, info8.length,
									Globals.CHARSET_NAME_ARR_JAVA[charset]);
							procedure.setFunName(funName);
						} else {
							procedure.setFunName("");
						}
					} catch (Exception e) {
						log.error("Cast external function reference dir and reference function name error!");
					}
					return true;
				}, null);

		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.SCH,A.NAME, C.TXT");
		sql.append(", A.INFO1,A.ID,A.INFO2, A.INFO6, A.INFO8,SF_GET_UNICODE_FLAG()");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(buildObjSql(procedures, params, "PROC", "INFO1", "ID", "INFO2", "INFO6",
				"INFO8")).append(" AND (T.INFO1/4)&0x01=0 ");
		sql.append(") A");
		sql.append(", SYSTEXTS C");
		sql.append(" WHERE ");
		sql.append(" C.ID=A.ID");

		super.select(processFillSql("dm.fillPfInfo", sql.toString(), procedures, params),
				params.toArray(), rsp);
		// When onlyDef is true, only the definition and object info are filled. Parameters and
		// privileges are skipped.
		if (onlyDef) {
			return;
		}

		ResultSetProcessor<Parameter[]> rsProcessor = new ResultSetProcessor<Parameter[]>() {
			@Override
			public Parameter[] process(ResultSet rs) throws SQLException {
				// Rows are grouped by object ID. Because the query orders by COLID, each list
				// keeps the parameter order.
				Map<Long, List<Parameter>> parameterMap = new HashMap<>();
				while (rs.next()) {
					long id = rs.getLong(1);
					List<Parameter> parameterList = parameterMap.get(id);
					if (parameterList == null) {
						parameterList = new ArrayList<>();
						parameterMap.put(id, parameterList);
					}

					Parameter parameter = new Parameter();
					parameter.setParaName(rs.getString(2));
					int type = rs.getInt(3);
					// The raw parameter kind maps as 0→1, 1→2, 2→3, and any other value maps to 4.
					if (type == 0) {
						parameter.setParaType(1);
					} else {
						if (type == 1) {
							parameter.setParaType(2);
						} else {
							if (type == 2) {
								parameter.setParaType(3);
							} else {
								parameter.setParaType(4);
							}
						}
					}
					parameter.setDataType(rs.getString(4));
					parameter.setPrecision(rs.getInt(5));
					parameter.setScale(rs.getInt(6));
					parameter.setDefaultValue(Dm7DbService.this.getString(session, rs, 7));
					parameterList.add(parameter);
				}

				for (Procedure p : procedures) {
					List<Parameter> parameterList = parameterMap.get(p.getTmpObjId());
					// A procedure with no parameter rows keeps whatever params it already had.
					if (parameterList == null || parameterList.size() == 0) {
						continue;
					}
					p.setParams(parameterList.toArray(new Parameter[0]));
				}
				return null;
			}
		};
		// params now holds one tmpObjId per procedure, so its size matches the procedures.length
		// passed to doBuildInSql.
		params = Arrays.stream(procedures).map(TransformObject::getTmpObjId).collect(Collectors.toList());
		StringBuffer sql1 = new StringBuffer();
		sql1.append(
				"SELECT ID, NAME,INFO1 AS TYPE,TYPE$,LENGTH$,SCALE,DEFVAL,COLID FROM SYSCOLUMNS WHERE ID IN ");
		sql1.append(doBuildInSql(procedures.length));
		sql1.append(" ORDER BY COLID");
		super.select(sql1.toString(), params, rsProcessor);
		Procedure[] privilegeProcedures = this.getNeedFillObjects(procedures, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_PRIVILEGES });
		if (privilegeProcedures.length > 0) {
			this.fillObjectPrivileges(session, privilegeProcedures);
		}
	}

	@Override
	public DMPackage[] getPackages(Session session, final String schema, final List<TransformObjectFilter> filters,
			final Function<DMPackage, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<DMPackage[]> rsp = new ResultSetProcessor<DMPackage[]>() {

			@Override
			public DMPackage[] process(ResultSet rs) throws SQLException {
				List<DMPackage> packageList = new ArrayList<>();
				while (rs.next()) {
					DMPackage dmPackage = new DMPackage();
					dmPackage.setSchemaName(schema);
					dmPackage.setName(rs.getString(1));
					if (Dm7DbService.this.isFiltered(dmPackage, filters)) {
						continue;
					}
					if (func != null ? !func.apply(dmPackage) : false) {
						break;
					}
					packageList.add(dmPackage);
				}
				return packageList.toArray(new DMPackage[packageList.size()]);
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT A.NAME ");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(
				"SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME,T_FOR_PRIV.INFO1,T_FOR_PRIV.SCHID FROM SYSOBJECTS T_FOR_PRIV")
				.append(getCheckPrivStrFrom(session));
		// No name-match SQL is added here, so filters apply only in the row processor, after every
		// package in the schema is fetched.
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='PKG'");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(")A,SYSOBJECTS B WHERE A.SCHID=B.ID AND B.NAME=? AND B.TYPE$='SCH'");
		// An override in dm.getPackages receives only the schema name as a parameter.
		final DMPackage[] dmPackages = super.select(sqlProperties.getProperty("dm.getPackages", sql.toString()),
				new Object[] { schema }, rsp);
		return dmPackages;
	}

}
