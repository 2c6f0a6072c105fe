/*
 * Converts object metadata and DDL from a DM source into DM destination form. Tables get the base
 * conversion and then have their identity flags, triggers and DM-specific flags adjusted.
 * Materialized views, procedures and functions, packages, classes, types and triggers get new
 * CREATE statements: each keeps the source body and puts a header with the destination's qualified
 * name in front. Most definition builders follow the same order of steps. First, if metadata asks
 * for it, they uppercase the destination name on the destination object. They then build the full
 * name. When Constant.WITH_SCHEMA_WHEN_CREATE is false and the destination is DM7, they drop the
 * schema from the name and prefix the schema definition. When the source dialect supports catalogs
 * and the destination does not, they strip catalog prefixes and remap schema prefixes.
 */
package com.norrolix.dts.plugin.support.dialect;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.LVal;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.MView;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmDmDialectAdapter extends DialectAdapter {

	public DmDmDialectAdapter(IPluginer transformer) {
		super(transformer);
	}

	@Override
	protected void initDataTypeMap() {
		// Each entry maps a type name to the same name, so these types keep their names on the
		// destination.
		dataTypeMap.put("TEXT", "TEXT");
		dataTypeMap.put("IMAGE", "IMAGE");
		dataTypeMap.put("BOOL", "BOOL");
		dataTypeMap.put("INTEGER", "INTEGER");
		dataTypeMap.put("BYTE", "BYTE");
		dataTypeMap.put("DECIMAL", "DECIMAL");
		dataTypeMap.put("CHARACTER", "CHARACTER");
		dataTypeMap.put("NVARCHAR2", "NVARCHAR2");
	}

	@Override
	public void convertTable(BaseItem transformItem, Table sourceTable, Table destTable, boolean byStrategy) {
		// The base conversion runs first so destTable already holds its columns and default
		// settings before the identity flags and DM-specific fields below are overwritten.
		super.convertTable(transformItem, sourceTable, destTable, byStrategy);

		// Any exception while reading the session, strategy or column map is swallowed so the
		// trigger and flag copying after this block still runs.
		try {
			// Starts true, so for any plugin id other than DM7_DM7 the auto-increment flag of
			// every destination column is cleared.
			boolean forceIdentity = true;
			if (transformer.getId() == PluginId.DM7_DM7) {
				// For DM7_DM7 this is false only when the destination session reports
				// auto-increment and the item does not contain useIdentity; in that one case flags
				// are copied per column instead of cleared.
				forceIdentity = !(((DTSSession) transformer.getMetaData().getDestSession()).isAutoIncrement())
						|| transformItem.contain(ObjectStrategyConfigs.useIdentity);
			}
			if (forceIdentity) {// 强制全部为identity或者不存在identity列，无需进一步判断
				for (Column column : destTable.getColumns()) {
					column.setAutoIncrement(false);
				}
			} else if (transformItem.getColumnsMap() != null) {
				for (Map.Entry<Column, Column> entry : transformItem.getColumnsMap().entrySet()) {
					// The flag flows from each entry's value column to its key column; a null
					// column map leaves every flag as the base conversion set it.
					entry.getKey().setAutoIncrement(entry.getValue().isAutoIncrement());
				}
			}
		} catch (Exception e) {
			// exception when object appears an error, ignore it!
		}

		// Triggers are only remapped when the source table has a trigger array; otherwise the
		// destination keeps whatever the base conversion gave it.
		Trigger[] sourceTriggers = sourceTable.getTriggers();
		if (sourceTriggers != null) {
			Trigger[] destTriggers = getDestTriggers(sourceTriggers, destTable);
			destTable.setTriggers(destTriggers);
		}
		destTable.setIntervalFlag(sourceTable.isIntervalFlag());
		destTable.setEnableRowMovement(sourceTable.isEnableRowMovement());
		// Advance-log is copied when any of these holds; an existing destination table handled
		// under a strategy other than drop-and-create keeps its own setting.
		if (!byStrategy || !destTable.isExist() || transformItem.needCreate()
				|| transformItem.isStrategy(ObjectStrategyConfigs.destIfExist, Strategy.DROP_AND_CREATE)) {
			destTable.setAdvanceLog(sourceTable.isAdvanceLog());
		}
		// True only when both names start with "stat$_" ignoring case, e.g. source "STAT$_T1" to
		// destination "stat$_t1" is true, but a rename to "T1" gives false.
		destTable.setDmStatTable(sourceTable.getName().toLowerCase().startsWith("stat$_")
				&& destTable.getName().toLowerCase().startsWith("stat$_"));
	}

	@Override
	public Trigger[] getDestTriggers(Trigger[] sourceTriggers, Table destTable) {
		boolean toUpperCase = transformer.getMetaData().isDestObjectNameToUpperCase();
		// The result has one entry per source trigger, in source order.
		Trigger[] destTriggers = new Trigger[sourceTriggers.length];
		int j = 0;
		for (Trigger trigger : sourceTriggers) {
			Trigger destTrigger = (Trigger) trigger.mappingDestObject();
			destTrigger.setCatalogName(destTable.getCatalogName());
			destTrigger.setSchemaName(destTable.getSchemaName());
			destTrigger.setTableName(destTable.getName());
			// The owner is set to the destination schema, the same value as the schema name.
			destTrigger.setTableOwner(destTable.getSchemaName());
			if (trigger.getColumnIndicies() != null) {
				// Indices are cloned so the destination trigger does not share the source array,
				// then each index is resolved by position against the destination table's columns,
				// e.g. index 2 takes destTable.getColumns()[2]'s name; an index past the
				// destination column count throws ArrayIndexOutOfBoundsException.
				destTrigger.setColumnIndicies(trigger.getColumnIndicies().clone());
				String[] columnNames = new String[destTrigger.getColumnIndicies().length];
				int nameIndex = 0;
				for (int columnIndex : destTrigger.getColumnIndicies()) {
					columnNames[nameIndex++] = destTable.getColumns()[columnIndex].getColumnName();
				}
				destTrigger.setColumnNames(columnNames);
			}
			destTriggers[j++] = destTrigger;

			// Runs after the plain names are set, so it overrides both: the table name is
			// uppercased, and the trigger name is taken from the source trigger and uppercased,
			// replacing whatever the mapping produced.
			if (toUpperCase) {
				destTrigger.setTableName(destTable.getName().toUpperCase());
				destTrigger.setName(trigger.getName().toUpperCase());
			}
		}
		return destTriggers;
	}

	@Override
	public String getViewBody(String sourceViewDefinition) {
		// Delegates to SQLUtil.getObjectBody with false as the second argument and returns its
		// result as the view body.
		return SQLUtil.getObjectBody(sourceViewDefinition, false);
	}

	@Override
	protected boolean viewBodyContainAs() {
		return true;
	};

	@Override
	public String getDestMViewDefinition(MView sourceMView, MView destMview) {
		// The rename is applied to destMview before its name is read, so the generated statement
		// and the object agree.
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			destMview.setName(destMview.getName().toUpperCase());
		}
		String viewName = transformer.getDestDialect()
				.getFullObjectName(null, destMview.getSchemaName(), destMview.getName());
		StringBuilder sql = new StringBuilder(64);
		// Clauses are appended in a fixed order, each ended by a line separator: name, optional
		// column list, build option, storage, compression, refresh, query rewrite, a blank line,
		// then the subquery.
		sql.append("create materialized view ").append(viewName);
		sql.append(StringUtil.LINE_SEPARATOR);

		if (StringUtil.isNotEmpty(sourceMView.getColumn())) {
			sql.append(sourceMView.getColumn());
			sql.append(StringUtil.LINE_SEPARATOR);
		}
		// A build option other than immediate or deferred adds no clause.
		switch (sourceMView.getBuildOpt()) {
		case MView.BUILD_OPT_IMMEDIATE:
			sql.append("build immediate");
			sql.append(SystemUtil.LINE_SEPARATOR);
			break;
		case MView.BUILD_OPT_DEFERRED:
			sql.append("build deferred");
			sql.append(SystemUtil.LINE_SEPARATOR);
			break;
		}

		sql.append(getDestMViewStorageDefinition(destMview));

		// The compression option comes from the destination view but the column list from the
		// source, e.g. COMPRESS_OPTION_COMPRESS_COLUMN with list "A,B" yields " compress(A,B)".
		switch (destMview.getCompressOption()) {
		case MView.COMPRESS_OPTION_COMPRESS:
			sql.append(" compress");
			break;
		case MView.COMPRESS_OPTION_COMPRESS_COLUMN:
			sql.append(" compress(" + sourceMView.getCompressColumnList() + ")");
			break;
		case MView.COMPRESS_OPTION_COMPRESS_OTHER_COLUMN:
			sql.append(" compress except(" + sourceMView.getCompressColumnList() + ")");
			break;
		}

		sql.append(SystemUtil.LINE_SEPARATOR);

		// Each set refresh flag adds its words with a trailing space in this order, e.g. demand
		// and complete give "refresh on demand complete "; any other refresh option adds nothing.
		switch (sourceMView.getRefreshOpt()) {
		case MView.REFRESH_OPT_REFRESH:
			sql.append("refresh ");
			if (sourceMView.isRefreshDemand()) {
				sql.append("on demand ");
			}
			if (sourceMView.isRefreshCommit()) {
				sql.append("on commit ");
			}
			if (sourceMView.isRefreshWithPrimarykey()) {
				sql.append("with primary key ");
			}
			if (sourceMView.isRefreshWithRowid()) {
				sql.append("with rowid ");
			}
			if (sourceMView.isRefreshFast()) {
				sql.append("fast ");
			}
			if (sourceMView.isRefreshComplete()) {
				sql.append("complete ");
			}
			if (sourceMView.isRefreshForce()) {
				sql.append("force ");
			}
			if (StringUtil.isNotEmpty(sourceMView.getSexp())) {
				sql.append("start with " + sourceMView.getSexp() + " ");
			}
			if (StringUtil.isNotEmpty(sourceMView.getNexp())) {
				sql.append("next " + sourceMView.getNexp());
			}
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		case MView.REFRESH_OPT_NEVER_REFRESH:
			sql.append("never refresh");
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		}

		switch (sourceMView.getQueryOpt()) {
		case MView.QUERY_OPT_ENABLE_QRW:
			sql.append("enable query rewrite");
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		case MView.QUERY_OPT_DISABLE_QRW:
			sql.append("disable query rewrite");
			sql.append(StringUtil.LINE_SEPARATOR);
			break;
		}
		sql.append(StringUtil.LINE_SEPARATOR);
		// The subquery always comes last, after the blank line appended above.
		sql.append(getDestMViewSubquery(sourceMView, destMview));
		return sql.toString();
	}
	
	@Override
	public String getDestProcedureDefinition(BaseItem item, Procedure sourceProc, Procedure destProc,
			List<StrategyConfig> strategys) {
		// The name is uppercased on destProc before the full name is built from it.
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			destProc.setName(destProc.getName().toUpperCase());
		}

		// 此时目标表名已经设置好
		String destProcName = transformer.getDestDialect().getFullObjectName(null, destProc.getSchemaName(),
				destProc.getName());

		String sourceDefinition = sourceProc.getDefinition();
		StringBuilder destDefinition = new StringBuilder(64);
		if (!sourceProc.isExternal()) {
			// 内置过程
			String body = SQLUtil.getObjectBody(sourceDefinition, false);
			// The head is the text before the first occurrence of the extracted body. The body is
			// then re-read as the raw remainder of the definition, so the original text is kept
			// from that point on. If the body is not found, indexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException.
			String head = sourceDefinition.substring(0, sourceDefinition.indexOf(body));
			body = sourceDefinition.substring(head.length());
			// The old head is split into tokens so everything after the procedure name, such as
			// the parameter list, can be carried over.
			List<LVal> wordList = StringUtil.lex(head, true);
			// Without a schema in the CREATE for DM7, the head starts with the schema definition
			// and a line break; otherwise the head is rebuilt from nothing.
			if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
				head = transformer.getDestDialect().getSchemaDefinition(destProc.getSchemaName());
				head += StringUtil.LINE_SEPARATOR;
				destProcName = transformer.getDestDialect().getFullObjectName(null, null, destProc.getName());
			} else {
				head = "";
			}
			head += getDestProcedureHead(sourceProc, destProc);
			boolean startHead = false;
			int wordIndex = 0;
			// Copying starts with the token after the first bare or double-quoted name match,
			// ignoring case, that is followed by a token other than ".". A name followed by "." is
			// a qualifier: in S.P(A INT) with S equal to the name, S is skipped and copying starts
			// at "(". If no token matches, nothing from the old head is kept.
			for (LVal word : wordList) {
				if (startHead) {
					head += word.value;
				} else if ((word.value.equalsIgnoreCase(sourceProc.getName())
						|| word.value.equalsIgnoreCase("\"" + sourceProc.getName() + "\""))
						&& wordList.size() > wordIndex + 1 && !wordList.get(wordIndex + 1).value.equals(".")) {
					startHead = true;
				}
				wordIndex++;
			}
			destDefinition.append(head);
			destDefinition.append(body);
		} else {
			// 处理外部函数的情况
			if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
				destDefinition.append(transformer.getDestDialect().getSchemaDefinition(destProc.getSchemaName()));
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				destProcName = transformer.getDestDialect().getFullObjectName(null, null, destProc.getName());
			}

			if (destProc.isReplace()) {
				destDefinition.append("CREATE OR REPLACE ");
			} else {
				destDefinition.append("CREATE ");
			}
			if (destProc.getType() == ItemType.PROCEDURE) {
				destDefinition.append("PROCEDURE ");
			} else {
				destDefinition.append("FUNCTION ");
			}
			destDefinition.append(destProcName);

			Parameter[] params = sourceProc.getParams();
			destDefinition.append(destDialect.getProcedureParamClause(params));

			// 外部函数的定义
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(" EXTERNAL '");
			// The location goes inside single quotes and the function name inside double quotes,
			// each passed through its quote-processing helper first.
			destDefinition.append(SQLUtil.processSingleQuoteOfName((sourceProc.getLocation())));
			destDefinition.append("' \"");
			destDefinition.append(SQLUtil.processDoubleQuoteOfName(sourceProc.getFunName()));
			destDefinition.append("\"").append(StringUtil.LINE_SEPARATOR);
			destDefinition.append("USING ");
			// An external type other than these four leaves "USING " with nothing after it.
			if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_SHLIB) {
				destDefinition.append(" SHLIB");
			} else if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_JAVA) {
				destDefinition.append(" JAVA");
			} else if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_DNET) {
				destDefinition.append(" DNET");
			} else if (sourceProc.getExternalType() == Procedure.EXTERNAL_TYPE_C) {
				destDefinition.append(" C");
			}
		}
		// Procedures are returned as built; functions are passed, with the strategies, through
		// addDeterministicForDmFun.
		if(destProc.getType() == ItemType.PROCEDURE) {
			return destDefinition.toString();
		}
		return addDeterministicForDmFun(destDefinition.toString(), strategys);
	}

	@Override
	public String getDestPackageDefinition(DMPackage sourcePackage, DMPackage destPackage, boolean isPackageBody,
			List<StrategyConfig> strategys) {
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			// The uppercased name comes from the source package, replacing any name already on
			// destPackage.
			destPackage.setName(sourcePackage.getName().toUpperCase());
		}

		String packageName = transformer.getDestDialect().getFullObjectName(null, destPackage.getSchemaName(),
				destPackage.getName());

		// Without a schema in the CREATE for DM7, the name is unqualified because the schema
		// definition is prefixed at the end.
		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			packageName = transformer.getDestDialect().getFullObjectName(null, null, destPackage.getName());
		}

		String destDefinition;
		// The spec keeps only the source body and gets a new CREATE [OR REPLACE] PACKAGE header
		// with the destination name.
		if (!isPackageBody) {
			destDefinition = sourcePackage.getDefinition();
			String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			if (destPackage.isReplace()) {
				destDefinition = "CREATE OR REPLACE PACKAGE " + packageName + " " + destDefinitionBody;
			} else {
				destDefinition = "CREATE PACKAGE " + packageName + " " + destDefinitionBody;
			}
		} else {
			destDefinition = sourcePackage.getPackageBodyDefinition();
			// A package with no body text produces an empty string, without even the schema
			// prefix.
			if (StringUtil.isEmpty(destDefinition)) {
				return "";
			}
			String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			if (destPackage.isReplace()) {
				destDefinition = "CREATE OR REPLACE PACKAGE BODY " + packageName + " " + destDefinitionBody;
			} else {
				destDefinition = "CREATE  PACKAGE BODY " + packageName + " " + destDefinitionBody;
			}
		}

		// Quoted catalog prefixes are removed before unquoted ones, then schema prefixes are
		// remapped the same way. With catalog C, source schema S and destination T, "C"."S".F
		// becomes "S".F and then "T".F.
		if (transformer.getSourceDialect().supportsCatalog()) {// 源支持catalog
			if (!transformer.getDestDialect().supportsCatalog()) {// 目标不支持catalog
				destDefinition = StringUtil.replaceAll(destDefinition,
						"\"" + sourcePackage.getCatalogName() + "\"\\.", "", false);
				destDefinition = StringUtil.replaceAll(destDefinition,
						sourcePackage.getCatalogName() + "\\.", "", false);

				destDefinition = destDefinition.replaceAll("\"" + sourcePackage.getSchemaName() + "\"\\.",
						"\"" + destPackage.getSchemaName() + "\".");
				destDefinition = StringUtil.replaceAll(destDefinition, sourcePackage.getSchemaName() + "\\.",
						destPackage.getSchemaName() + ".", false);
			}
		}

		// With the schema prefix, neither spec nor body goes through the deterministic step.
		// Otherwise only the spec goes through addDeterministicForDmPkgFun, with the strategies.
		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			return transformer.getDestDialect().getSchemaDefinition(destPackage.getSchemaName())
					+ StringUtil.LINE_SEPARATOR + destDefinition;
		} else {
			if(isPackageBody) {
				return destDefinition;
			}
			return addDeterministicForDmPkgFun(destDefinition, strategys);
		}
	}

	@Override
	public String getDestClassDefinition(DMClass sourceClass, DMClass destClass, boolean isClassBody) {
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			// The uppercased name comes from the source class, replacing any name already on
			// destClass.
			destClass.setName(sourceClass.getName().toUpperCase());
		}

		String className = transformer.getDestDialect().getFullObjectName(null, destClass.getSchemaName(),
				destClass.getName());
		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			className = transformer.getDestDialect().getFullObjectName(null, null, destClass.getName());
		}
		String destDefinition;
		if (!isClassBody) {
			destDefinition = sourceClass.getDefinition();
			String destDefinitionBody = "";
			// For a subtype, the body runs from the first UNDER that has whitespace on both sides,
			// leading whitespace included. If no such UNDER is found, the body stays empty and the
			// statement ends after the name.
			if (sourceClass.isUnderParent()) {
				String myRegex = "(\\s|\t|\r|\n)+UNDER(\\s|\t|\r|\n)+";
				Pattern p = Pattern.compile(myRegex);
				Matcher m = p.matcher(destDefinition.toUpperCase());
				String under = "";
				if (m.find()) {
					under = m.group();
					destDefinitionBody = destDefinition.substring(destDefinition.toUpperCase().indexOf(under));
				}
			} else {
				destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			}
			// The keyword is chosen by searching an uppercased copy: CREATE, any number of OR
			// REPLACE, then TYPE. For example, "create or replace type X" gives TYPE and "CREATE
			// CLASS X" gives CLASS.
			String myRegex = "(CREATE)((\\s|\t|\r|\n)+OR(\\s|\t|\r|\n)+REPLACE)*(\\s|\t|\r|\n)+TYPE";
			Pattern p = Pattern.compile(myRegex);
			Matcher m = p.matcher(destDefinition.toUpperCase());
			if (m.find()) {// 有create type
				if (destClass.isReplace()) {
					destDefinition = "CREATE OR REPLACE TYPE " + className + " " + destDefinitionBody;
				} else {
					destDefinition = "CREATE  TYPE " + className + " " + destDefinitionBody;
				}
			} else {
				if (destClass.isReplace()) {
					destDefinition = "CREATE OR REPLACE CLASS " + className + " " + destDefinitionBody;
				} else {
					destDefinition = "CREATE  CLASS " + className + " " + destDefinitionBody;
				}
			}

		} else {
			// A class with no body text produces an empty string, without even the schema prefix.
			destDefinition = sourceClass.getClassBodyDefinition();
			if (StringUtil.isEmpty(destDefinition)) {
				return "";
			}
			String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			// The same test, with BODY after TYPE, picks TYPE BODY or CLASS BODY for the body
			// statement.
			String myRegex = "(CREATE)((\\s|\t|\r|\n)+OR(\\s|\t|\r|\n)+REPLACE)*(\\s|\t|\r|\n)+TYPE(\\s|\t|\r|\n)+BODY";
			Pattern p = Pattern.compile(myRegex);
			Matcher m = p.matcher(destDefinition.toUpperCase());
			if (m.find()) {// 有create type
				if (destClass.isReplace()) {
					destDefinition = "CREATE OR REPLACE TYPE BODY " + className + " " + destDefinitionBody;
				} else {
					destDefinition = "CREATE TYPE BODY " + className + " " + destDefinitionBody;
				}
			} else {
				if (destClass.isReplace()) {
					destDefinition = "CREATE OR REPLACE CLASS BODY " + className + " " + destDefinitionBody;
				} else {
					destDefinition = "CREATE CLASS BODY " + className + " " + destDefinitionBody;
				}
			}

		}
		// The same catalog stripping and schema remapping as for packages.
		if (transformer.getSourceDialect().supportsCatalog()) {// 源支持catalog
			if (!transformer.getDestDialect().supportsCatalog()) {// 目标不支持catalog
				destDefinition = StringUtil.replaceAll(destDefinition,
						"\"" + sourceClass.getCatalogName() + "\"\\.", "", false);
				destDefinition = StringUtil.replaceAll(destDefinition,
						sourceClass.getCatalogName() + "\\.", "", false);

				destDefinition = destDefinition.replaceAll("\"" + sourceClass.getSchemaName() + "\"\\.",
						"\"" + destClass.getSchemaName() + "\".");
				destDefinition = StringUtil.replaceAll(destDefinition, sourceClass.getSchemaName() + "\\.",
						destClass.getSchemaName() + ".", false);
			}
		}

		// Class definitions are returned without any deterministic step, with or without the
		// schema prefix.
		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			return transformer.getDestDialect().getSchemaDefinition(destClass.getSchemaName())
					+ StringUtil.LINE_SEPARATOR + destDefinition;
		} else {
			return destDefinition;
		}
	}

	@Override
	public String getDestTypeDefinition(DMType sourceType, DMType destType, boolean isTypeBody) {
		if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			// The uppercased name comes from the source type, replacing any name already on
			// destType.
			destType.setName(sourceType.getName().toUpperCase());
		}

		String className = transformer.getDestDialect().getFullObjectName(null, destType.getSchemaName(),
				destType.getName());
		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			className = transformer.getDestDialect().getFullObjectName(null, null, destType.getName());
		}
		String destDefinition;
		if (!isTypeBody) {
			destDefinition = sourceType.getDefinition();
			String destDefinitionBody = "";
			// A subtype's body starts at the first whitespace-surrounded UNDER, as for classes;
			// with no match the body is empty.
			if (sourceType.isUnderParent()) {
				String myRegex = "(\\s|\t|\r|\n)+UNDER(\\s|\t|\r|\n)+";
				Pattern p = Pattern.compile(myRegex);
				Matcher m = p.matcher(destDefinition.toUpperCase());
				String under = "";
				if (m.find()) {
					under = m.group();
					destDefinitionBody = destDefinition.substring(destDefinition.toUpperCase().indexOf(under));
				}
			} else {
				destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			}
			// Unlike classes, the TYPE keyword is used here whatever the source definition says.
			if (destType.isReplace()) {
				destDefinition = "CREATE OR REPLACE TYPE " + className + " " + destDefinitionBody;
			} else {
				destDefinition = "CREATE TYPE " + className + " " + destDefinitionBody;
			}

		} else {
			destDefinition = sourceType.getTypeBodyDefinition();
			// A type with no body text produces an empty string, without even the schema prefix.
			if (StringUtil.isEmpty(destDefinition)) {
				return "";
			}
			String destDefinitionBody = SQLUtil.getObjectBody(destDefinition, false);
			if (destType.isReplace()) {
				destDefinition = "CREATE OR REPLACE TYPE BODY " + className + " " + destDefinitionBody;
			} else {
				destDefinition = "CREATE TYPE BODY " + className + " " + destDefinitionBody;
			}

		}
		// The same catalog stripping and schema remapping as for packages and classes.
		if (transformer.getSourceDialect().supportsCatalog()) {// 源支持catalog
			if (!transformer.getDestDialect().supportsCatalog()) {// 目标不支持catalog
				destDefinition = StringUtil.replaceAll(destDefinition,
						"\"" + sourceType.getCatalogName() + "\"\\.", "", false);
				destDefinition = StringUtil.replaceAll(destDefinition,
						sourceType.getCatalogName() + "\\.", "", false);

				destDefinition = destDefinition.replaceAll("\"" + sourceType.getSchemaName() + "\"\\.",
						"\"" + destType.getSchemaName() + "\".");
				destDefinition = StringUtil.replaceAll(destDefinition, sourceType.getSchemaName() + "\\.",
						destType.getSchemaName() + ".", false);
			}
		}

		if (!Constant.WITH_SCHEMA_WHEN_CREATE && transformer.getDestType() == DataSourceType.DM7) {
			return transformer.getDestDialect().getSchemaDefinition(destType.getSchemaName())
					+ StringUtil.LINE_SEPARATOR + destDefinition;
		} else {
			return destDefinition;
		}
	}

	@Override
	public String getDestTriggerDefinition(BaseItem item, Trigger sourceTrigger, Trigger destTrigger, String triggerName) {
		StringBuilder destDefinition = new StringBuilder(64);
		// Every trigger definition starts with the head; the rest depends on the trigger kind.
		destDefinition.append(getDestTriggerHead(sourceTrigger, destTrigger, triggerName));

		// For an encrypted trigger only the head and the stored body are emitted; no event, target
		// or condition clauses are built.
		if (sourceTrigger.isEncrypt()) {// 密文trigger
			destDefinition.append(sourceTrigger.getTriggerBody());
			return destDefinition.toString();
		}
		// Database and schema triggers get timing, then the raw event text, then the target. An
		// event type other than 'B' or 'A' adds no timing word.
		if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_DATABSAE || sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_SCHEMA) {
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			if (sourceTrigger.getEType() == 'B') {
				destDefinition.append(" BEFORE ");
			} else if (sourceTrigger.getEType() == 'A') {
				destDefinition.append(" AFTER ");
			}
			destDefinition.append(sourceTrigger.getTriggerEvent());
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_DATABSAE) {
				destDefinition.append(" ON DATABASE ");
			} else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_SCHEMA) {// 非数据库级
				// The owner has the source schema replaced by the destination schema before
				// quoting, e.g. owner "S" with S mapped to T gives ON "T".SCHEMA.
				destDefinition.append(" ON \""
						+ SQLUtil.processDoubleQuoteOfName(StringUtil.replaceAll(sourceTrigger.getTableOwner(),
								sourceTrigger.getSchemaName(), destTrigger.getSchemaName(), false))
						+ "\".SCHEMA ");
			}

			if (StringUtil.isNotEmpty(sourceTrigger.getTimer())) {
				destDefinition.append(sourceTrigger.getTimer()).append(SystemUtil.LINE_SEPARATOR);
			}

			if (StringUtil.isNotEmpty(sourceTrigger.getWhenCase())) {
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				destDefinition.append("when (").append(sourceTrigger.getWhenCase()).append(')')
						.append(SystemUtil.LINE_SEPARATOR);
			}
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(sourceTrigger.getTriggerBody());
		} else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_TABLE) {
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			if (sourceTrigger.getEType() == 'B') {
				destDefinition.append(" BEFORE ");
			} else if (sourceTrigger.getEType() == 'A') {
				destDefinition.append(" AFTER ");
			}
			if (sourceTrigger.isForIns()) {
				destDefinition.append(" INSERT ");
			}
			if (sourceTrigger.isForDel()) {
				if (sourceTrigger.isForIns()) {
					destDefinition.append("or ");
				}
				destDefinition.append(" DELETE ");
			}
			if (sourceTrigger.isForUpd()) {
				if (sourceTrigger.isForIns() || sourceTrigger.isForDel()) {
					destDefinition.append("or ");
				}
				destDefinition.append(" UPDATE ");
			}

			// Columns come from the source trigger and are each double-quoted and comma-separated,
			// e.g. A and B give of "A","B".
			String[] columnNames = sourceTrigger.getColumnNames();
			if (columnNames != null && columnNames.length > 0) {
				destDefinition.append(" of ");
				int columnPos = 0;
				for (String columnName : columnNames) {
					destDefinition.append('"').append(SQLUtil.processDoubleQuoteOfName(columnName)).append('"');
					if (columnPos < columnNames.length - 1) {
						destDefinition.append(',');
					}
					columnPos++;
				}
			}
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			// The target uses the destination schema but the source trigger's table name.
			destDefinition.append(" ON "
					+ transformer.getDestDialect().getFullObjectName(null, destTrigger.getSchemaName(),
							sourceTrigger.getTableName()) + " ");
			// The REFERENCING clause is written only for row triggers ('R') that have at least one
			// alias.
			if (StringUtil.isNotEmpty(sourceTrigger.getAliasOld()) || StringUtil.isNotEmpty(sourceTrigger.getAliasNew())) {
				if (sourceTrigger.getRsType() == 'R') {
					destDefinition.append(StringUtil.LINE_SEPARATOR);
					destDefinition.append(" referencing");
					if (StringUtil.isNotEmpty(sourceTrigger.getAliasOld())) {
						destDefinition.append(" OLD ROW AS ").append(
								"\"" + SQLUtil.processDoubleQuoteOfName(sourceTrigger.getAliasOld()) + "\"");
					}
					if (StringUtil.isNotEmpty(sourceTrigger.getAliasNew())) {
						destDefinition.append(" NEW ROW AS ").append(
								"\"" + SQLUtil.processDoubleQuoteOfName(sourceTrigger.getAliasNew()) + "\"");
					}
					destDefinition.append(SystemUtil.LINE_SEPARATOR);
				}
			}
			// An rsType of -1 omits the FOR EACH clause; 'R' gives for each row and any other
			// value gives for each statement.
			if (sourceTrigger.getRsType() != -1) {
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				if (sourceTrigger.getRsType() == 'R') {
					destDefinition.append(" for each row").append(SystemUtil.LINE_SEPARATOR);
				} else {
					destDefinition.append(" for each statement").append(SystemUtil.LINE_SEPARATOR);
				}
			}

			if (StringUtil.isNotEmpty(sourceTrigger.getWhenCase())) {
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				destDefinition.append("when (").append(sourceTrigger.getWhenCase()).append(')')
						.append(SystemUtil.LINE_SEPARATOR);
			}
			destDefinition.append(sourceTrigger.getTriggerBody());
		} else if (sourceTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_VIEW) {
			// INSTEAD OF触发器
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(" instead of ");
			if (sourceTrigger.isForIns()) {
				destDefinition.append(" INSERT ");
			}
			if (sourceTrigger.isForDel()) {
				if (sourceTrigger.isForIns()) {
					destDefinition.append("or ");
				}
				destDefinition.append(" DELETE ");
			}
			if (sourceTrigger.isForUpd()) {
				if (sourceTrigger.isForIns() || sourceTrigger.isForDel()) {
					destDefinition.append("or ");
				}
				destDefinition.append(" UPDATE ");
			}

			String[] columnNames = sourceTrigger.getColumnNames();
			if (columnNames != null && columnNames.length > 0) {
				destDefinition.append(" of ");
				int columnPos = 0;
				for (String columnName : columnNames) {
					destDefinition.append('"').append(SQLUtil.processDoubleQuoteOfName(columnName)).append('"');
					if (columnPos < columnNames.length - 1) {
						destDefinition.append(',');
					}
					columnPos++;
				}
			}
			destDefinition.append(StringUtil.LINE_SEPARATOR);
			destDefinition.append(" ON "
					+ transformer.getDestDialect().getFullObjectName(null, destTrigger.getSchemaName(),
							sourceTrigger.getTableName()) + " ");

			if (sourceTrigger.getRsType() != -1) {
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				if (sourceTrigger.getRsType() == 'R') {
					destDefinition.append(" for each row").append(SystemUtil.LINE_SEPARATOR);
				} else {
					destDefinition.append(" for each statement").append(SystemUtil.LINE_SEPARATOR);
				}
			}

			if (StringUtil.isNotEmpty(sourceTrigger.getWhenCase())) {
				destDefinition.append(StringUtil.LINE_SEPARATOR);
				destDefinition.append("when (").append(sourceTrigger.getWhenCase()).append(')')
						.append(SystemUtil.LINE_SEPARATOR);
			}
			destDefinition.append(sourceTrigger.getTriggerBody());
		}
		return destDefinition.toString();
	}

	@Override
	public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
		return super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
	}

	@Override
	public Column getDestColumn(BaseItem transformItem, Column sourceColumn) {
		// The base builds the column; the encryption and hash settings are then copied from the
		// source column, so encrypted columns keep their settings on the destination.
		Column destColumn = super.getDestColumn(transformItem, sourceColumn);
		destColumn.setEnc_crypto_id(sourceColumn.getEnc_crypto_id());
		destColumn.setEnc_crypto_name(sourceColumn.getEnc_crypto_name());
		destColumn.setEnc_cipher_id(sourceColumn.getEnc_cipher_id());
		destColumn.setEnc_cipher_name(sourceColumn.getEnc_cipher_name());
		destColumn.setEnc_type(sourceColumn.getEnc_type());

		destColumn.setHash_crypto_id(sourceColumn.getHash_crypto_id());
		destColumn.setHash_crypto_name(sourceColumn.getHash_crypto_name());
		destColumn.setHash_cipher_id(sourceColumn.getHash_cipher_id());
		destColumn.setHash_cipher_name(sourceColumn.getHash_cipher_name());
		destColumn.setHash_type(sourceColumn.getHash_type());

		// The user list, storage password and wrapped-password flag are copied along with the
		// cipher settings above.
		destColumn.setEncUserLst(sourceColumn.getEncUserLst());
		destColumn.setEncColStoragePwd(sourceColumn.getEncColStoragePwd());
		destColumn.setWrappedEncColStoragePwd(sourceColumn.isWrappedEncColStoragePwd());
		return destColumn;
	}
}
