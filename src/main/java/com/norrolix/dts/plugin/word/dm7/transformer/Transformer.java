/*
 * Plugs Word-to-DM7 transfer into the framework: it supplies DM7 dialects and a DM7 database
 * service, a Word dialect adapter, the Word executor and CopyDataTask for copying data, and it
 * builds source table definitions from the Word file. createItem, fillWordFileInfo and
 * fillTransformObject work in two modes. When the file is read as strings, one table named after
 * the file takes its columns from the first row read through the dialect adapter. Otherwise each
 * Word table becomes one table whose index is kept in tmpObjId. Every column is a nullable VARCHAR
 * with the global varchar precision, and fillTransformObject caches the loaded document on the
 * first source file for the copy tasks.
 */
package com.norrolix.dts.plugin.word.dm7.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.word.WordHandlerFactory;
import com.norrolix.common.word.WordReader;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.WordDbDialectAdapter;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;
import com.norrolix.dts.plugin.word.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.word.dm7.task.CopyDataTask;

import java.io.Reader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;

public class Transformer extends ToDmTransformer {
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.word.dm7.gui.wizard.TransformWizard";

	private Dialect sourceDialect;

	private Dialect destDialect;

	/**
	 * dest database service
	 */
	private IDbService destService;

	public Transformer() {
		sourceDialect = new Dm7Dialect();
		destDialect = new Dm7Dialect();
		destService = new Dm7DbService();
		getMetaData().getConfig().setMultiThread(false);
	}

	@Override
	public int getId() {
		return PluginId.WORD_DM7;
	}

	@Override
	public String getWizard() {
		return WIZARD_CLASS;
	}

	@Override
	protected IConfiguration createConfiguration() {
		return new TransformerConfiguration();
	}

	@Override
	public Category getCategory() {
		return FILE_TO_DM;
	}

	@Override
	protected DialectAdapter createDialectAdapter() {
		return new WordDbDialectAdapter(this);
	}

	@Override
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	/**
	 * The source is a Word file rather than a database, so there is no source service.
	 */
	@Override
	public IDbService getSourceService() {
		return null;
	}

	@Override
	public IDbService getDestService() {
		return destService;
	}

	@Override
	public Dialect getSourceDialect() {
		return sourceDialect;
	}

	@Override
	public Dialect getDestDialect() {
		return destDialect;
	}

	@Override
	public TransformerExecutor createExecutor() {
		return new WordTransformerExecutor();
	}

	/**
	 * Only copy-data tasks read the Word file through CopyDataTask; every other task type is built
	 * by the base transformer.
	 */
	@Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		if (taskType == TaskType.COPY_DATA) {
			return new CopyDataTask(this, transformItem);
		} else {
			return super.createTask(transformItem, taskType);
		}
	}

	@Override
	public int getSourceType() {
		return DataSourceType.WORD;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	/**
	 * Builds items from the first source file and gives them the destination schema of the first
	 * SCHEMA item among the metadata's transform items.
	 */
	@Override
	public List<BaseItem> createObjectItems(String id, Function fun) {
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		WordTransformFile wordTransformFile = (WordTransformFile) metaData.getSourceFiles()[0];
		TransformItem[] items = metaData.getTransformItems();
		List<BaseItem> transformItems = new ArrayList<>(5);
		if (wordTransformFile.isReadString()) {
			List<BaseItem> itemList = createItem(wordTransformFile);
			if (itemList == null || itemList.size() == 0) {
				return transformItems;
			}
			// In string mode createItem builds at most one item, so only that first one is used.
			TransformItem transformItem = (TransformItem) itemList.get(0);
			TransformItem schItem = null;
			for (TransformItem item : items) {
				if (item.getItemType() == ItemType.SCHEMA) {
					schItem = item;
					break;
				}
			}
			// With no schema item, or one lacking the transform-tables strategy, nothing is
			// transferred and an empty list is returned.
			if (schItem == null || !schItem.containStrategy(ObjectStrategyConfigs.schObjectStrategys, Strategy.TRANSFORM_TABLES)) {
				return new ArrayList<>();
			}
			transformItem.setDestSchema(schItem.getDestSchema());
			transformItem.setCreateSchema(this.needCreateSchema(schItem));
			transformItems.add(transformItem);
		} else {
			List<BaseItem> itemList = createItem(wordTransformFile);
			if (itemList == null || itemList.size() == 0) {
				return transformItems;
			}
			TransformItem schItem = null;
			for (TransformItem item : items) {
				if (item.getItemType() == ItemType.SCHEMA) {
					schItem = item;
					break;
				}
			}
			for (int i = 0; i < itemList.size(); i++) {
				TransformItem item = (TransformItem) itemList.get(i);
				// Without a schema item no table item is added, so the result is empty; the
				// schema-creation flag comes from needCreateSchema on that item.
				if (schItem != null) {
					String schema = schItem.getDestSchema();
					item.setDestSchema(schema);
					item.setCreateSchema(this.needCreateSchema(schItem));
					transformItems.add(item);
				}
			}
		}
		return transformItems;
	}

	/**
	 * Turns the Word file into source table items. In string mode one table takes the file's base
	 * name and gets its column names from the header row, or COL1, COL2 and so on. In table mode
	 * each Word table before the first one with no columns becomes a table, with its index in
	 * tmpObjId and the file name as its schema.
	 */
	@Override
	public List<BaseItem> createItem(TransformFile file) {
		WordTransformFile wordTransformFile = (WordTransformFile) file;
		String fileName = wordTransformFile.getDtsFileName();
		List<BaseItem> transformItems = new ArrayList<>();
		// The global varcharPrecision strategy sets the length of every VARCHAR column built here.
		int precison = this.getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision).intValue();
		if (wordTransformFile.isReadString()) {
			// A column count of zero or less means the first row has not been read yet.
			if (wordTransformFile.getColumnCount() <= 0) {
				fillWordFileInfo(wordTransformFile);
			}
			// 构建对象
			TransformItem transformItem = null;
			Table table = new Table();
			table.setType(ItemType.TABLE);
			table.setName(FileUtil.getFileNameWithoutExtension(fileName));
			int columnCount = wordTransformFile.getColumnCount();
			Column[] columns = new Column[columnCount];
			for (int j = 0; j < columnCount; j++) {
				Column column = new Column();
				if (wordTransformFile.isShowColumnHead()) {
					try {
						// If the header has fewer names than there are columns, the exception is
						// printed and that column is left without a name.
						column.setColumnName(wordTransformFile.getColumnNames()[j].toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					column.setColumnName("COL" + (j + 1));
				}
				column.setColumnType(Types.VARCHAR);
				column.setColumnTypeName("VARCHAR");
				column.setPrecision(precison);
				column.setNullable(true);
				columns[j] = column;
			}
			// A file with zero columns gives no item, so callers get an empty list.
			if (columns != null && columns.length > 0) {
				table.setColumns(columns);
				transformItem = new TransformItem();
				transformItem.setSourceSchema(fileName);
				transformItem.setSourceTable(table);
				transformItem.setTransformFile(wordTransformFile);
				transformItems.add(transformItem);
			}
		} else {
			// 构建对象
			String filePath = getMetaData().getPaths().getDtsFileFullPath(wordTransformFile.getFile());
			WordReader wordReader = WordHandlerFactory.getWordReader(filePath);
			Object document = null;
			try {
				document = wordReader.getDocument(filePath);
				List<String> tableNames = new ArrayList<String>();
				// The text of paragraph i names table i. A document that is not XWPF fails the
				// cast, so the list is cleared and names fall back to the file name plus the
				// index. For example, table 2 of "report" becomes "report2". Blank or repeated
				// paragraph text also falls back to that name.
				try {
					List<XWPFParagraph> paragraphs = ((XWPFDocument) document).getParagraphs();
					for (XWPFParagraph paragraph : paragraphs) {
						tableNames.add(paragraph.getText());
					}
				} catch (Exception e) {
					// 非XWPF文档不取段落作表名
					tableNames.clear();
				}
				int tableCount = wordReader.getTableCount(document);
				Set<String> usedNames = new HashSet<>();
				TransformItem transformItem = null;
				for (int i = 0; i < tableCount; i++) {
					Object table = wordReader.getTable(document, i);
					Table strTable = new Table();
					// The table index is stored so CopyDataTask and fillTransformObject can fetch
					// the same Word table again.
					strTable.setTmpObjId(i);
					strTable.setType(ItemType.TABLE);
					strTable.setSchemaName(file.getDtsFileName());
					String tableName = i < tableNames.size() && tableNames.get(i) != null ? tableNames.get(i).trim() : null;
					// usedNames.add returns false for a name already taken, which is how a repeat
					// is caught; the fallback name is recorded too.
					if (StringUtil.isEmpty(tableName) || !usedNames.add(tableName)) {
						tableName = FileUtil.getFileNameWithoutExtension(filePath) + i;
						usedNames.add(tableName);
					}
					strTable.setName(tableName);
					int columnCount = wordReader.getColumnCount(table);
					// A table with no columns ends the loop, so it and every later table are left
					// out.
					if (columnCount == 0) {
						break;
					}
					Column[] columns = new Column[columnCount];
					int autoColumn = 0;
					for (int j = 0; j < columnCount; j++) {
						String columnName;
						if (wordTransformFile.isShowColumnHead()) {
							// Header cells in row 0 name the columns; a blank cell is numbered by
							// how many blanks came before it, so headers ID, blank, blank give ID,
							// COL1, COL2.
							columnName = wordReader.getCellValue(table, 0, j);
							if (StringUtil.isEmpty(columnName)) {
								autoColumn++;
								columnName = "COL" + String.valueOf(autoColumn);
							}
						} else {
							// Without a header the names are zero-based here: COL0, COL1 and so
							// on.
							columnName = "COL" + String.valueOf(j);
						}
						Column column = new Column();
						column.setColumnName(columnName);
						column.setColumnType(Types.VARCHAR);
						column.setColumnTypeName("VARCHAR");
						column.setPrecision(precison);
						column.setNullable(true);
						columns[j] = column;
					}
					strTable.setColumns(columns);
					transformItem = new TransformItem();
					transformItem.setSourceSchema(fileName);
					transformItem.setSourceTable(strTable);
					transformItems.add(transformItem);
				}
			} finally {
				// Close failures are ignored so they cannot replace the result or an exception
				// already thrown.
				if (document != null) {
					try {
						wordReader.close(document);
					} catch (Exception ignored) {
					}
				}
			}
		}
		return transformItems;
	}

	/**
	 * Description:Word附加信息，主要是获取列名
	 * 
	 * @param transformFile
	 */
	public void fillWordFileInfo(WordTransformFile transformFile) {
		Reader reader = null;
		try {
			String filePath = getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
			// Only string mode is handled; in table mode this method does nothing.
			if (transformFile.isReadString()) {
				// 使用dialectAdapter读取第一条数据,注意:此时的字段类型有些以字符串来代替
				WordReader wordReader = null;
				try {
					wordReader = WordHandlerFactory.getWordReader(filePath);
					WordDbDialectAdapter wordDbDialectAdapter = (WordDbDialectAdapter) getDialectAdapter();
					// The row position is reset so the read returns the file's first row, whose
					// length fixes the column count.
					wordDbDialectAdapter.setCurrentRowSize(0);
					String[] strings = wordDbDialectAdapter.readRow(wordReader, transformFile);
					transformFile.setColumnCount(strings.length);
					// 表头,以第一行为列名
					if (transformFile.isShowColumnHead()) {
						// With a header the first row gives the column names; without one the
						// position is reset to zero again so that row is read once more later as
						// data, and the names are left empty.
						transformFile.setColumnNames(strings);
					} else {
						// 则第一条数据读取无效，需重新读取
						wordDbDialectAdapter.setCurrentRowSize(0);
						transformFile.setColumnNames(new String[0]);
					}
				} catch (Exception e) {
					// Any failure, including a null row, is wrapped in a ServiceException.
					throw new ServiceException(e);
				} finally {
					if (wordReader != null) {
						wordReader = null;
					}
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		} finally {
			MiscUtil.close(reader);
		}
	}

	/**
	 * Builds the single schema item: its source schema is the file name, the given strategies are
	 * deduplicated through a set, and the destination schema is the current schema of the
	 * destination session.
	 */
	@Override
	public List<BaseItem> createSchemaItems(String id, Strategy[] strategies) {
		List<BaseItem> totalTransforms = new ArrayList<>();
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		String fileName = metaData.getSourceFiles()[0].getDtsFileName();
		TransformItem transformItem = new TransformItem();
		transformItem.setSourceSchema(fileName);
		Set<Strategy> strategys = new HashSet<>();
		for (Strategy transformStrategy : strategies) {
			strategys.add(transformStrategy);
		}
		transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
		transformItem.setDestSchema(this.getDestService().getCurrentSchema(getMetaData().getDestSession()));
		totalTransforms.add(transformItem);
		return totalTransforms;
	}

	/**
	 * Both cases insert rows with identity insert on; a missing destination table is created
	 * first.
	 */
	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();
		if (destTableExist) { // exist
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, Boolean.valueOf(true)));
		} else { // not exist
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, Boolean.valueOf(true)));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, Boolean.valueOf(true)));
		}
		return strategies;
	}

	/**
	 * Destination objects are filled by the base class; on the source side only tables are filled,
	 * and they are filled from the Word file.
	 */
	@Override
	public void fillTransformObject(int itemType, List<TransformObject> objects, List<Set<DbFillStrategy>> strategys, IDbService service, Session session,
			boolean source) {
		if (!source) {
			super.fillTransformObject(itemType, objects, strategys, service, session, source);
			return;
		}
		if (itemType != ItemType.TABLE) {
			return;
		}
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		WordTransformFile wordTransformFile = (WordTransformFile) metaData.getSourceFiles()[0];
		String fileName = this.getMetaData().getPaths().getDtsFileFullPath(wordTransformFile.getFile());
		WordReader wordReader = WordHandlerFactory.getWordReader(fileName);
		// The document loaded here is cached on the first source file, so CopyDataTask reuses it
		// instead of opening the file again.
		Object document = wordReader.getDocument(fileName);
		metaData.getSourceFiles()[0].setDocument(document);
		int precison = metaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision).intValue();
		if (wordTransformFile.isReadString()) {
			int columnCount = wordTransformFile.getColumnCount();
			// Minus one marks a column count not read yet; fillWordFileInfo then reads the first
			// row.
			if (columnCount == -1) {
				fillWordFileInfo(wordTransformFile);
				columnCount = wordTransformFile.getColumnCount();
			}
			// String mode describes one table, so only the first object receives these columns.
			Column[] columns = new Column[columnCount];
			for (int j = 0; j < columnCount; j++) {
				Column column = new Column();
				if (wordTransformFile.showColumnHead) {
					try {
						column.setColumnName(wordTransformFile.getColumnNames()[j].toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					column.setColumnName("COL" + (j + 1));
				}
				column.setColumnType(Types.VARCHAR);
				column.setColumnTypeName("VARCHAR");
				column.setPrecision(precison);
				column.setNullable(true);
				columns[j] = column;
			}
			((Table) objects.get(0)).setColumns(columns);
		} else {
			for (Object object : objects) {
				Table strTable = (Table) object;
				// tmpObjId holds the Word table index set by createItem.
				Object table = wordReader.getTable(document, (int) strTable.getTmpObjId());
				int columnCount = wordReader.getColumnCount(table);
				Column[] columns = new Column[columnCount];
				int autoColumn = 0;
				for (int j = 0; j < columnCount; j++) {
					String columnName;
					if (wordTransformFile.isShowColumnHead()) {
						// Naming matches createItem, so the columns read here agree with the items
						// built there.
						columnName = wordReader.getCellValue(table, 0, j);
						if (StringUtil.isEmpty(columnName)) {
							autoColumn++;
							columnName = "COL" + String.valueOf(autoColumn);
						}
					} else {
						columnName = "COL" + String.valueOf(j);
					}
					Column column = new Column();
					column.setColumnName(columnName);
					column.setColumnType(Types.VARCHAR);
					column.setColumnTypeName("VARCHAR");
					column.setPrecision(precison);
					column.setNullable(true);
					columns[j] = column;
				}
				strTable.setColumns(columns);
			}
		}
	}

}
