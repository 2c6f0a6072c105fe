/*
 * Imports sheets of Excel workbooks into database tables from command-line parameters, one
 * workbook-to-table mapping per run. parseParams fills five parallel lists from MAPPING, one entry
 * per bracketed mapping. runIndex selects the current entry in each list. The fill*Page methods
 * read that entry to configure the transformer: the source workbook, the destination connection,
 * one schema item, then a table item whose columns come from the sheet. run sets the current
 * workbook, runs it, then advances runIndex and resets for the next mapping while any remain.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.excel.ExcelStreamReader;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseLogData;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PkConflictOption;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.report.ReportGenerator;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.DmVersionShowUtil;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.excel.dm7.transformer.Transformer;

import java.io.File;
import java.sql.Driver;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImpExcelTool extends Tool{

	/**
	 * Connection defaults; USERID overrides any of them that it names.
	 */
	private String user = "SYSDBA";
	private String password = "SYSDBA";
	private String host = "localhost";
	private String port = "5236";
	/**
	 * Base directory from FILE; each mapped workbook name is resolved against it.
	 */
	private File file;
	/**
	 * These five lists are kept in step: entry i of each describes the i-th bracketed mapping, and
	 * runIndex picks it.
	 */
	private ArrayList<String> schemaList;
	private ArrayList<String> tableList;
	private ArrayList<String> fileList;
	private ArrayList<String> sheetList;
	private ArrayList<String> primaryList;
	private int runIndex;
	/**
	 * 2 means override on primary-key conflict, 3 means ignore; any other CONFLICT_OPT value,
	 * absent included, gives 1, which adds no conflict handling.
	 */
	private int conflictOpt;
	private boolean isCreateTable = false;
	/**
	 * The inverse of this becomes the source file's cell-as-string flag, so without a header row
	 * every column is read as VARCHAR.
	 */
	private boolean isRowHeader = true;
	private boolean isErrorContinue = true;
	private File excelFile;
	
	@Override
	protected void parseParams() throws Exception {
		String param = paramsMap.get("FILE");
		if (param == null) {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.imp_excel.file.isEmpty"));
		}

		file = new File(param);
		// USERID is peeled left to right. For example, "scott/tiger@db1:5237" splits to user scott
		// and rest "tiger@db1:5237", then password tiger and rest "db1:5237", then host db1 and
		// port 5237. A value with no "/", "@" or ":" changes nothing.
		param = paramsMap.get("USERID");
		if (param != null) {
			String[] tmp = new String[] { "", param };
			if (tmp[1].contains("/")) {
				tmp = tmp[1].split("/");
				user = tmp[0];
				password = tmp[1];
			}
			if (tmp[1].contains("@")) {
				tmp = tmp[1].split("@");
				password = tmp[0];
				host = tmp[1];
			}
			if (tmp[1].contains(":")) {
				tmp = tmp[1].split(":");
				host = tmp[0];
				port = tmp[1];
			}
		}
		
		param = paramsMap.get("MAPPING");
		if (param == null) {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.imp_excel.mapping.isEmpty"));
		} else {
			int left;
			int right;
			// Each "[...]" is consumed in turn. For example, "[data(xlsx).Sheet1>S1.T1@ID:NAME]"
			// adds file "data.xlsx", sheet "Sheet1", schema S1, table T1 and key columns
			// "\"ID\",\"NAME\"".
			while (param.contains("[") && param.contains("]")) {
				left = param.indexOf("[");
				right = param.indexOf("]", left);
				String map = param.substring(left + 1, right);
				String[] tmp = map.split(">");
				// Only the first dot separates the workbook name from the sheet name.
				int index = tmp[0].indexOf(".");
				if (index != -1) {
					String file = tmp[0].substring(0, index);
					String sheet = tmp[0].substring(index + 1);
					// A parenthesised suffix becomes the extension, so "data(xlsx)" gives
					// "data.xlsx"; without one, ".xls" is appended.
					if((file.contains("(") && file.endsWith(")"))) {
						int left1 = file.indexOf("(");
						fileList.add(file.substring(0, left1) + "." + file.substring(left1+1, file.length()-1).trim());
					}else {
						fileList.add(file + ".xls");
					}
					sheetList.add(sheet);
				} else {
					// Without a sheet part, the workbook name also serves as the sheet name. For
					// example, "[book>T2]" reads sheet "book" from "book.xls".
					if((tmp[0].contains("(") && tmp[0].endsWith(")"))) {
						int left1 = tmp[0].indexOf("(");
						fileList.add(tmp[0].substring(0, left1) + "." + tmp[0].substring(left1+1, tmp[0].length()-1));
					}else {
						fileList.add(tmp[0] + ".xls");
					}
					sheetList.add(tmp[0]);
				}
				String table = tmp[1];
				// Key columns after "@" are colon-separated and each is wrapped in double quotes.
				// A mapping without "@" stores an empty string, so the lists keep the same length.
				if (table.contains("@")) {
					tmp = table.split("@");
					table = tmp[0];
					tmp = tmp[1].split(":");
					StringBuilder column = new StringBuilder();
					for (int j = 0; j < tmp.length; j++) {
						if (j != 0) {
							column.append(",");
						}
						column.append("\"").append(tmp[j]).append("\"");
					}
					primaryList.add(column.toString());
				} else {
					primaryList.add("");

				}
				// An unqualified table goes into a schema named after the connecting user.
				if (table.contains(".")) {
					tmp = table.split("\\.");
					schemaList.add(tmp[0]);
					tableList.add(tmp[1]);
				} else {
					schemaList.add(user);
					tableList.add(table);
				}
				// Parsing continues after the closing bracket, so text between mappings is
				// ignored.
				param = param.substring(right + 1);
			}
		}
		
		param = paramsMap.get("ROW_HEADER");
		if (param != null) {
			// Only "1" enables the flag; any other value disables it. The same holds for
			// ERROR_CONTINUE and CREATE_TABLE.
			isRowHeader = "1".equals(param);
		}
		
		param = paramsMap.get("ERROR_CONTINUE");
		if (param != null) {
			isErrorContinue = "1".equals(param);
		}
		
		param = paramsMap.get("CREATE_TABLE");
		if (param != null) {
			isCreateTable = "1".equals(param);
		}
		
		param = paramsMap.get("CONFLICT_OPT");
			if("2".equals(param)) {
				conflictOpt = 2;
			}else if("3".equals(param)) {
				conflictOpt = 3;
			}else {
				conflictOpt = 1;
			}

		// The first run uses the first mapping.
		runIndex = 0;
	}

	@Override
	public boolean run() throws Exception {
		//准备本次传送的excel文件
		excelFile = new File(file,fileList.get(runIndex));
		super.run();
		// Returns true while another mapping remains, and false after the last.
		runIndex++;
		if (runIndex < fileList.size()) {
			// The next workbook starts once this one's run has ended, whose threads end with it.
			while (executorWork.getExecutorResult() != null && !executorWork.getExecutorResult().isFinished()) {
				MiscUtil.sleep(500);
			}
			// The next workbook goes on in this run's files, so it also waits, as long as the
			// exports wait after a run, for the run's writers to write its summary's end last.
			Paths paths = pluginer.getMetaData().getPaths();
			List<BaseLogData> summarys = ReportGenerator.getSummarys(getPluginType(), paths);
			// Waits at most 10 more polls of 500 ms each, about five seconds, and stops early once
			// the first summary reports its end.
			for (int i = 0; i < 10 && (summarys.isEmpty() || !summarys.get(0).isEnd()); i++) {
				MiscUtil.sleep(500);
				summarys = ReportGenerator.getSummarys(getPluginType(), paths);
			}
			// Clears per-run state before the next mapping's run.
			reset();
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * The workbooks of one command are one run: each after the first takes the first one's
	 * execute id, so the report, log and objects of the run cover them all.
	 */
	@Override
	protected PluginParam createPluginParam() {
		return runIndex == 0 ? super.createPluginParam() : pluginer.getPluginParam(pluginParam.getExecuteId());
	}

	@Override
	public void init(Map<String, String> paramsMap) throws Exception {
		// parseParams appends to these lists without creating them, so they are created before
		// super.init.
		schemaList = new ArrayList<String>(1);
		tableList = new ArrayList<String>(1);
		fileList = new ArrayList<String>(1);
		sheetList = new ArrayList<String>(1);
		primaryList = new ArrayList<String>(1);
		super.init(paramsMap);
	}
	
	@Override
	public void printHelp() {
		super.printHelp();
		System.out.println(Messages.getMessage("dts.tool.help.imp_excel_tool"));
	}
	
	@Override
	public String getExample() {
		return "FILE=/opt USERID=" + "SYSDBA/SYSDBA@localhost:5236";
	}
	
	@Override
	protected IPluginer newPluginer() {
		return new Transformer();
	}
	
	/**
	 * 设置excel
	 */
	@Override
	protected void fillSourcePage(IPluginer transformer) {
		ExcelTransformFile transformFile = new ExcelTransformFile();
		// The full path of the current workbook becomes the only source file.
		transformFile.setDtsFileFullPath(excelFile.getAbsolutePath(), !SystemUtil.isWindows());
		// With a header row, cells keep their own types, which fillSourceFileColumns infers.
		// Without one, all cells are read as strings.
		transformFile.setCellAsString(!isRowHeader);
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setSourceFiles(new TransformFile[] { transformFile });
		
	}
	
	/**
	 * 建立目的端连接
	 */
	@Override
	protected void fillDestPage(IPluginer transformer) {
		DTSSession session = new DTSSession();
		String jdbcURL = null;
		String jdbcDriver = null;
		String character = null;
		Dialect dialect = null;
		boolean useDefaultURL = true;
		// The destination dialect supplies both the driver class name and the URL.
		// Integer.parseInt throws NumberFormatException if the port from USERID is not numeric.
		session.set("UseDefaultURL", String.valueOf(useDefaultURL));
		dialect = transformer.getDestDialect();
		jdbcDriver = dialect.getJdbcDriver();
		jdbcURL = dialect.getJdbcURL(host, Integer.parseInt(port), null, null);
		String dmType = DmVersionShowUtil.getShowDmVersionStr(false);

		// The session names the adapter class as its driver, and the dialect's own driver class is
		// kept under "DriverClassName".
		session.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		session.setJdbcURL(jdbcURL);
		session.setUserName(user);
		session.setPassword(password);
		session.setHost(host);
		session.setPort(port);
		session.set("DriverClassName", jdbcDriver);
		session.setAuthType(0);
		session.set("dmType", String.valueOf(dmType));
		session.setCharSet(character);
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setDestSession(session);
		IDbService transformService = transformer.getDestService();
		// The driver is loaded and attached before connect, and connect must precede the queries
		// below, which all go through this session.
		Driver driver = DriverLoader.loadDriver(null, jdbcDriver, dmType);
		session.setDriver(driver);
		log.info(Messages.getMessage("dts.config.runtime.connect.dest"));
		session.connect();
		// Each type the server reports is registered with the dialect, so later table conversion
		// maps to the server's own type names.
		DataType[] dataTypes = transformService.getDataTypes(session);
		for (DataType dataType : dataTypes) {
			dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
		}
		metaData.setDestCatalog(transformService.getCurrentCatalog(session));
		dialect.setKeywords(transformService.getKeywords(session));
		session.setDialect(dialect);
	}
	
	/**
	 * 设置迁移模式
	 */
	@Override
	protected void fillModePage(IPluginer transformer) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);

		// Builds a single item: the workbook's path as the source schema, the mapped schema as the
		// destination, and only the table strategy.
		List<TransformItem> transformItems = new ArrayList<TransformItem>(3);
		StringBuffer schemaSb = new StringBuffer();
		TransformItem transformItem = new TransformItem();
		transformItem.setSourceSchema(excelFile.getAbsolutePath());
		transformItem.setDestSchema(schemaList.get(runIndex));
		Set<Strategy> transformStrategies = new HashSet<Strategy>();
		transformStrategies.add(Strategy.TRANSFORM_TABLES);
		transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys,
				transformStrategies));
		schemaSb.append(excelFile.getAbsolutePath()).append(",");
		transformItems.add(transformItem);
		
		if (schemaSb.length() > 0) {
			log.info(Messages.getMessage("dts.config.runtime.mode.schema.toTransform",
					new Object[] { schemaSb.deleteCharAt(schemaSb.length() - 1).toString() }));
		}
		else {
			log.info(Messages.getMessage("dts.config.runtime.mode.schema.no.toTransform"));
		}
		
		metaData.setItems(transformItems);
	}
	
	/**
	 * 设置迁移对象
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void fillObjectPage(IPluginer transformer) {
		List<TransformItem> allTransformItems = new ArrayList<TransformItem>();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		TransformItem[] schemaTransformItems = metaData.getTransformItems();
		if (schemaTransformItems != null) {
			allTransformItems.addAll(Arrays.asList(schemaTransformItems));
		}
		// The error-continue setting applies to the whole configuration, not just to this item.
		metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.continueWhenError, isErrorContinue);
		//xlsx不支持多线程
		metaData.getConfig().setMultiThread(false);
		log.info(Messages.getMessage("dts.tool.message.start_fillobject"));
		
		// All four names come from the current mapping. The source schema is empty because a sheet
		// lives directly in the workbook.
		String sourceObject = sheetList.get(runIndex);
		String destObject = tableList.get(runIndex);
		String sourceSchema = "";
		String destSchema = schemaList.get(runIndex);
		TransformItem transformItem = new TransformItem();
		if (isCreateTable) {
			transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create));
		}
		// Every item gets identity-insert and row-by-row insert copying; table creation is added
		// only when CREATE_TABLE is 1.
		transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert));
		transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption,
				Strategy.INSERT_ROW));

		// Conflict handling is added only when overriding or ignoring was asked for and the table
		// is not being created. It uses the quoted key columns parsed from the mapping, which may
		// be empty.
		if (conflictOpt != 1 && !isCreateTable) {
			transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pkConflict, true));
			PkConflictOption option = new PkConflictOption();
			if (conflictOpt == 2) {
				option.setStrategy(Strategy.PK_CONFLICT_OVERRIDE);
			}
			if (conflictOpt == 3) {
				option.setStrategy(Strategy.PK_CONFLICT_IGNORE);
			}
			option.setPkConflictColumns(primaryList.get(runIndex));
			transformItem
					.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pkConflictOption, option));
		}
		transformItem.setSourceSchema(sourceSchema);
		transformItem.setDestSchema(destSchema);
		Table sourceTable = new Table();
		if (metaData.getSourceCatalog() != null) {
			sourceTable.setCatalogName(metaData.getSourceCatalog());
		}
		if (sourceSchema != null) {
			sourceTable.setSchemaName(sourceSchema);
		}
		sourceTable.setName(sourceObject);
		// Columns are filled before the table is set on the item and before convertTable, which
		// derives the destination table from them.
		fillSourceFileColumns(transformer, transformItem, sourceTable);
		transformItem.setSourceTable(sourceTable);

		// The destination table is named from the mapping. With CREATE_TABLE, its definition is
		// converted from the sheet's columns.
		transformItem.createDestObject(metaData.getDestCatalog(), metaData.isDestObjectNameToUpperCase()).setName(destObject);
		if (isCreateTable) {
			transformer.getDialectAdapter().convertTable(transformItem, sourceTable, transformItem.getDestTable(),
					false);
		}
		transformItem.addStrategy(
				ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, 8192, 2, 8192, 8192, 2, 8192));

		allTransformItems.add(transformItem);

		metaData.setItems(allTransformItems);

	}
	
	/**
	 * 根据excel sheet填充源表列信息
	 */
	protected void fillSourceFileColumns(IPluginer transformer, TransformItem transformItem, Table sourceTable) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

		// Opens the workbook that fillSourcePage set as the first source file and stores the
		// opened document on that file.
		String fileName = metaData.getPaths().getDtsFileFullPath(metaData.getSourceFiles()[0].getFile());
		ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileName,
				metaData.getPrivateConfig().readExcelByOpenXml, metaData.getPrivateConfig().readExcelUseXml);

		Object workbook = excelReader.getWorkbook(fileName);
		metaData.getSourceFiles()[0].setDocument(workbook);
		// A sheet name missing from the workbook stops the import with a RuntimeException.
		Object sheet = excelReader.getSheet(workbook, sourceTable.getName());
		if (sheet == null) {
			throw new RuntimeException(Messages.getMessage("dts.error.sheet.notfind",
					new Object[] { sourceTable.getName() }));
		}

		// 根据sheet获取列数
		int columnCount = excelReader.getColumnCount(sheet);
		Column[] columns = new Column[columnCount];
		String columnName = null;
		// Counts only unnamed columns. For example, headers "ID", "", "NAME", "" give ID, COL1,
		// NAME, COL2.
		int unnamedColumnCount = 0;
		String[][] rows = null;
		// The streaming reader is used only for .xlsx files when readExcelByOpenXml is set. If
		// getRow fails, rows stays null.
		if (metaData.getPrivateConfig().readExcelByOpenXml && fileName.toLowerCase().endsWith(".xlsx")) {
			try {
				rows = ((ExcelStreamReader) excelReader).getRow(workbook, sheet, 1);
			} catch (Exception e) {
			}
		}
		for (int j = 0; j < columnCount; j++) {

			if (metaData.getPrivateConfig().readExcelByOpenXml && fileName.toLowerCase().endsWith(".xlsx")) {
				// A lookup that throws leaves the name null, so the column gets a COLn name.
				try {
					columnName = ((ExcelStreamReader) excelReader).getCellValue(workbook, rows, j);
				} catch (Exception e) {
					columnName = null;
				}
			} else {
				// Outside streaming, names are read from row 0 of the sheet.
				columnName = excelReader.getCellValue(sheet, 0, j);
			}
			// 获取不到名字的列，按COLn命名
			if (StringUtil.isEmpty(columnName)) {
				columnName = "COL" + String.valueOf(++unnamedColumnCount);
			}

			Column column = new Column();
			column.setColumnName(columnName);
			// 以字符串形式读取数据
			if (((ExcelTransformFile) metaData.getSourceFiles()[0]).isCellAsString()) {
				column.setColumnType(Types.VARCHAR);
				column.setColumnTypeName("VARCHAR");
				column.setPrecision(200);
			} else {
				// 按第二行单元格判断列类型
				int i = 1;
				int columnDataType = excelReader.getCellDataType(sheet, i, j);
				switch (columnDataType) {
				case Types.DATE:
					column.setColumnType(Types.DATE);
					column.setColumnTypeName("DATE");
					break;
				case Types.DECIMAL:
					column.setColumnType(Types.DECIMAL);
					column.setColumnTypeName("DECIMAL");
					break;
				case Types.BIGINT:
					column.setColumnType(Types.BIGINT);
					column.setColumnTypeName("BIGINT");
					break;
				case Types.DOUBLE:
					column.setColumnType(Types.DOUBLE);
					column.setColumnTypeName("DOUBLE");
					break;
				case Types.BOOLEAN:
					column.setColumnType(Types.BOOLEAN);
					column.setColumnTypeName("BOOLEAN");
					break;
				case Types.TIME:
					column.setColumnType(Types.TIME);
					column.setColumnTypeName("TIME");
					break;
				case Types.TIMESTAMP:
					column.setColumnType(Types.TIMESTAMP);
					column.setColumnTypeName("TIMESTAMP");
					break;
				case Types.VARCHAR:
					column.setColumnType(Types.VARCHAR);
					column.setColumnTypeName("VARCHAR");
					column.setPrecision(200);
					break;
				}
			}
			// Every column is nullable, since the sheet gives no constraint information.
			column.setNullable(true);
			columns[j] = column;
		}

		sourceTable.setColumns(columns);
	}
}
