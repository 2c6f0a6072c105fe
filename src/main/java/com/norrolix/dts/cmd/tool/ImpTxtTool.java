/*
 * Imports delimited text files into one destination table by turning command-line parameters into
 * transformer metadata. parseParams fills the fields from the parameter map. fillSourcePage
 * detects each file's encoding and reads its first row to fix the column count and names.
 * fillDestPage builds and connects the destination session, and fillModePage and fillObjectPage
 * build one transform item per file. fillObjectPage looks up the source files registered by
 * fillSourcePage and uses the destination catalog set by fillDestPage, so both must run before it.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.Constant;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PkConflictOption;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.DmVersionShowUtil;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.dts.plugin.txt.dm7.transformer.Transformer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Driver;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImpTxtTool extends Tool {

	private String user = "SYSDBA";
	private String password = "SYSDBA";
	private String host = "localhost";
	private String port = "5236";
	/**
	 * Regular files whose names end in ".txt", case-sensitive. They come either from the FILE path
	 * itself or from the direct children of a FILE directory; subdirectories are not searched. The
	 * array can be empty.
	 */
	private File[] files;
	private String schema;
	private String table;
	private String columnSeparator;
	private String rowSeparator;
	private int conflictOpt;// 主键冲突处理策略：1-无，2-覆盖，3-忽略
	/**
	 * Stays null unless PRIMARY is given and conflictOpt is not 1.
	 */
	private String primaryColumns;
	private boolean isCreateTable = false;
	private boolean isRowHeader = true;
	private boolean isErrorContinue = true;

	@Override
	protected void parseParams() throws Exception {
		String param = paramsMap.get("FILE");
		if (param == null) {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.imp_txt.file.isEmpty"));
		}

		ArrayList<File> fileList = new ArrayList<File>(1);
		File file = new File(param);
		// A path that exists but does not end in ".txt" is not a directory either, so it falls
		// through to the error branch.
		if (file.isFile() && file.getName().endsWith(".txt")) {
			fileList.add(file);
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int k = 0; k < files.length; k++) {
				if (files[k].isFile() && files[k].getName().endsWith(".txt")) {
					fileList.add(files[k]);
				}
			}
		} else {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.imp_txt.file.patherror", new Object[] { param }));
		}
		this.files = fileList.toArray(new File[fileList.size()]);

		// USERID
		param = paramsMap.get("USERID");
		// Each separator shifts the parse onto the remainder. For example, "u/p@h:1234" splits on
		// "/" into u and "p@h:1234", then on "@" into p and "h:1234", then on ":" into host h and
		// port 1234. A value with no separators changes nothing. "x@h" sets the password to x and
		// the host to h, and keeps the default user.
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

		param = paramsMap.get("TABLE");
		if (param == null) {
			throw new Exception(Messages.getMessage("dts.tool.error.checkparams.imp_txt.table.isEmpty"));
		} else {
			// "S.T" gives schema S and table T; without a dot, the schema defaults to the user
			// name.
			if (param.contains(".")) {
				String[] tmp = param.split("\\.");
				schema = tmp[0];
				table = tmp[1];
			} else {
				schema = user;
				table = param;
			}
		}
		param = paramsMap.get("ROW_HEADER");
		if (param != null) {
			// Only "1" enables the flag; any other supplied value disables it. The next two flags
			// follow the same rule.
			isRowHeader = "1".equals(param) ? true : false;
		}
		param = paramsMap.get("ERROR_CONTINUE");
		if (param != null) {
			isErrorContinue = "1".equals(param) ? true : false;
		}
		param = paramsMap.get("CREATE_TABLE");
		if (param != null) {
			isCreateTable = "1".equals(param) ? true : false;
		}
		param = paramsMap.get("COL_SPEARATOR");
		if (param != null) {
			columnSeparator = param;
		}
		param = paramsMap.get("ROW_SPEARATOR");
		if (param != null) {
			rowSeparator = param;
		}
		param = paramsMap.get("CONFLICT_OPT");
		// Any value other than "2" or "3", including a missing one, selects 1.
		if ("2".equals(param)) {
			conflictOpt = 2;
		} else if ("3".equals(param)) {
			conflictOpt = 3;
		} else {
			conflictOpt = 1;
		}

		// For example, PRIMARY "ID:CODE" becomes "ID","CODE" with each name in double quotes,
		// joined by a comma.
		if (conflictOpt != 1) {
			param = paramsMap.get("PRIMARY");
			if (param != null) {
				String[] tmp = param.split(":");
				StringBuilder column = new StringBuilder(param.length() * 2);
				for (int j = 0; j < tmp.length; j++) {
					if (j != 0) {
						column.append(",");
					}
					column.append("\"").append(tmp[j]).append("\"");
				}
				this.primaryColumns = column.toString();
			}
		}
	}

	@Override
	public void init(Map<String, String> paramsMap) throws Exception {
		super.init(paramsMap);
	}

	@Override
	public void printHelp() {
		System.out.println(Messages.getMessage("dts.tool.help.imp_txt_tool"));
	}

	@Override
	public String getExample() {
		return "FILE=/opt USERID=SYSDBA/SYSDBA@localhost:5236";
	}

	@Override
	protected IPluginer newPluginer() {
		return new Transformer();
	}

	@Override
	protected void fillSourcePage(IPluginer transformer) {
		// With no files, no source files are registered in the metadata.
		if (files == null || files.length <= 0) {
			return;
		}
		List<TransformFile> transformFiles = new ArrayList<TransformFile>();
		boolean isLinux = !SystemUtil.isWindows();
		for (File file : files) {
			TxtTransformFile transformFile = new TxtTransformFile();
			transformFile.setDtsFileFullPath(file.getAbsolutePath(), isLinux);
			// This is a placeholder; the detected charset replaces it below.
			transformFile.setEncoding(Constant.ENCODING_SELF_DETECT);
			if (this.columnSeparator != null) {
				transformFile.setColumnSeparator(this.columnSeparator);
			}
			if (this.rowSeparator != null) {
				// ROW_SPEARATOR is given as a hex string. It is decoded to bytes and turned into a
				// String with the platform default charset.
				transformFile.setRowSeparator(new String(StringUtil.hexStringToBytes(this.rowSeparator)));
			}
			transformFile.setShowColumnHeaders(ImpTxtTool.this.isRowHeader);

			Reader reader = null;
			try {
				InputStream inputStream = null;
				EncodingDetector encodingDetector = new EncodingDetector();

				// The path is resolved through the metadata's path helper from the file stored on
				// transformFile, not from the original File.
				String filePath = transformer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
				int type = encodingDetector.detectEncoding(new File(filePath), 10000);
				// The detector returns an index that selects the Java charset name.
				String encoding = Encoding.javaname[type];
				transformFile.setEncoding(encoding);

				inputStream = new FileInputStream(filePath);
				// Skips the byte count returned by isBomFile, so the first column name does not
				// start with byte-order-mark characters.
				inputStream.skip(FileUtil.isBomFile(new File(filePath), transformFile.getEncoding()));
				InputStreamReader in = new InputStreamReader(inputStream, transformFile.getEncoding());
				reader = new BufferedReader(in, 1024 * 100);

				TxtDbDialectAdapter txtDbDialectAdapter = (TxtDbDialectAdapter) transformer
						.getDialectAdapter();
				// Only the first row is read. Its cell count becomes the column count, and without
				// a header its values serve only to give that count.
				String[] columnNames = txtDbDialectAdapter.readRow(reader, transformFile);
				transformFile.setColumnCount(columnNames.length);
				// 判断是否有行头.
				if (transformFile.isShowColumnHeaders()) {
					transformFile.setColumnNames(columnNames);
				} else {
					transformFile.setColumnNames(new String[0]);
				}
			} catch (Exception e) {
				// Any read or detection failure aborts setup as an unchecked exception, with the
				// cause kept.
				throw new RuntimeException(Messages.getMessage("error.readfile"), e);
			} finally {
				if (reader != null) {
					try {
						// A failure to close is ignored so that the file is still added to the
						// list.
						reader.close();
					} catch (IOException e) {
					}
				}
			}
			transformFiles.add(transformFile);
		}
		((TransformerMetaData) transformer.getMetaData())
				.setSourceFiles(transformFiles.toArray(new TxtTransformFile[transformFiles.size()]));
	}

	@Override
	protected void fillDestPage(IPluginer transformer) {
		DTSSession session = new DTSSession();
		String jdbcURL = null;
		String jdbcDriver = null;
		String character = null;
		Dialect dialect = null;

		boolean useDefaultURL = true;

		session.set("UseDefaultURL", String.valueOf(useDefaultURL));

		dialect = transformer.getDestDialect();
		jdbcDriver = dialect.getJdbcDriver();
		// Integer.parseInt throws NumberFormatException if the parsed port is not numeric.
		jdbcURL = dialect.getJdbcURL(host, Integer.parseInt(port), (String) null, (String) null);

		String dmType = DmVersionShowUtil.getShowDmVersionStr(false);

		// The session uses the adapter class, and the real driver class name is stored separately
		// under "DriverClassName".
		session.setDriverClass("com.norrolix.dts.driver.DriverAdapter");
		session.setJdbcURL(jdbcURL);
		session.setUserName(user);
		session.setPassword(password);
		session.setHost(host);
		session.setPort(port);
		session.set("DriverClassName", jdbcDriver);
		session.setAuthType(0);
		session.set("dmType", String.valueOf(dmType));
		// character is never assigned, so the charset is passed as null.
		session.setCharSet(character);

		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		metaData.setDestSession(session);

		// 连接
		IDbService transformService = transformer.getDestService();

		// do connect.
		Driver driver = DriverLoader.loadDriver(null, jdbcDriver, dmType);
		session.setDriver(driver);
		log.info(Messages.getMessage("dts.config.runtime.connect.dest"));
		// Connecting must come first, because data types, the catalog and keywords are all queried
		// over this session.
		session.connect();

		DataType[] dataTypes = transformService.getDataTypes(session);
		for (DataType dataType : dataTypes) {
			// Each destination type code is registered with its name, so the dialect can map
			// column types when convertTable creates the table.
			dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
		}

		metaData.setDestCatalog(transformService.getCurrentCatalog(session));
		dialect.setKeywords(transformService.getKeywords(session));

		session.setDialect(dialect);
	}

	@Override
	protected void fillModePage(IPluginer transformer) {
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
		// One item is built per file, and its source schema is the file's absolute path.
		metaData.setTransformMode(TransformMode.SELECT_OBJECT);

		List<TransformItem> transformItems = new ArrayList<TransformItem>(3);
		StringBuffer schemaSb = new StringBuffer();

		for (int i = 0; i < files.length; i++) {
			TransformItem transformItem = new TransformItem();
			transformItem.setSourceSchema(files[i].getAbsolutePath());
			transformItem.setDestSchema(this.schema);
			Set<Strategy> transformStrategies = new HashSet<Strategy>();
			transformStrategies.add(Strategy.TRANSFORM_TABLES);
			transformItem
					.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, transformStrategies));
			schemaSb.append(files[i].getAbsolutePath() + ",");
			transformItems.add(transformItem);
		}
		// The trailing comma is removed before logging the joined path list.
		if (schemaSb.length() > 0) {
			log.info(Messages.getMessage("dts.config.runtime.mode.schema.toTransform",
					new Object[] { schemaSb.deleteCharAt(schemaSb.length() - 1).toString() }));
		} else {
			log.info(Messages.getMessage("dts.config.runtime.mode.schema.no.toTransform"));
		}
		metaData.setItems(transformItems);
	}

	@Override
	protected void fillObjectPage(IPluginer transformer) {
		List<TransformItem> allTransformItems = new ArrayList<TransformItem>();
		TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

		TransformItem[] schemaTransformItems = metaData.getTransformItems();
		if (schemaTransformItems != null) {
			allTransformItems.addAll(Arrays.asList(schemaTransformItems));
		}
		metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.continueWhenError, this.isErrorContinue);
		// Files are processed on a single thread.
		metaData.getConfig().setMultiThread(false);
		log.info(Messages.getMessage("dts.tool.message.start_fillobject"));
		TransformItem transformItem = null;
		for (int i = 0; i < files.length; i++) {
			// The source table name and schema are both the bare file name. fillSourceFileColumns
			// hashes that name to find the registered file. All files target the same destination
			// table.
			String sourceObject = files[i].getName();
			String destObject = this.table;
			String sourceSchema = files[i].getName();
			String destSchema = this.schema;

			transformItem = new TransformItem();

			if (this.isCreateTable) {
				transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create));
			}

			transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert));
			transformItem.addStrategy(
					ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));

			if (this.conflictOpt != 1) {
				// Conflict handling is only configured when the tool does not create the table, so
				// CONFLICT_OPT and PRIMARY have no effect with CREATE_TABLE=1.
				if (!this.isCreateTable) {
					transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pkConflict, true));

					PkConflictOption option = new PkConflictOption();
					if (this.conflictOpt == 2) {
						option.setStrategy(Strategy.PK_CONFLICT_OVERRIDE);
					}
					if (this.conflictOpt == 3) {
						option.setStrategy(Strategy.PK_CONFLICT_IGNORE);
					}
					option.setPkConflictColumns(this.primaryColumns);
					transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pkConflictOption, option));
				}
			}

			transformItem.setSourceSchema(sourceSchema);
			transformItem.setDestSchema(destSchema);
			Table sourceTable = new Table();
			sourceTable.setCatalogName(metaData.getSourceCatalog());
			if (sourceSchema != null) {
				sourceTable.setSchemaName(sourceSchema);
			}
			sourceTable.setName(sourceObject);

			fillSourceFileColumns(transformer, transformItem, sourceTable);

			transformItem.setSourceTable(sourceTable);
			// The destination object is created in the catalog read in fillDestPage and named
			// after the TABLE parameter.
			transformItem.createDestObject(metaData.getDestCatalog(), metaData.isDestObjectNameToUpperCase()).setName(destObject);
			if (this.isCreateTable) {
				// Destination columns are derived from the VARCHAR source columns only when the
				// table is being created.
				transformer.getDialectAdapter().convertTable(transformItem, sourceTable, transformItem.getDestTable(), false);
			}
			transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, 8192, 2, 8192,
					8192, 2, 8192));

			allTransformItems.add(transformItem);
		}
		metaData.setItems(allTransformItems);
	}

	protected void fillSourceFileColumns(IPluginer transformer, TransformItem transformItem, Table sourceTable) {
		// A file is matched by comparing MD5 hashes of the schema name and each file's DTS file
		// name; the first match is used.
		String fileId = StringUtil.md5(sourceTable.getSchemaName());
		TxtTransformFile txtTransformFile = null;

		for (TransformFile transformFile : ((TransformerMetaData) transformer.getMetaData()).getSourceFiles()) {
			if (StringUtil.md5(transformFile.getDtsFileName()).equals(fileId)) {
				transformItem.setTransformFile(transformFile);
				txtTransformFile = (TxtTransformFile) transformFile;
				break;
			}
		}

		int columnCount = txtTransformFile.getColumnCount();
		Column[] columns = new Column[columnCount];
		for (int j = 0; j < columnCount; j++) {
			Column column = new Column();
			if (txtTransformFile.isShowColumnHeaders()) {
				column.setColumnName(txtTransformFile.getColumnNames()[j].toString());
			} else {
				// Without a header, the names are COL1, COL2 and so on in column order.
				column.setColumnName(new StringBuilder("COL").append(j + 1).toString());
			}
			// Every source column is a nullable VARCHAR of precision 200.
			column.setColumnType(Types.VARCHAR);
			column.setColumnTypeName("VARCHAR");
			column.setPrecision(200);
			column.setNullable(true);
			columns[j] = column;
		}
		sourceTable.setColumns(columns);
	}
}
