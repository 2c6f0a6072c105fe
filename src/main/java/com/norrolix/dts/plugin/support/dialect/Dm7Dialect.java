/*
 * Generates SQL text for a DM7 database target on top of the inherited DM dialect. It adjusts the
 * JDBC type-name map, builds the connection URL, and produces DDL for tables, constraints,
 * indexes, materialized-view indexes, profiles and users, along with drop statements and anonymous
 * blocks for scheduler objects. The constraint-clause methods settle the constraint name here and
 * pass it to inherited overloads that assemble the clause. The geometry helpers classify a column
 * type name by its SYSGEO or SYSGEO2 prefix and wrap the column reference in the matching package
 * functions. Drop, trigger, index-alter and huge-path statements end with a semicolon; table
 * heads, index definitions, profile fragments and the paging predicate do not.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.Index;
import com.norrolix.dts.core.model.Job;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.PrimaryKey;
import com.norrolix.dts.core.model.Profile;
import com.norrolix.dts.core.model.Program;
import com.norrolix.dts.core.model.Role;
import com.norrolix.dts.core.model.Schedule;
import com.norrolix.dts.core.model.StorageOption;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TableSpace;
import com.norrolix.dts.core.model.TableSpacePath;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.model.UniqueKey;
import com.norrolix.dts.core.model.User;
import com.norrolix.dts.plugin.support.task.TaskComputation;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Dm7Dialect extends DmDialect {

	/**
	 * Starts at 0; within this class only the accessor pair below reads or writes it.
	 */
	private int resourceFlag = 0;
	public Dm7Dialect() {
		// Removes the inherited DECIMAL registration first, so the names registered next define
		// that type's mapping in this dialect.
		unregisterColumnType(Types.DECIMAL);
		registerColumnType(Types.DECIMAL, "DEC");
		registerColumnType(Types.DECIMAL, "NUMBER");
		registerColumnType(Types.VARCHAR, "BFILE");
		// 93 is the value of java.sql.Types.TIMESTAMP, so timestamps gain the local-time-zone type
		// name as a mapping.
		registerColumnType(93, "TIMESTAMP WITH LOCAL TIME ZONE");
        //dm7 ts 支持9
        MAX_SCALE_OF_TIMESTAMP = 9;
	}
	
	@Override
	public String getJdbcDriver() {
		return "dm.jdbc.driver.DmDriver";
	}
	@Override
	public String getJdbcURL(String host, int port, String database, String server) {
        return new StringBuilder("jdbc:dm://").append(host).append(":").append(port).toString();
	}
    @Override
    public boolean supportsCatalog() {
        return false;
    }

	/**
	 * 生成检查约束内容：去掉"::类型"转换，
	 * 并给属于表列的标识符加双引号
	 */
	@Override
	public String getCheckInfo(Table table, CheckConstraint checkConstraint, boolean destObjectNameToUpperCase) {
		// Returns null when there is no constraint or it carries no check text.
		if (checkConstraint != null && checkConstraint.getCheckInfo() != null) {
			// Strips casts written as ::word, so 'x'::text becomes 'x' before tokens are scanned.
			String checkInfo = checkConstraint.getCheckInfo().replaceAll("::\\w+", "");
			StringBuilder newCheck = new StringBuilder("");
			int checkIndex = 0;
			// An identifier token starts with a letter or underscore, so a bare number such as 0
			// never matches and stays in the copied text.
			Matcher matcher = Pattern.compile("[a-zA-Z_]+\\w*").matcher(checkInfo);
			while (matcher.find()) {
				String group = matcher.group();
				// The four keywords are not appended here and checkIndex does not move, so the
				// next substring copy carries them through unchanged.
				if (!"BETWEEN".equalsIgnoreCase(group) && !"AND".equalsIgnoreCase(group)
						&& !"OR".equalsIgnoreCase(group) && !"IN".equalsIgnoreCase(group)) {
					int startIndex = matcher.start();
					// A token directly after a single quote is treated as literal text and
					// skipped, again leaving checkIndex in place so the text is copied later.
					if (startIndex != 0 && checkInfo.charAt(startIndex - 1) == '\'') {
						continue;
					}
					// Copies the text between the end of the previous handled token and the start
					// of this one.
					if (startIndex != 0) {
						newCheck.append(checkInfo.substring(checkIndex, startIndex));
					}
					// Upper-casing happens before the column lookup, and the lookup is an exact,
					// case-sensitive match against the table's column names.
					if (destObjectNameToUpperCase) {
						group = group.toUpperCase();
					}
					boolean isColumn = false;
					for (Column column : table.getColumns()) {
						if (group.equals(column.getColumnName())) {
							isColumn = true;
							break;
						}
					}
					// Adds quotes only when the copied text does not already end in a double
					// quote, so a name that was already quoted keeps a single pair.
					if (isColumn && !newCheck.toString().trim().endsWith("\"")) {
						newCheck.append("\"").append(group).append("\"");
					} else {
						newCheck.append(group);
					}
					// Upper-casing keeps the token length here, so the next copy resumes just
					// after the token in the source text.
					checkIndex = startIndex + group.length();
				}
			}
			// Copies the tail. Worked case with columns age and name: age::integer > 0 AND name IN
			// ('a') becomes "age" > 0 AND "name" IN ('a').
			newCheck.append(checkInfo.substring(checkIndex));
			return newCheck.toString();
		}
		return null;
	}

	@Override
	protected boolean isSysCons(String checkName, String id) {
		// A name counts as system-generated when it equals cons plus the trimmed id, ignoring
		// case; for id 12, both CONS12 and cons12 match.
		return checkName.equalsIgnoreCase("cons".concat(id.trim()));
	}

	@Override
	public String getAddPrimaryKeyClause(Table table) {
		PrimaryKey primaryKey = table.getPrimaryKey();
		if (primaryKey == null) {
			return null;
		}       
        String primayKeyName = primaryKey.getPrimaryKeyName();
        // A system-generated or empty name becomes an empty string, so the inherited builder gets
        // no name; any other name is quoted first.
        if (StringUtil.isNotEmpty(primayKeyName)) {
            if (isSysCons(primayKeyName, String.valueOf(primaryKey.getId()))) {
            	primayKeyName = "";
            } else {
                primayKeyName = getQuotedName(primayKeyName);
            }
        } else {
        	primayKeyName = "";
        }
		return getAddPrimaryKeyClause(table, primayKeyName);
	}
	@Override
	public String getAddForeignKeyClause(Table table, ForeignKey foreignKey) {
        String foreignKeyName = foreignKey.getFkName();
        // Same naming rule as the primary key, except that only a null name skips the check.
        if (foreignKeyName != null) {
            if (isSysCons(foreignKeyName, String.valueOf(foreignKey.getForeignKeyId()))) {
            	foreignKeyName = "";
            } else {
                foreignKeyName = getQuotedName(foreignKeyName);
            }
        } else {
        	foreignKeyName = "";
        }
        return getAddForeignKeyClause(table, foreignKey, foreignKeyName);
	}
	@Override
	public String getAddUniqueClause(Table table, UniqueKey uniqueKey) {
        String indexName = uniqueKey.getName();
        // Same naming rule, keyed on the unique key's own id.
        if (indexName != null) {
            if (isSysCons(indexName, String.valueOf(uniqueKey.getUniqueKeyId()))) {
            	indexName = "";
            } else {
                indexName = getQuotedName(indexName);
            }
        } else {
        	indexName = "";
        }
        return getAddUniqueClause(table, uniqueKey, indexName);
	}	
	/**
	 * 创建建表SQL的头部部分
	 * @param destTable
	 * @return
	 */
	@Override
	public String getTableSqlHead(Table destTable) {
		StringBuilder definitionClause = new StringBuilder();
		// When the schema is not part of the object name, the schema definition comes first and
		// the table name stays unqualified; the same flag is read again below, so both uses agree.
		if(!Constant.WITH_SCHEMA_WHEN_CREATE) {
			definitionClause.append(getSchemaDefinition(destTable.getSchemaName()));
			definitionClause.append(StringUtil.LINE_SEPARATOR);
		}
		definitionClause.append("CREATE");
        // A global temporary table yields CREATE GLOBAL TEMPORARY  TABLE followed by the name;
        // non-temporary tables get no temporary keyword.
        if (destTable.getTempType() == Table.TABLE_DB_TYPE_GLOBAL_TEMP) {
            definitionClause.append( " GLOBAL TEMPORARY ");
        } else if (destTable.getTempType() == Table.TABLE_DB_TYPE_LOCAL_TEMP) {
        	definitionClause.append( " LOCAL TEMPORARY ");
        }
		// VERTICAL takes precedence: a table that is both vertical and huge gets only VERTICAL.
		if (destTable.getTableDbType() == Table.TABLE_DB_TYPE_VERTICAL) {
			definitionClause.append(" VERTICAL ");
		} else if (destTable.isHugeTable()) {
			//存储(heap,hugetable,visual)
			definitionClause.append(" HUGE ");
		}
		definitionClause.append(" TABLE ");
		if(Constant.WITH_SCHEMA_WHEN_CREATE) {
			definitionClause.append(getFullObjectName(null,destTable.getSchemaName(), destTable.getName()));
		}else {
			definitionClause.append(getFullObjectName(null,null, destTable.getName()));
		}
		definitionClause.append(StringUtil.LINE_SEPARATOR);
		return definitionClause.toString();
	}
	/*
	获取索引的SQL
	*/
	@Override
	public String getIndexDefinition(Index index, Table table) {
		//如果是clutsered LOB列不支持
		if (index.isClustered()&&TaskComputation.hasLob(table.getColumns())) {
			index.setClustered(false);
		}
		return super.getIndexDefinition(index, table);
	}

	@Override
	protected String getFullTextStroage(StorageOption indexStoreOption) {
		// The file group is run through the double-quote helper and wrapped in double quotes,
		// giving TABLESPACE "name".
		return new StringBuilder("TABLESPACE \"").append(SQLUtil.processDoubleQuoteOfName(indexStoreOption.getFileGroup()))
				.append('"').toString();
	}
	@Override
	protected String getFullTextConfig(Index index) {
		StringBuilder configSql = new StringBuilder();
		configSql.append(" LEXER ");
        // Any lexer type outside the three listed falls back to DEFAULT_LEXER.
        if (index.getContextLexerType() == Index.ENGLISH_LEXER) {
        	configSql.append("ENGLISH_LEXER");
		} else if (index.getContextLexerType() == Index.CHINESE_VGRAM_LEXER) {
			configSql.append("CHINESE_VGRAM_LEXER" );
		} else if (index.getContextLexerType() == Index.CHINESE_LEXER) {
			configSql.append("CHINESE_LEXER");
		} else {
			configSql.append("DEFAULT_LEXER");
		}
		// Sync values other than the two constants add no sync clause.
		if (index.getSync()==Index.SYNC) {
			configSql.append(" SYNC");
		} else if (index.getSync() == Index.SYNC_TRANSACTION) {
			configSql.append(" SYNC TRANSACTION");
		}
		return configSql.toString();
	}
	@Override
	public String getChangeTriggerStatusSql(Trigger trigger) {
		StringBuilder sql = new StringBuilder(32);
		sql.append("ALTER TRIGGER ");
		sql.append(getFullObjectName(trigger));
		// Produces ALTER TRIGGER name ENABLE; or ALTER TRIGGER name DISABLE;, following the
		// trigger's current flag.
		if (trigger.isEnabled()) {
			sql.append(" ENABLE");
		} else {
			sql.append(" DISABLE");
		}
		sql.append(";");
		return sql.toString();
	}
	@Override
	public String getDropContextSql(Context context) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP CONTEXT ");
		sql.append(getFullObjectName(context));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropDirectorySql(Directory directory) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP DIRECTORY ");
		sql.append(getFullObjectName(directory));
		sql.append(";");
		return sql.toString();
	}	
	@Override
	public String getDropMViewSql(MView mview) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP MATERIALIZED VIEW ");
		sql.append(getFullObjectName(mview));
		sql.append(";");
		return sql.toString();
	}
	@Override
	public String getDropJobSql(Job job) {
		StringBuilder sql = new StringBuilder();
		sql.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
        // New-version jobs go through DBMS_SCHEDULER with the name as a quoted literal, e.g.
        // BEGIN, DBMS_SCHEDULER.DROP_JOB ('J1');, END; on three lines; other jobs use
        // DBMS_JOB.REMOVE with the name inserted bare.
        if(job.isVersionNew()) {
            sql.append("DBMS_SCHEDULER.DROP_JOB (");
            sql.append(new StringBuilder("'").append(job.getName()).append("'"));
        }else{
            sql.append(" DBMS_JOB.REMOVE(");
            sql.append(job.getName());
        }
        sql.append(");").append(StringUtil.LINE_SEPARATOR);
		sql.append("END;");
		return sql.toString();
	}	
	
	@Override
	public String getDropProgramSql(Program program) {
		StringBuilder sql = new StringBuilder();
		sql.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
		// Writes a three-line block: BEGIN, the call with the quoted name and TRUE as its second
		// argument, then END;.
		sql.append("DBMS_SCHEDULER.DROP_PROGRAM(");
		sql.append(new StringBuilder("'").append(program.getName()).append("'"));
		sql.append(",TRUE);").append(StringUtil.LINE_SEPARATOR);
		sql.append("END;");
		return sql.toString();
	}
	@Override
	public String getDropScheduleSql(Schedule schedule) {
		StringBuilder sql = new StringBuilder();
		sql.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
		// Same block shape as the program drop, with the schedule name quoted and TRUE as the
		// second argument.
		sql.append("DBMS_SCHEDULER.DROP_SCHEDULE(");
		sql.append(new StringBuilder("'").append(schedule.getName()).append("'"));
		sql.append(",TRUE);").append(StringUtil.LINE_SEPARATOR);
		sql.append("END;");
		return sql.toString();
	}	

    @Override
    public String getAddCheckClause(Table table, CheckConstraint checkConstraint,boolean destObjectNameToUpperCase) {
    	// Delegates to the inherited builder with its last flag fixed to true.
    	return doGetAddCheckClause(table,checkConstraint,destObjectNameToUpperCase,true);
    }
	
	@Override
	public String getPageSql(String querySql,int threadCount,int threadNo,long rowNum,int dbVersion) {
        // Splits rows into threadCount hash buckets numbered 0 to threadCount - 1 and keeps the
        // bucket for this thread. For threadCount 4 and threadNo 2 it appends WHERE
        // ORA_HASH(ROWID,3)=2. The query must therefore have no WHERE clause of its own. rowNum
        // and dbVersion are not read.
        String oraHash = MessageFormat.format("  WHERE ORA_HASH(ROWID,{0})={1}", threadCount - 1, threadNo);
		return new StringBuilder(String.valueOf(querySql)).append(oraHash).toString();
	}
	
	@Override
	public String getDropTableSpaceSql(TableSpace destTableSpace) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP TABLESPACE ");
		sql.append(getFullObjectName(destTableSpace));
		sql.append(";");
		return sql.toString();
	}

	@Override
	public String getDropUserSql(User destUser) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP USER ");
		sql.append(getFullObjectName(destUser));
		sql.append(";");
		return sql.toString();
	}
	@Override
	public String getDropRoleSql(Role destRole) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP ROLE ");
		sql.append(getFullObjectName(destRole));
		sql.append(";");
		return sql.toString();
	}
	@Override
	public String getDropPofileSql(Profile destProfile) {
		StringBuilder sql = new StringBuilder();
		sql.append("DROP PROFILE ");
		sql.append(getFullObjectName(destProfile));
		// The inherited cascade string is placed between the profile name and the semicolon.
		sql.append(getCascadeConstraintsString());
		sql.append(";");
		return sql.toString();
	}
	@Override
	public String getAddHugePathSql(TableSpace tableSpace,TableSpacePath hugePath) {
		// Returns null when there is no path object or the path is empty.
		if (hugePath != null && StringUtil.isNotEmpty(hugePath.getPath())) {
			StringBuilder definitionClause = new StringBuilder();
			definitionClause.append("ALTER TABLESPACE ").append(getFullObjectName(tableSpace));
			definitionClause.append(" ADD HUGE PATH '");
			// Single quotes in the path are processed before the path is placed inside the quoted
			// literal.
			definitionClause.append(SQLUtil.processSingleQuoteOfName(hugePath.getPath()));
			definitionClause.append("';");
			return definitionClause.toString();
		}
		return null;
	}

	@Override
	public String getProfileLimitSql(Profile profile) {
		StringBuilder sql = new StringBuilder();
		sql.append(" LIMIT");
        // A value of -1 means the limit is unset, and it is left out of the clause.
        if (profile.getSessionPerUser() != -1) {
        	sql.append(" SESSION_PER_USER ").append(profile.getSessionPerUser());
        }
        if (profile.getConnectIdleTime() != -1) {
        	sql.append(" CONNECT_IDLE_TIME ").append(profile.getConnectIdleTime());
        }
        if (profile.getConnectTime() != -1) {
        	sql.append(" CONNECT_TIME ").append(profile.getConnectTime());
        }
        if (profile.getCpuPerCall() != -1) {
        	sql.append(" CPU_PER_CALL ").append(profile.getCpuPerCall());
        }
        if (profile.getCpuPerSession() != -1) {
        	sql.append(" CPU_PER_SESSION ").append(profile.getCpuPerSession());
        }
        if (profile.getMemSpace() != -1) {
        	sql.append(" MEM_SPACE ").append(profile.getMemSpace());
        }
        if (profile.getReadPerCall() != -1) {
        	sql.append(" READ_PER_CALL ").append(profile.getReadPerCall());
        }
        if (profile.getReadPerSession() != -1) {
        	sql.append(" READ_PER_SESSION ").append(profile.getReadPerSession());
        }
        if (profile.getFailedLoginAttemps() != -1) {
        	sql.append(" FAILED_LOGIN_ATTEMPS ").append(profile.getFailedLoginAttemps());
        }
        if (profile.getPasswordLifeTime() != -1) {
        	// Password time limits are rounded up to whole numbers, so 1.5 is written as 2.
        	sql.append(" PASSWORD_LIFE_TIME ").append((int)Math.ceil(profile.getPasswordLifeTime()));
        }
        if (profile.getPasswordReuseTime() != -1) {
        	sql.append(" PASSWORD_REUSE_TIME ").append((int)Math.ceil(profile.getPasswordReuseTime()));
        }
        if (profile.getPasswordReuseMax() != -1) {
        	sql.append(" PASSWORD_REUSE_MAX ").append(profile.getPasswordReuseMax());
        }
        if (profile.getPasswordLockTime() != -1) {
        	sql.append(" PASSWORD_LOCK_TIME ").append((int)Math.ceil(profile.getPasswordLockTime()));
        }
        if (profile.getPasswordGraceTime() != -1) {
        	sql.append(" PASSWORD_GRACE_TIME ").append((int)Math.ceil(profile.getPasswordGraceTime()));
        }
		// With every limit at -1 the result is just " LIMIT", which still carries its leading
		// space.
		return sql.toString();
	}

	@Override
	public String getAlterUserProfileSql(User user, boolean attach) {
		// Returns null when the user has no profile.
		if (user.getProfile() == null) {
			return null;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER USER ").append(getFullObjectName(user));
		// With attach, the user is pointed at the named profile. Without it, the profile's limits
		// are written straight onto the user, e.g. ALTER USER followed by the name and LIMIT
		// SESSION_PER_USER 5.
		if (attach) {
			sql.append(" PROFILE ").append(getFullObjectName(user.getProfile()));
		} else {
			sql.append(getProfileLimitSql(user.getProfile()));
		}
		return sql.toString();
	}

	public int getResourceFlag() {
		return resourceFlag;
	}
	public void setResourceFlag(int resourceFlag) {
		this.resourceFlag = resourceFlag;
	}
	/**
	获取物化视图索引相关的 SQL
	
	@param index
	@param mview
	@return
	 */
	
	@Override
	public String getMViewIndexDefinition(Index index,MView mview) {
		// Builds a CREATE INDEX statement on a materialized view, with no trailing semicolon.
		StringBuilder Definition = new StringBuilder();
		Definition.append("CREATE ");
		// CLUSTER and UNIQUE can both appear. BITMAP, SPATIAL or ARRAY is added only for
		// non-unique indexes, taking the first flag that holds, in that order.
		if (index.isClustered()) {
			Definition.append("CLUSTER ");
		} 
		if (index.isUnique()) {
			Definition.append("UNIQUE ");
		} else {
            if (index.isBitmap()||index.isBitmapJoin()) {
                Definition.append("BITMAP ");
            } else if (index.isSpatial() || index.isGeomgSpatial()) {
                Definition.append("SPATIAL ");
            } else if (index.isArray()){
                Definition.append("ARRAY ");
            }
        }
		Definition.append("INDEX ");
		Definition.append(getQuote()).append(SQLUtil.processQuoteOfName(index.getIndexName(), getQuote()))
        .append(getQuote()).append(StringUtil.LINE_SEPARATOR);
		Definition.append("ON ").append(getFullObjectName(mview));
		// A bitmap join index uses its join expression in place of a parenthesized column list.
		if (index.isBitmapJoin()){
			Definition.append(" ").append(index.getBitmapJoinExp());
		}else {
			Definition.append('(');
            // The expression replaces the column list only for a function-based or geometric
            // spatial index with non-empty expression text.
            if (index.isFbi()&&StringUtil.isNotEmpty(index.getExpression())){
                Definition.append(index.getExpression());
            }else if(index.isGeomgSpatial()&&StringUtil.isNotEmpty(index.getExpression())){
            	Definition.append(index.getExpression());
            } else {
                if (index.getIndexColumns() != null) {
                    boolean isDesc = false;
                    for (Column column : index.getIndexColumns()) {
                        // The inner loop finds the first entry in the same list with this name,
                        // ignoring case, and takes its DESC flag; with duplicate names, every
                        // occurrence uses the first one's order.
                        for (Column indexColumn : index.getIndexColumns()) {
                            if (indexColumn.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                                isDesc = indexColumn.isDesc();
                                break;
                            }
                        }
                        Definition.append(getQuote()).append(SQLUtil.processQuoteOfName(column.getColumnName(), getQuote()))
                        .append(getQuote());
                        if (isDesc) {
                            Definition.append(" DESC");
                        } 
                        Definition.append(',');
                    }
                    // Removes the comma written after the last column.
                    Definition.deleteCharAt(Definition.length() - 1);
                }
            }
            Definition.append(')');
		}
        if(index.isGlobal()){
        	Definition.append(" GLOBAL ");
        }
		// Partition text is appended verbatim, right after the optional GLOBAL keyword.
		if (StringUtil.isNotEmpty(index.getPartition())) {
			//使用分区的参数生成分区索引的信息
			Definition.append(index.getPartition());
		} 
		StorageOption indexStoreOption = index.getIndexStorageOption();
		if (indexStoreOption != null) {
            // The DISKSPACE LIMIT line is written only for a non-zero maximum size; the STORAGE
            // clause follows whenever storage options exist.
            if(indexStoreOption.getMaxSize()!=0){
                Definition.append(StringUtil.LINE_SEPARATOR);
                Definition.append("DISKSPACE LIMIT ").append(indexStoreOption.getMaxSize());
            }
			Definition.append(StringUtil.LINE_SEPARATOR);
			Definition.append("STORAGE (INITIAL ");
			Definition.append(indexStoreOption.getInitial());
			Definition.append(", NEXT ");
			Definition.append(indexStoreOption.getNext());
			Definition.append(", MINEXTENTS ");
			Definition.append(indexStoreOption.getMinExtents());
			Definition.append(", on ");
			//指定索引的表空间和文件名
			if ("PRIMARY".equalsIgnoreCase(indexStoreOption.getFileGroup())) {
				Definition.append("PRIMARY");
			} else {
			    Definition.append('"').append(SQLUtil.processDoubleQuoteOfName(indexStoreOption.getFileGroup())).append('"');
			}
			Definition.append(", FILLFACTOR ");
			Definition.append(indexStoreOption.getFillFactor());
			Definition.append(")");

		}
		// ONLINE is added only when the index asks for it and also reports support for it.
		if (index.isOnline()&&index.supportOnline()) {
			Definition.append(" ONLINE ");
		}
        if (index.isReverse()) {
            Definition.append(" REVERSE ");
        }
        // A null validity adds nothing; only an explicit false adds UNUSABLE.
        if(index.getValid()!=null&&!index.getValid()){
            Definition.append(" UNUSABLE ");
       }
		if (index.isParallel()) {
			Definition.append(" PARALLEL  ");
			// A negative parallel count leaves a bare PARALLEL with no number.
			if (index.getParallelNum() >= 0) {
				Definition.append(new StringBuilder().append(index.getParallelNum()).append(" ").toString());
			}
		} 
		return Definition.toString();
	}
    @Override
    public String getAlterIndexVisibleSql(Index index,Table table) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER INDEX ").append(getFullObjectName(index.getCatalogName(), index.getSchemaName(), index.getIndexName()));
        // Gives ALTER INDEX followed by the qualified index name and VISIBLE; or INVISIBLE;. The
        // table argument is not read.
        if(index.getVisible()) {
            sql.append(" VISIBLE;");
        }else{
            sql.append(" INVISIBLE;");
        }
        return sql.toString();
    }
    @Override
    public String getAlterIndexMonitorSql(Index index,Table table) {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER INDEX ").append(getFullObjectName(index.getCatalogName(), index.getSchemaName(), index.getIndexName()));
        // Gives, for example, ALTER INDEX followed by the name and MONITORING USAGE; when
        // monitoring is on.
        if(index.getMonitor()) {
            sql.append(" MONITORING");
        }else{
            sql.append(" NOMONITORING");
        }
        sql.append(" USAGE;");
        return sql.toString();
    }
    
    @Override
    public boolean isGeoType(String typeName) {
        // Matches type names beginning with sysgeo.st or sysgeo2.st, quoted or unquoted, ignoring
        // case.
        if (typeName.toLowerCase().startsWith("\"sysgeo\".\"st")||typeName.toLowerCase().startsWith("sysgeo.st")){
            return  true;
        }else if(typeName.toLowerCase().startsWith("\"sysgeo2\".\"st")||typeName.toLowerCase().startsWith("sysgeo2.st")){
            return true;
        }
        return false;
    }

    public boolean isGeo1(String typeName) {
        // Because the dot is part of the prefix, SYSGEO2.X does not match here: after SYSGEO comes
        // 2, not a dot.
        if(typeName.toUpperCase().startsWith("SYSGEO.")||typeName.toUpperCase().startsWith("\"SYSGEO\".")){
            return  true;
        }
        return false;
    }

    public boolean isGeo2(String typeName) {
        if(typeName.toUpperCase().startsWith("SYSGEO2.")||typeName.toUpperCase().startsWith("\"SYSGEO2\".")){
            return  true;
        }
        return false;
    }
    
    private boolean isDmGeoBox2(String geoColumnTypeName) {
        // The box test looks for st_box2d anywhere in the name, ignoring case.
        if(geoColumnTypeName.toLowerCase().indexOf("st_box2d")!=-1){
            return true;
        }
        return false;
    }

    private boolean isDmGeoBox3(String geoColumnTypeName) {
        if(geoColumnTypeName.toLowerCase().indexOf("st_box3d")!=-1){
            return true;
        }
        return false;
    }

    @Override
    public String getWkbFun(String tableAsName, String columnName,String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        // Any type not recognized as SYSGEO, including SYSGEO2 or an unknown prefix, uses the
        // SYSGEO2 package.
        if(isGeo1(geoColumnTypeName)){
            sql.append("SYSGEO.DMGEO");
        }else{
            sql.append("SYSGEO2.DMGEO2");
        }
        // Box types are first converted through SYSGEO2.DMGEO2.ST_BOXTOGEOM, even when the outer
        // call is in SYSGEO. For alias t, column c and type SYSGEO2.ST_BOX2D the result is
        // SYSGEO2.DMGEO2.ST_ASBINARY(SYSGEO2.DMGEO2.ST_BOXTOGEOM(t.c)).
        if(isDmGeoBox2(geoColumnTypeName)||isDmGeoBox3(geoColumnTypeName)) {
            sql.append(".ST_ASBINARY(").append("SYSGEO2.DMGEO2.ST_BOXTOGEOM(");
            // A null alias leaves the column name unqualified.
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")").append(")");
        }else{
            sql.append(".ST_ASBINARY(");
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")");
        }
        return sql.toString();
    }

    @Override
    public String getWktFun(String tableAsName, String columnName,String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        if(isGeo1(geoColumnTypeName)){
            sql.append("SYSGEO.DMGEO");
        }else{
            sql.append("SYSGEO2.DMGEO2");
        }
        // Same package choice and box conversion as the WKB form, with ST_ASTEXT as the outer
        // function.
        if(isDmGeoBox2(geoColumnTypeName)||isDmGeoBox3(geoColumnTypeName)) {
            sql.append(".ST_ASTEXT(").append("SYSGEO2.DMGEO2.ST_BOXTOGEOM(");
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")").append(")");
        }else{
            sql.append(".ST_ASTEXT(");
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")");
        }
        return sql.toString();
    }

    @Override
    public String getSridFun(String tableAsName, String columnName,String geoColumnTypeName) {
        StringBuilder sql = new StringBuilder();
        if(isGeo1(geoColumnTypeName)){
            sql.append("SYSGEO.DMGEO");
        }else{
            sql.append("SYSGEO2.DMGEO2");
        }
        // Same package choice and box conversion, with ST_SRID as the outer function.
        if(isDmGeoBox2(geoColumnTypeName)||isDmGeoBox3(geoColumnTypeName)) {
            sql.append(".ST_SRID(").append("SYSGEO2.DMGEO2.ST_BOXTOGEOM(");
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")").append(")");
        }else{
            sql.append(".ST_SRID(");
            if (tableAsName != null) {
                sql.append(tableAsName).append(".");
            }
            sql.append(columnName).append(")");
        }
        return sql.toString();
    }

    /**
     * 获取插入wkt处理的函数
     * @param columnTypeName
     * @param geoColumnTypeName
     * @return
     */
    @Override
    public String getInsertWktFun(String columnTypeName,String geoColumnTypeName) {
        // The geography test is a case-sensitive substring match, while the box tests ignore case.
        // The geography form takes one placeholder and every geometry form takes two, so callers
        // must bind parameters to match. Only columnTypeName is inspected.
        if (columnTypeName.contains("ST_GEOGRAPHY")) {
            return "ST_GEOGFROMTEXT(?)";
        } else {
            if (isDmGeoBox2(columnTypeName)) {
                return "BOX2D(DMGEO2.ST_GEOMFROMTEXT(?,?))";
            }else if(isDmGeoBox3(columnTypeName)){
                return "BOX3D(DMGEO2.ST_GEOMFROMTEXT(?,?))";
            }else{
                return "ST_GEOMFROMTEXT(?,?)";
            }
        }
    }

    @Override
    public String getInsertWkbFun(String columnTypeName,String geoColumnTypeName) {
        // Geography needs one bind placeholder and geometry needs two; the second type-name
        // argument is not read.
        if (columnTypeName.contains("ST_GEOGRAPHY")) {
            return "ST_GEOGFROMWKB(?)";
        }  else {
            return "ST_GEOMFROMWKB(?,?)";
        }
    }
}
