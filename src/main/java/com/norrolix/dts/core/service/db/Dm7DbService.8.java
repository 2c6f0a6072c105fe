package com.norrolix.dts.core.service.db;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.service.BaseDbService;
import com.norrolix.manager.model.Timer;

import dm.Parser;
import dm.npar.npar_create_view_stmt_t;
import dm.npar.npar_root_t;
import dm.npar.npar_stmt_t;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class Dm7DbService extends BaseDbService {

	private void doFillMViewInfo(Session session, MView view, ResultSet rs, int index) throws SQLException {
		// Column 3 is INFO1 from the select in fillMViewInfo; columns 1 and 2 are schema and name.
		int info1 = rs.getInt(index++);
		if ((info1 & 0x20) == 0) { // info1 & 0x00000020 = 0
			view.setRefreshDemand(true); // 手动刷新
		} else {
			view.setRefreshCommit(true); // 提交刷新
		}
		if ((info1 & 0x40) == 0) { // info1 & 0x00000040 = 0
			view.setQueryOpt(2); // 禁止查询重写
		} else {
			view.setQueryOpt(1); // 允许查询重写
		}
		// Bits 7-8 of INFO1 choose the refresh mode: 0, 128, 256 and 384 are the only values this
		// mask yields.
		switch (info1 & 0x180) {
			case 0:
				view.setRefreshOpt(2); // 手动刷新
				break;
			case 128:
				view.setRefreshOpt(1); // 自动刷新
				view.setRefreshFast(true); // 快速刷新,增量刷新
				break;
			case 256:
				view.setRefreshOpt(1); // 自动刷新
				view.setRefreshComplete(true); // 完全刷新
				break;
			case 384:
				view.setRefreshOpt(1); // 自动刷新
				view.setRefreshForce(true); // 强制刷新
				break;
		}
		if ((info1 & 0x400) == 0) { // info1 & 0x00000400 = 0
			view.setRefreshWithPrimarykey(true);
		} else {
			view.setRefreshWithRowid(true);
		}
		String def = getString(session,rs, index++);
		// Start and next expressions exist only for automatic refresh; a definition that fails to
		// parse leaves them unset and filling goes on.
		if (view.getRefreshOpt() == 1) { // 自动刷新才去获取刷新的DDL
			try {
				npar_root_t root = new Parser(def).parse();
				npar_create_view_stmt_t create_view_stmt = ((npar_stmt_t) root.single).info.create_view_stmt;
				String[] startAndNext = create_view_stmt.getStartAndNext();
				if (startAndNext != null) {
					view.setSexp(startAndNext[0]);
					view.setCanSexp(StringUtil.isNotEmpty(startAndNext[0]));
					view.setNexp(startAndNext[1]);
					view.setCanNexp(StringUtil.isNotEmpty(startAndNext[1]));
				}
			} catch (Exception e) {
			}
		}
		view.setSubquery(SQLUtil.getObjectBody(def, false)); // 子查询
	}

	@Override
	public void fillMViewInfo(Session session, MView[] mviews, List<Set<DbFillStrategy>> strategies) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getMViewResultSetProcessor(session, mviews, (rs, mview) -> {
			doFillMViewInfo(session, mview, rs, 3);
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT VIEW_OBJ.SCH,VIEW_OBJ.NAME");
		sql.append(" ,VIEW_OBJ.INFO1,VIEWDEF(VIEW_OBJ.SCH, VIEW_OBJ.NAME) DEFINATION ");
		sql.append(" FROM ");
		sql.append("(");
		sql.append(buildObjSql(mviews, params, "VIEW", "INFO1"));
		// Only objects with at least one bit of 0x001FFFE0 set in INFO1 are returned.
		sql.append("  AND " + "(T.INFO1 & 0X001FFFE0)!=0");
		sql.append(") VIEW_OBJ");
		super.select(processFillSql("dm.fillMViewInfo", sql.toString(), mviews, params), params.toArray(), rsp);

		// 填充物化视图上的注释
		MView[] commentMViews = getNeedFillObjects(mviews, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_COMMENT });
		if (commentMViews.length > 0) {
			fillMViewComment(session, commentMViews);
		}
		// 填充物化视图上的索引
		MView[] indexMViews = getNeedFillObjects(mviews, strategies,
				new DbFillStrategy[] { DbFillStrategy.FILL_INDEX });
		if (indexMViews.length > 0) {
			fillMViewIndices(session, indexMViews);
		}
	}

	public void fillMViewIndices(Session session, MView[] indexMViews) {
		this.setConnection(session.getConnection());
		// Indexes live on the companion table "MTAB$_" plus the view name in the same schema, so
		// the map key uses that name to match the tables filled below.
		Map<Object, MView> viewMap = toMap(indexMViews, mv -> getKey(mv.getSchemaName(),
				new StringBuilder("MTAB$_").append(mv.getName()).toString(), this.ignoreCase(session)));

		List<Table> tables = new ArrayList<>();
		for (MView mView : indexMViews) {
			Table table = new Table();
			table.setSchemaName(mView.getSchemaName());
			table.setName(new StringBuilder("MTAB$_").append(mView.getName()).toString());
			tables.add(table);
		}
		// fillIndices fills the Table objects in place; the loop below copies their index lists
		// back to the views.
		fillIndices(session, tables.toArray(new Table[0]));
		for (Table table : tables) {
			String key = getKey(table.getSchemaName(), table.getName(), this.ignoreCase(session));
			MView mView = viewMap.get(key);
			if (mView == null) {
				continue;
			}
			mView.setUniqueIndicies(table.getUniqueIndicies());
			mView.setNouniqueIndicies(table.getNonUniqueIndicies());
		}
	}

	public void fillMViewComment(Session session, MView[] mviews) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Keys follow the session's case rule so rows match views regardless of name case
				// when it ignores case.
				Map<Object, MView> map = toMap(mviews, t -> Dm7DbService.this.getKey(t.getSchemaName(), t.getName(), ignoreCase(session)));
				while (rs.next()) {
					String sch = rs.getString(1);
					String tab = rs.getString(2);
					String key = getKey(sch, tab, ignoreCase(session));
					MView view = map.get(key);
					if (view == null) {
						continue;
					}
					view.setComment(getString(session,rs, 3));
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCHNAME,TVNAME, COMMENT$ FROM SYSTABLECOMMENTS WHERE TABLE_TYPE='VIEW' AND ");
		sql.append(buildWhereSql("SCHNAME", "TVNAME", mviews, params));
		super.select(processFillSql("dm.fillMViewComment", sql.toString(), mviews, params), params.toArray(), rsp);
	}

	@Override
	public Trigger[] getTriggers(Session session, final String schema, List<TransformObjectFilter> filters, Function<Trigger, Boolean> func) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Trigger[]> rsp = new ResultSetProcessor<Trigger[]>() {
			@Override
			public Trigger[] process(ResultSet rs) throws SQLException {
				List<Trigger> triggerList = new ArrayList<Trigger>();
				while (rs.next()) {
					Trigger trigger = new Trigger();
					trigger.setSchemaName(schema);
					trigger.setName(rs.getString(1));
					// Filtered triggers are skipped before the callback is asked.
					if (isFiltered(trigger, filters)) {
						continue;
					}
					if (func != null) {
						// A false from the callback stops the scan; that trigger and all later
						// rows are dropped.
						if (!func.apply(trigger)) {
							break;
						} else {
							triggerList.add(trigger);
						}
					} else {
						triggerList.add(trigger);
					}
				}
				return triggerList.toArray(new Trigger[triggerList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append(" SELECT T_FOR_PRIV.NAME FROM SYSOBJECTS T_FOR_PRIV");
		String checkPrivStrFrom = getCheckPrivStrFrom(session);
		sql.append(checkPrivStrFrom);
		// The WHERE clause below always refers to SCH_OBJ_INNER, so the alias is joined here when
		// the privilege fragment adds no FROM text.
		if (StringUtil.isEmpty(checkPrivStrFrom)) {
			sql.append(",SYSOBJECTS AS SCH_OBJ_INNER");
		}
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$ ='TRIG' ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(" AND SCH_OBJ_INNER.TYPE$='SCH' AND SCH_OBJ_INNER.NAME=?");
		params.add(schema);
		// Triggers with bit 0x20 of INFO1 set are left out, the same condition fillTriggerInfo
		// uses, so both lists agree.
		sql.append(" AND  T_FOR_PRIV.INFO1 & 0x00000020 = 0 ");
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		return super.select(sql.toString(), params, rsp, "dm.getTriggers", new Object[] { schema });
	}

	private void doFillTriggerInfo(Session session, Trigger trigger, ResultSet rs, int index) throws SQLException {
		// Columns are read strictly in the order of the select list in fillTriggerInfo, starting
		// after schema and name; adding or moving a column there shifts every read here.
		long info1 = rs.getLong(index++);
		trigger.setEncrypt(((info1 >> 4) & 1) != 0);
		long info3 = rs.getLong(index++);
		// Bits 2-3 of INFO1: 0 gives 'B', 1 gives 'A', any other value leaves the type unset.
		long eType = (info1 >> 2) & 3;
		if (eType == 0) {
			trigger.setEType('B');
		} else if (eType == 1) {
			trigger.setEType('A');
		}
		// Enabled only when bits 12-15 of INFO1 are all zero.
		trigger.setEnabled(((info1 >> 12) & 0xF) == 0);
		trigger.setTableOwner(rs.getString(index++));
		String tableName = rs.getString(index++);
		String text = rs.getString(index++);
		trigger.setWhenCase(SQLUtil.getTriggerCondition(text));
		// The encrypt flag, taken from bit 4 before this call, controls how the body is extracted.
		trigger.setTriggerBody(SQLUtil.getObjectBody(text, !trigger.isEncrypt()));
		byte[] info6 = rs.getBytes(index++);
		trigger.setForIns("Y".equalsIgnoreCase(rs.getString(index++)));
		trigger.setForDel("Y".equalsIgnoreCase(rs.getString(index++)));
		trigger.setForUpd("Y".equalsIgnoreCase(rs.getString(index++)));
		boolean hasColumns = "C".equalsIgnoreCase(rs.getString(index++));
		int pid = rs.getInt(index++);
		if (hasColumns && (trigger.getTriggerType() == 3
				|| trigger.getTriggerType() == 4)) {
			// The column count sits in bits 32-39 of INFO3, so info3 = 0x00000002_00000000 gives 2
			// columns; info6 must then hold at least 2 * columnCount bytes.
			long columnCount = (0x000000FF_00000000L & info3) >> 32;
			if (columnCount > 0) { // 列级触发器: info6 中按两个字节存放列号
				int columnId;
				int[] columnIndicies = new int[(int) columnCount];
				String[] columnNames = new String[(int) columnCount];
				SQLTable sqlTable = null;
				try {
					sqlTable = this.select("SELECT COLID,NAME FROM SYSCOLUMNS WHERE ID=?", new Object[] { pid });
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				for (int i = 0; i < columnCount; i++) {
					// Each column id is two little-endian bytes; bytes 0x05, 0x01 give 0x0105 =
					// 261.
					columnId = (info6[i * 2] & 0xFF) | ((info6[i * 2 + 1] & 0xFF) << 8);
					columnIndicies[i] = columnId;
					if (sqlTable != null) {
						if (sqlTable.getRowCount() > 0) {
							for (int col = 0; col < sqlTable.getRowCount(); col++) {
								// Names are matched by COLID; a column with no match, or a failed
								// lookup, leaves its name null while its index is still kept.
								if (Integer.parseInt(sqlTable.getRow(col).getValue(0).toString()) == columnId) {
									columnNames[i] = sqlTable.getRow(col).getValue(1).toString();
								}
							}
						}
					}
				}
				trigger.setColumnIndicies(columnIndicies);
				trigger.setColumnNames(columnNames);
			}
		}
		trigger.setUType(hasColumns ? 'C' : 'T');
		String rsType = rs.getString(index++);
		if ("R".equals(rsType)) {
			trigger.setRsType('R');
		} else {
			trigger.setRsType('S');
		}
		trigger.setAliasOld(StringUtil.trimToEmpty(rs.getString(index++)));
		trigger.setAliasNew(StringUtil.trimToEmpty(rs.getString(index++)));
		String type = rs.getString(index++);
		// Letters other than D, S, T and V leave the trigger type unset; only T and V carry a
		// table name.
		switch (type.charAt(0)) {
			case 'D':
				trigger.setTriggerType(1);
				break;
			case 'S':
				trigger.setTriggerType(2);
				break;
			case 'T':
				trigger.setTriggerType(3);
				trigger.setTableName(tableName);
				break;
			case 'V':
				trigger.setTriggerType(4);
				trigger.setTableName(tableName);
				break;
		}
		trigger.setTriggerEvent(rs.getString(index++));
		// Short event names are expanded to the full DDL form, trailing space included.
		if (StringUtil.equalsIgnoreCase(trigger.getTriggerEvent(), "backup")) {
			trigger.setTriggerEvent("BACKUP DATABASE ");
		}
		if (StringUtil.equalsIgnoreCase(trigger.getTriggerEvent(), "restore")) {
			trigger.setTriggerEvent("RESTORE DATABASE ");
		}
		if (trigger.getTriggerEvent() != null && trigger.getTriggerEvent().toUpperCase().contains("TIMER")) {
			Timer timer = new Timer();
			int offset = 0;
			long sched = (info1 >> 8) & 0xF;
			timer.setType((int) sched);
			// Frequency fields come from INFO3: interval from bits 32-39, sub interval from bits
			// 40-47, minute interval from bits 48 up.
			byte freq_interval = (byte) (int) (info3 >> 32);
			byte freq_sub_interval = (byte) (int) (info3 >> 40);
			int freq_minute_interval = (int) (info3 >> 48);
			timer.setFreqenceInterval(freq_interval);
			timer.setFreqenceSubInterval(freq_sub_interval);
			timer.setFreqenceMinuteInterval(freq_minute_interval);

			// 解析timer buf中的日期
			boolean no_end_date_flag = info6[0] == 0;
			offset += 1;
			byte data[] = new byte[12];
			System.arraycopy(info6, offset, data, 0, 3);
			byte[] dt = Trigger.dm_date_decode(data);
			// Year is low byte plus high byte; dt[0]=0x34, dt[1]=0x12 gives 0x1234 = 4660.
			short year = (short) ((dt[0] & 0xFF) + ((dt[1] << 8) & 0xFF00));
			int month = dt[2];
			int day = dt[3];
			String datetime = year + "-" + month + "-" + day;
			offset += 3;
			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			int hour = dt[4];
			int minute = dt[5];
			int second = dt[6];
			datetime += " " + hour + ":" + minute + ":" + second;
			offset += 5;
			timer.setDuringStartDate(datetime);
			if (!no_end_date_flag) {
				System.arraycopy(info6, offset, data, 0, 3);
				dt = Trigger.dm_date_decode(data);
				year = (short) ((dt[0] & 0xFF) + ((dt[1] << 8) & 0xFF00));
				month = dt[2];
				day = dt[3];
				datetime = year + "-" + month + "-" + day;
				offset += 3;
				System.arraycopy(info6, offset, data, 0, 5);
				dt = Trigger.dm_time_decode(data);
				hour = dt[4];
				minute = dt[5];
				second = dt[6];
				datetime += " " + hour + ":" + minute + ":" + second;
				offset += 5;
				timer.setDuringEndDate(datetime);
			} else {
				offset += 8;
				timer.setDuringEndDate("");
			}

			// 解析timer buf中的时间
			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			hour = dt[4];
			minute = dt[5];
			second = dt[6];
			datetime = hour + ":" + minute + ":" + second;
			offset += 5;
			timer.setStartTime(datetime);

			System.arraycopy(info6, offset, data, 0, 5);
			dt = Trigger.dm_time_decode(data);
			hour = dt[4];
			minute = dt[5];
			second = dt[6];
			datetime = hour + ":" + minute + ":" + second;
			timer.setEndTime(datetime);
			trigger.setTimer(Trigger.buildTimerRate(timer));
		}
	}

	@Override
	public void fillTriggerInfo(Session session, Trigger[] triggers) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = this.getTriggerResultSetProcessor(session, triggers, (rs, trigger) -> {
			doFillTriggerInfo(session, trigger, rs, 3);
			return true;
		});
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT TRIG_OBJ.SCH_NAME,TRIG_OBJ.NAME,TRIG_OBJ.INFO1 ,TRIG_OBJ.INFO3 ");
		sql.append(",TRIG_OBJ.SCH_NAME SCH_OBJ_NAME");
		sql.append(",OBJ_SCH_OBJ.NAME OBJ_SCH_OBJ_NAME,TRI_TXT.TXT,TRIG_OBJ.INFO6");
		sql.append(",TRIG_GET_IS_INSERT_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_GET_IS_DELETE_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(" ,TRIG_GET_IS_UPDATE_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_GET_TAB_OR_COL_LEVEL_FROM_INFO3(TRIG_OBJ.INFO3)");
		sql.append(",TRIG_OBJ.PID");
		sql.append(",TRIG_GET_ROW_OR_STMT_FROM_INFO1(TRIG_OBJ.INFO1)");
		sql.append(",TRIG_GET_OLD_ROW_NAME(TRIG_OBJ.ID)");
		sql.append(" ,TRIG_GET_NEW_ROW_NAME(TRIG_OBJ.ID)");
		sql.append(
				", CASE WHEN (( TRIG_OBJ.INFO1 & 0X02) <> 0) THEN (" + " CASE WHEN ( OBJ_SCH_OBJ.SUBTYPE$ = 'VIEW') THEN "
						+ "'V' ELSE 'T' END)" + " ELSE (CASE WHEN (( TRIG_OBJ.INFO1 / 64) & 0X03) = 0X01 THEN 'D' "
						+ "ELSE 'S' END)" + " END BASE_OBJECT_TYPE ");
		sql.append(",SF_GET_TRI_EVENT_FROM_INFO3(TRIG_OBJ.INFO3, TRIG_OBJ.INFO1) TRIG_EVENT");
		sql.append(" FROM (SELECT T_FOR_PRIV.*, SCH.NAME AS SCH_NAME FROM SYSOBJECTS T_FOR_PRIV");
		sql.append(",SYSOBJECTS AS SCH ");
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$ ='TRIG' ");
		sql.append(" AND T_FOR_PRIV.SCHID=SCH.ID ");
		sql.append(" AND SCH.TYPE$='SCH' AND ");
		sql.append(buildWhereSql("SCH.NAME", "T_FOR_PRIV.NAME", triggers, params));
		sql.append(" AND  T_FOR_PRIV.INFO1 & " + "0x00000020" + " = 0 ");
		sql.append(")TRIG_OBJ,");
		sql.append("SYSOBJECTS OBJ_SCH_OBJ,");
		sql.append("(SELECT ID,TXT FROM SYSTEXTS) TRI_TXT");
		sql.append(" WHERE  TRIG_OBJ.PID = OBJ_SCH_OBJ.ID AND TRIG_OBJ.ID=TRI_TXT.ID");
		super.select(processFillSql("dm.fillTriggerInfo", sql.toString(), triggers, params), params.toArray(), rsp);
	}

	@Override
	public DMClass[] getClasses(Session session, final String schema, List<TransformObjectFilter> filters, Function<DMClass, Boolean> func) {
		this.setConnection(session.getConnection());
		ResultSetProcessor<DMClass[]> rsp = new ResultSetProcessor<DMClass[]>() {
			@Override
			public DMClass[] process(ResultSet rs) throws SQLException {
				List<DMClass> classList = new ArrayList<DMClass>();
				while (rs.next()) {
					DMClass dmClass = new DMClass();
					dmClass.setSchemaName(schema);
					dmClass.setId(rs.getInt(1));
					dmClass.setName(rs.getString(2));
					String ddl = rs.getString(3);
					// Classes whose text reads as a type are skipped; an empty text is kept.
					if (StringUtil.isNotEmpty(ddl)) {
						if (SQLUtil.classIsType(ddl)) {
							continue;
						}
					}
					if (isFiltered(dmClass, filters)) {
						continue;
					}
					if (func != null) {
						// A false from the callback ends the listing without adding that class.
						if (!func.apply(dmClass)) {
							break;
						} else {
							classList.add(dmClass);
						}
					} else {
						classList.add(dmClass);
					}
				}
				return classList.toArray(new DMClass[classList.size()]);
			}
		};
		List<Object> params = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder(128);
		sql.append("SELECT T_FOR_PRIV.ID,T_FOR_PRIV.NAME, TXT.TXT FROM SYSOBJECTS T_FOR_PRIV, SYSTEXTS TXT");
		sql.append(getCheckPrivStrFrom(session));
		sql.append(" WHERE T_FOR_PRIV.SUBTYPE$='CLASS' ");
		sql.append(" AND T_FOR_PRIV.ID = TXT.ID ");
		// Only the first text row of each class is read, enough for the type check below.
		sql.append(" AND TXT.SEQNO = 0 ");
		sql.append(getCheckPrivStrWhere(session, "T_FOR_PRIV.SCHID", "T_FOR_PRIV.ID", "T_FOR_PRIV.ID"));
		sql.append(" AND T_FOR_PRIV.SCHID=(SELECT ID FROM SYSOBJECTS WHERE TYPE$='SCH' AND NAME=?)");
		params.add(schema);
		sql.append(buildNameMatchSql(filters, "T_FOR_PRIV.NAME", true, params));
		DMClass[] dmClasses = super.select(sql.toString(), params, rsp, "dm.getClasses", new Object[] { schema });
		return dmClasses;
	}


}
