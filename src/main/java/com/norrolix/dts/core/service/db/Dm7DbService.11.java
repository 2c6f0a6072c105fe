package com.norrolix.dts.core.service.db;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.DMPrivilege;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpaceFile;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.TransformObjectFilter;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.core.model.UserInfo;
import com.norrolix.dts.core.service.BaseDbService;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class Dm7DbService extends BaseDbService {

	public List<String> getAllSysPrivileges(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> privList = new ArrayList<String>();
				while (rs.next()) {
					privList.add(rs.getString(1));
				}
				return privList;
			}
		};
		StringBuilder sql = new StringBuilder();
		
		// Only grants with OBJID and COLID both -1 are read, which are the system-level entries
		// for the fixed URID.
		sql.append("SELECT  SF_GET_SYS_PRIV(privid) FROM SYSGRANTS WHERE URID = ");
		sql.append(67108864);
		sql.append(" AND OBJID = -1 AND COLID = -1;");
		
		return select(sql.toString(), rsp);
	}
	
	public int getPageSize(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				// An empty result gives 0 instead of an exception; the same holds for the three
				// lookups below.
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT SF_GET_PAGE_SIZE()";
		return select(sql, rsp);
	}

	public int getExtentSize(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT SF_GET_EXTENT_SIZE()";
		return select(sql, rsp);
	}

	public int getPwdMinLength(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		// PARA_VALUE is read with getInt, so the value has to be numeric.
		String sql = "SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME='PWD_MIN_LEN'";
		return select(sql, rsp);
	}
	
	public  int getResourceFlag(Session session) {
		setConnection(session.getConnection());
		ResultSetProcessor<Integer> rsp = new ResultSetProcessor<Integer>() {
			@Override
			public Integer process(ResultSet rs) throws SQLException {
				if(rs.next()) {
					return rs.getInt(1);
				} else {
					return 0;
				}
			}
		};
		String sql = "SELECT PARA_VALUE FROM SYS.V$DM_INI WHERE PARA_NAME='RESOURCE_FLAG'";
		return select(sql, rsp);
	}
	
	@Override
	public TableSpace[] getTableSpaces(Session session, List<TransformObjectFilter> filters, Function<TableSpace, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<TableSpace>> rsp = new ResultSetProcessor<List<TableSpace>>() {
			@Override
			public List<TableSpace> process(ResultSet rs) throws SQLException {
				List<TableSpace> tableSpaceList = new ArrayList<>();
				while(rs.next()) {
					TableSpace ts = new TableSpace();
					ts.setName(rs.getString(1));
					// When func returns false, reading stops and that table space and all later
					// rows are left out.
					if (func != null && !func.apply(ts)) {
						break;
					}
					tableSpaceList.add(ts);
				}
				return tableSpaceList;
			}
		};
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYS.V$TABLESPACE ");
		// Here the match follows WHERE, so it is built with false. getUsers and getRoles append it
		// after existing conditions and pass true.
		String nameMatchSql = buildNameMatchSql(filters, "NAME", false, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql.append(" WHERE ").append(nameMatchSql);
		}
		
		return super.select(sql.toString(), params, rsp, "dm.getTablespaces", null).toArray(new TableSpace[0]);
	}
	
	@Override
	public void fillTableSpaceInfo(Session session, TableSpace[] tableSpaces) {
		setConnection(session.getConnection());
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				// Each data-file list is reset to null first, so running this again does not
				// append to lists left from an earlier fill.
				Map<Object, TableSpace> map = toMap(tableSpaces, t -> {
					t.setDataFileList(null);
					return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
				});
				
				// Only file rows whose table space name is among the requested table spaces are
				// kept; other rows are skipped.
				while(rs.next()) {
					String tableSpaceName = rs.getString(1);
					String key = getKey(null, tableSpaceName, ignoreCase(session));
					TableSpace ts = null;
					ts =  map.get(key);
					if(ts==null) {
						continue;
					}
					String fileName = rs.getString(2);
					TableSpaceFile tsFile = new TableSpaceFile();
					tsFile.setFilePath(fileName);
					if(ts.getDataFileList()==null) {
						ts.setDataFileList(new ArrayList<TableSpaceFile>());
					}
					// AUTO_EXTEND 1 maps to extend type 2 and 0 to type 1; any other value leaves
					// the extend type unset.
					int auto = rs.getInt(3);
					if(auto ==1) {
						tsFile.setExtendType(2);
					}else if(auto ==0) {
						tsFile.setExtendType(1);
					}
					
					// The block size is written again for every file row, so with several files
					// the last row's page size is the one kept.
					long pageSize = rs.getLong(4);
					ts.setBlockSize(pageSize);
					
					long fileByte = rs.getLong(5);
					// Column 5 is multiplied by the page size and divided by 1024 twice to give
					// megabytes, e.g. 16384 × 8192 = 134217728 bytes, which gives 128. The size is
					// left unset when either factor is zero or negative.
					if( fileByte > 0 && ts.getBlockSize() > 0) {
						tsFile.setTotalSize(fileByte*ts.getBlockSize()/1024/1024) ;
					}
					
					long maxSize = rs.getLong(6);
					if( maxSize > 0) {
						tsFile.setMaxExtSize(maxSize);
					}
					
					long incrementBy = rs.getLong(7);
					if( incrementBy > 0) {
						tsFile.setNextExtSize(incrementBy);
					}
					ts.getDataFileList().add(tsFile);
				}
				
				return null;
			}
		};
		
		List<Object> params = new ArrayList<>();
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT S.NAME,F.CLIENT_PATH,F.AUTO_EXTEND,F.PAGE_SIZE,F.TOTAL_SIZE,F.MAX_SIZE,F.NEXT_SIZE ");
		sql.append("FROM SYS.V$DATAFILE F LEFT JOIN SYS.V$TABLESPACE S ON F.GROUP_ID=S.ID WHERE ");
		sql.append(buildWhereSql(null, "S.NAME", tableSpaces, params));
		super.select(processFillSql("dm.fillDirectoryInfo", sql.toString(), tableSpaces, params), params.toArray(), rsp);
	}
	
	@Override
	public User[] getUsers(Session session, List<TransformObjectFilter> filters, Function<User, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<User>> rsp = new ResultSetProcessor<List<User>>() {
			@Override
			public List<User> process(ResultSet rs) throws SQLException {
				List<User> users = new ArrayList<>();
				User user = null;
				while(rs.next()) {
					user = new User();
					user.setName(rs.getString(1));
					// When func returns false, reading stops, so the rejected user and all later
					// rows are left out.
					if (func != null && !func.apply(user)) {
						break;
					}
					users.add(user);
				}
				return users;
			}
			
		};
		
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='USER' AND INFO1=0 ");
		String nameMatchSql = buildNameMatchSql(filters, "NAME", true, params);
		sql.append(nameMatchSql);
		
		return super.select(sql.toString(), params, rsp, "dm.getUsers", null).toArray(new User[0]);
	}
	
	@Override
	public void fillUsers(Session session, User[] users, List<Set<DbFillStrategy>> strategys) {
		setConnection(session.getConnection());
		List<Integer> objectIdList = new ArrayList<Integer>();
		List<Integer> columnIdList = new ArrayList<Integer>();
		// Every user gets a fresh UserInfo and an empty privilege list before the query, so a user
		// with no grants ends with an empty list, not stale data.
		final Map<Object, User> map = toMap(users, t -> {
			t.setUserInfo(new UserInfo());
			t.setDmPrivileges(new ArrayList<DMPrivilege>());
			return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
		});
		// This processor also fills objectIdList and columnIdList as a side effect; the id-to-name
		// step after the select depends on those lists, so it must run after it.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				
				while(rs.next()) {
					String userName = rs.getString(1);
					String key = getKey(null, userName, ignoreCase(session));
					User user = null;
					user =  map.get(key);
					if(user==null) {
						continue;
					}
					Integer objectId = rs.getInt(2);
					// Ids are kept unique because they become the parameters of the IN list in
					// getTransformObjectFromIds.
					if (objectId != -1 && !objectIdList.contains(objectId)) {
						objectIdList.add(objectId);
					}
					Integer colId = rs.getInt(3);
					if (colId != -1 && !columnIdList.contains(colId)) {
						columnIdList.add(colId);
					}
					String privilege = rs.getString(4);
					String grantable = rs.getString(5);
					// An object id of -1 marks a system privilege (type 0), which has no object or
					// column to resolve.
					if (objectId == -1) {
						DMPrivilege sysPrivilege = new DMPrivilege();
						sysPrivilege.setType(0);
						sysPrivilege.setPrivilege(privilege);
						sysPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
						user.getDmPrivileges().add(sysPrivilege);
						continue;
					}
					// A privilege text of UNKNOWN marks a granted role (type 2). The role's object
					// id is kept in the privilege field until convertIdToName replaces it with the
					// role name.
					if (StringUtil.equals(privilege, "UNKNOWN")) {
						DMPrivilege rolePrivilege = new DMPrivilege();
						rolePrivilege.setType(2);
						rolePrivilege.setPrivilege(objectId.toString());
						rolePrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
						user.getDmPrivileges().add(rolePrivilege);
						continue;
					}
					// For object privileges (type 1), the object and column ids are stored as
					// strings in the name fields for now and resolved to names after the query.
					DMPrivilege objectPrivilege = new DMPrivilege();
					objectPrivilege.setType(1);
					objectPrivilege.setObjectName(objectId.toString());
					objectPrivilege.setColumnName(colId.toString());
					objectPrivilege.setPrivilege(privilege);
					objectPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
					user.getDmPrivileges().add(objectPrivilege);
				}
				
				return null;
			}
		};
		
		List<Object> params = new ArrayList<>();
		String nameMatchSql = buildWhereSql(null, "NAME", users, params);
		StringBuilder userSql = new StringBuilder();
		userSql.append("SELECT NAME,OBJID,COLID,PRIVI,GRANTABLE FROM (SELECT URID, OBJID, ");
		userSql.append("COLID, SF_GET_SYS_PRIV(PRIVID) PRIVI,GRANTABLE FROM SYSGRANTS) GRANTS, ");
		userSql.append("(SELECT ID,NAME FROM SYSOBJECTS WHERE type$='UR' and subtype$='USER' AND ");
		userSql.append(nameMatchSql).append(") OBJECTS WHERE GRANTS.URID=OBJECTS.ID");
		
		super.select(processFillSql("dm.fillUserPrivileges", userSql.toString(), users, params), params.toArray(), rsp);
		
		// When no row carried an object id, names are not resolved, and type 1 and type 2 entries
		// cannot occur because both need an id other than -1.
		if (objectIdList.size() > 0) {
			Map<Integer, TransformObject> objectMap = getTransformObjectFromIds(session, objectIdList);
			Map<Integer, String> columnMap = getColumnFromIds(session, columnIdList);
			for (User user : users) {
				convertIdToName(user.getDmPrivileges(), objectMap, columnMap);
			}
		}
		
	}
	
	@Override
	public Role[] getRoles(Session session, List<TransformObjectFilter> filters, Function<Role, Boolean> func) {
		setConnection(session.getConnection());
		ResultSetProcessor<List<Role>> rsp = new ResultSetProcessor<List<Role>>() {
			@Override
			public List<Role> process(ResultSet rs) throws SQLException {
				List<Role> roles = new ArrayList<>();
				Role role = null;
				while(rs.next()) {
					role = new Role();
					role.setName(rs.getString(1));
					if (func != null && !func.apply(role)) {
						break;
					}
					roles.add(role);
				}
				return roles;
			}
		};
		List<Object> params = new ArrayList<>();
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT NAME FROM SYSOBJECTS WHERE TYPE$='UR' AND SUBTYPE$='ROLE'  ");
		sql.append("AND (INFO2 IS NULL OR INFO2!=1) AND INFO1=0  ");
		String nameMatchSql = buildNameMatchSql(filters, "NAME", true, params);
		if (StringUtil.isNotEmpty(nameMatchSql)) {
			sql.append(nameMatchSql);
		}
		// Any failure while listing roles gives an empty array instead of an exception.
		try {
			return super.select(sql.toString(), params, rsp, "dm.getRoles", null).toArray(new Role[0]);
		} catch (Exception e) {
			return new Role[0];
		}
	}
	
	@Override
	public void fillRoles(Session session, Role[] roles) {
		setConnection(session.getConnection());
		List<Integer> objectIdList = new ArrayList<Integer>();
		List<Integer> columnIdList = new ArrayList<Integer>();
		
		// Privilege lists are reset before the query so that roles with no grants end with an
		// empty list.
		final Map<Object, Role> map = toMap(roles, t -> {
			t.setDmPrivileges(new ArrayList<DMPrivilege>());
			return getKey(t.getSchemaName(), t.getName(), ignoreCase(session));
		});
		// Like fillUsers, this processor collects object and column ids as a side effect for the
		// resolution step that follows the select.
		ResultSetProcessor<Void> rsp = new ResultSetProcessor<Void>() {
			@Override
			public Void process(ResultSet rs) throws SQLException {
				while(rs.next()) {
					String roleName = rs.getString(1);
					String key = getKey(null, roleName, ignoreCase(session));
					Role role = null;
					role =  map.get(key);
					if(role==null) {
						continue;
					}
					Integer objectId = rs.getInt(2);
					if (objectId != -1 && !objectIdList.contains(objectId)) {
						objectIdList.add(objectId);
					}
					Integer colId = rs.getInt(3);
					if (colId != -1 && !columnIdList.contains(colId)) {
						columnIdList.add(colId);
					}
					String privilege = rs.getString(4);
					String grantable = rs.getString(5);
					if (objectId == -1) {
						DMPrivilege sysPrivilege = new DMPrivilege();
						sysPrivilege.setType(0);
						sysPrivilege.setPrivilege(privilege);
						sysPrivilege.setGrantable(StringUtil.equals(grantable, "Y"));
						role.getDmPrivileges().add(sysPrivilege);
						continue;
					}
					if (StringUtil.equals(privilege, "UNKNOWN")) {
						DMPrivilege rolePrivilege = new DMPrivilege();
						rolePrivilege.setType(2);
						rolePrivilege.setPrivilege(objectId.toString());
						rolePrivilege.setGrantable(StringUtil.equals(grantable, "Y"));
						role.getDmPrivileges().add(rolePrivilege);
						continue;
					}
					DMPrivilege objectPrivilege = new DMPrivilege();
					objectPrivilege.setType(1);
					objectPrivilege.setObjectName(objectId.toString());
					objectPrivilege.setColumnName(colId.toString());
					objectPrivilege.setPrivilege(privilege);
					objectPrivilege.setGrantable(StringUtil.equals(grantable,"Y"));
					role.getDmPrivileges().add(objectPrivilege);
				}
				return null;
			}
		};
		List<Object> params = new ArrayList<>();
		String nameMatchSql = buildWhereSql(null, "NAME", roles, params);
		StringBuilder roleSql = new StringBuilder();
		roleSql.append("SELECT NAME,OBJID,COLID,PRIVI,GRANTABLE FROM (SELECT URID, OBJID, ");
		roleSql.append("COLID, SF_GET_SYS_PRIV(PRIVID) PRIVI,GRANTABLE FROM SYSGRANTS) GRANTS, ");
		roleSql.append("(SELECT ID,NAME FROM SYSOBJECTS WHERE type$='UR' and subtype$='ROLE' AND ");
		roleSql.append(nameMatchSql).append(") OBJECTS WHERE GRANTS.URID=OBJECTS.ID");
		super.select(processFillSql("dm.fillRolePrivileges", roleSql.toString(), roles, params), params.toArray(), rsp);
		if (objectIdList.size() > 0) {
			Map<Integer, TransformObject> objectMap = getTransformObjectFromIds(session, objectIdList);
			Map<Integer, String> columnMap = getColumnFromIds(session, columnIdList);
			for (Role role : roles) {
				convertIdToName(role.getDmPrivileges(), objectMap, columnMap);
			}
		}
	}
	
	/**
	 * Replaces the id strings left by the fill queries with names. Ids that cannot be resolved
	 * become null instead of staying numeric.
	 */
	private void convertIdToName(List<DMPrivilege> privileges, Map<Integer, TransformObject> objectMap, Map<Integer, String> columnMap) {
		if (privileges == null) {
			return;
		}
		for (DMPrivilege privilege : privileges) {
			if (privilege.getType() == 0) {
				continue;
			}
			if (privilege.getType() == 1) {
				try {
					// Both ids are parsed back from the strings stored by the fill query. If
					// either fails to parse, all three name fields are cleared.
					Integer objectId = Integer.valueOf(privilege.getObjectName());
					Integer columnId = Integer.valueOf(privilege.getColumnName());
					if (objectId != -1 && objectMap.containsKey(objectId)) {
						TransformObject object = objectMap.get(objectId);
						privilege.setObjectName(object.getName());
						privilege.setSchemaName(object.getSchemaName());
					} else {
						privilege.setObjectName(null);
						privilege.setSchemaName(null);
					}
					
					// A null columnMap is tolerated here; every column then resolves to null.
					if (columnId != -1 && columnMap != null && columnMap.containsKey(columnId)) {
						privilege.setColumnName(columnMap.get(columnId));
					} else {
						privilege.setColumnName(null);
					}
				} catch (Exception e) {
					privilege.setObjectName(null);
					privilege.setColumnName(null);
					privilege.setSchemaName(null);
				}
			} else {
				try {
					// For role entries, a parse failure leaves the privilege text unchanged,
					// unlike type 1, which clears its fields.
					Integer objectId = Integer.valueOf(privilege.getPrivilege());
					if (objectId != -1 && objectMap.containsKey(objectId)) {
						TransformObject object = objectMap.get(objectId);
						privilege.setPrivilege(object.getName());
					} else {
						privilege.setPrivilege(null);
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Returns null for a null or empty id list. Objects whose SCHID has no matching SYSOBJECTS row
	 * are dropped by the join and later resolve to null names.
	 */
	private Map<Integer, TransformObject> getTransformObjectFromIds(Session session, List<Integer> objectIds) {
		if (objectIds == null || objectIds.size() == 0) {
			return null;
		}
		ResultSetProcessor<Map<Integer, TransformObject>> rsp = new ResultSetProcessor<Map<Integer, TransformObject>>() {
			@Override
			public Map<Integer, TransformObject> process(ResultSet rs) throws SQLException {
				Map<Integer, TransformObject> objectMap = new HashMap<>();
				while (rs.next()) {
					int id = rs.getInt(1);
					String name = rs.getString(2);
					int schId = rs.getInt(3);
					String schemaName = rs.getString(4);
					TransformObject object = new TransformObject();
					object.setName(name);
					// A schema id of 0 leaves the schema name null even when the join returns a
					// name.
					if (schId != 0) {
						object.setSchemaName(schemaName);
					}
					objectMap.put(id, object);
				}
				return objectMap;
			}
		};
		List<Object> params = new ArrayList<>();
		// The parameter order must match the placeholders produced by doBuildInSql for the same
		// count.
		params.addAll(objectIds);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJECTS.ID,OBJECTS.NAME,SCHEMAS.ID,SCHEMAS.NAME FROM ");
		sql.append("(SELECT ID,NAME,SCHID FROM SYSOBJECTS WHERE ID IN ").append(doBuildInSql(objectIds.size()));
		sql.append(") OBJECTS,(SELECT ID,NAME FROM SYSOBJECTS) SCHEMAS WHERE OBJECTS.SCHID=SCHEMAS.ID");
		return super.select(sql.toString(), params, rsp,"dm.getObjectPrivilegeObjectName", null);
	}
}
