/*
 * Imports a delimited text file into a DM7 database table by turning each source file into one
 * table item whose columns are all nullable VARCHAR. Column count and names come from the file's
 * first row, which is read once and cached on the TxtTransformFile; the file's encoding is
 * detected and stored at the same time when none is set. For data copying, a file is split into
 * byte ranges whose cut points are moved to row ends, and one CopyDataTask is created per range.
 * The source side has no database service; all source reading goes through the TxtDbDialectAdapter
 * created here.
 */
package com.norrolix.dts.plugin.txt.dm7.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.Encoding;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.dts.core.Constant;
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
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.dialect.TxtDbDialectAdapter;
import com.norrolix.dts.plugin.support.task.BaseCopyDataTask;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;
import com.norrolix.dts.plugin.txt.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.txt.dm7.task.CopyDataTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

public class Transformer extends ToDmTransformer {
	private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.txt.dm7.gui.wizard.TransformWizard";

	/**
	 * Destination service and both dialects are created once per transformer and returned by the
	 * getters below.
	 */
	private IDbService destService = new Dm7DbService();

	private Dialect sourceDialect = new Dm7Dialect();

	private Dialect destDialect = new Dm7Dialect();

	public Transformer() {
		// Starts with multi-threading switched off in the config; file splitting below is instead
		// controlled per file by isMultiThreadTranfer.
		getMetaData().getConfig().setMultiThread(false);
	}

	@Override
	protected DialectAdapter createDialectAdapter() {	
		return new TxtDbDialectAdapter(this);
	}

	@Override
	public int getId() {
		return PluginId.TXT_DM7;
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
	protected TransformerMetaData createMetaData() {
		return new DmTransformerMetaData(this);
	}

	@Override
	public Category getCategory() {
		return FILE_TO_DM;
	}

	@Override
	public IDbService getSourceService() {
		// Returns null, so callers must not rely on a source database service for this plugin.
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
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		// Only COPY_DATA tasks get the text-specific CopyDataTask; every other task type is built
		// by the parent.
		if (taskType == TaskType.COPY_DATA) {
			return new CopyDataTask(this, transformItem);
		}
		return super.createTask(transformItem, taskType);
	}
	
	@Override
	protected BaseCopyDataTask[] createCopyDataTasks(TransformItem transformItem)
			throws Exception {
		// Items carrying the fldr strategy skip byte-range splitting and use the parent's task
		// creation.
		if (transformItem.contain(ObjectStrategyConfigs.fldr)) {
			return super.createCopyDataTasks(transformItem);
		}
		int i = 0;		
		// The map is ordered by start offset, so tasks are created in file order.
		Map<Long,Long> startEndSizeMap = getTXT2DMStartEndSizeMap(transformItem);
		BaseCopyDataTask[] copyDataTasks = new BaseCopyDataTask[startEndSizeMap.size()];
		for (Map.Entry<Long, Long> entry : startEndSizeMap.entrySet()) {
			TxtTransformFile transformFile = (TxtTransformFile) transformItem.getTransformFile();
			// The range is written onto the item's shared file object just before createTask, so
			// each task is created while its own start and end offsets are set.
			transformFile.setStartPointSize(entry.getKey());
			transformFile.setEndPointSize(entry.getValue());
			BaseCopyDataTask copyDataTask = (BaseCopyDataTask) createTask(transformItem, TaskType.COPY_DATA);
			copyDataTasks[i++] = copyDataTask;
		}
		return copyDataTasks;
	}

	/**
	 * Splits the file into byte ranges that end on row boundaries and returns them as start-to-end
	 * offsets covering the whole file. Example: length 1000 and 4 threads give raw cuts 250, 500,
	 * 750; if the rows there end 30, 30 and 40 bytes later, the result is {0→280, 280→530,
	 * 530→790, 790→1000}.
	 */
	private Map<Long, Long> getTXT2DMStartEndSizeMap(TransformItem transformItem) throws Exception {
		TxtTransformFile transformFile = (TxtTransformFile) transformItem.getTransformFile();
		String fileName = getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
		long fileLength = new File(fileName).length();
		int threadCount = getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.threadCount);
		// Integer division; any remainder stays in the last range because the final end is
		// fileLength, not a multiple of the block size.
		long fileBlockSize = fileLength / threadCount;
		// One cut fewer than threads; with a thread count of 1 the array is empty and the whole
		// file becomes a single range.
		long[] endPointSizes = new long[threadCount - 1];
		Map<Long, Long> startEndMap = new TreeMap<Long, Long>();

		if (transformFile.isMultiThreadTranfer()) {
			for (int i = 1; i < threadCount; i++) {
				endPointSizes[i - 1] = fileBlockSize * i;
			}
			List<Long> realEndPointSizeList = new ArrayList<Long>();
			for (int i = 0; i < endPointSizes.length; i++) {
				long endPointSize = endPointSizes[i];
				// A cut that falls at or before the previous row end lies inside a row already
				// covered, so it is dropped; very long rows therefore yield fewer ranges than
				// threads.
				if (realEndPointSizeList.size() > 0
						&& endPointSize <= realEndPointSizeList.get(realEndPointSizeList.size() - 1)){
					continue;
				}
				// The stream is opened again for every cut, so it is closed on each pass.
				try (InputStream fileInputStream = new FileInputStream(fileName)) {
					fileInputStream.skip(endPointSize);

					// The adapter is cloned so the row read here, and the row size it records,
					// stay apart from the shared adapter.
					TxtDbDialectAdapter dialectAdapter = (TxtDbDialectAdapter) getDialectAdapter();
					dialectAdapter=dialectAdapter.clone();
					dialectAdapter.readRowWithoutQuote(fileInputStream, transformFile);
					// Reading the rest of the current row gives the number of bytes from the raw
					// cut to the row's end, which moves the cut onto a row boundary.
					int rowSize = dialectAdapter.getCurrentRowSize();
					long realEndPointSize = endPointSize + rowSize;

					// A cut that lands exactly at the end of the file would make an empty last
					// range, so it is not kept.
					if (realEndPointSize != fileLength) {
						realEndPointSizeList.add(realEndPointSize);
					}
				}

			}

			// n kept cuts produce n+1 ranges: 0 to the first cut, each cut to the next, and the
			// last cut to fileLength.
			if (realEndPointSizeList.size() > 0) {
				for (int i = 0; i < realEndPointSizeList.size() + 1; i++) {
					if (i == 0) {
						startEndMap.put((long) 0, realEndPointSizeList.get(i));
					} else if (i == realEndPointSizeList.size()) {					
						startEndMap.put(realEndPointSizeList.get(i - 1), fileLength);
					} else {
						startEndMap.put(realEndPointSizeList.get(i - 1), realEndPointSizeList.get(i));
					}
				}
			}

		}
		// Covers single-threaded files and files where no cut survived: the whole file is one
		// range.
		if (startEndMap.size() == 0) {
			startEndMap.put((long) 0, fileLength);
		}
		return startEndMap;
	}	
	
	@Override
	public int getSourceType() {
		return DataSourceType.TXT;
	}

	@Override
	public int getDestType() {
		return DataSourceType.DM7;
	}

	@Override
	public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {
		List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();

		// When the destination table already exists only rows are inserted; otherwise the table is
		// created first. Identity insert is turned on in both cases.
		if (destTableExist) {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		} else {
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
			strategies.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
		}

		return strategies;
	}
	
	/**
	 * Builds table items only for SCHEMA items whose schema strategies include TRANSFORM_TABLES,
	 * giving each the schema item's destination schema.
	 */
	@Override
	public List<BaseItem> createObjectItems(String id, Function fun) {
		TransformItem[] items = ((TransformerMetaData) this.getMetaData()).getTransformItems();
		int txtCount = items.length;
		List<BaseItem> transformItems = new ArrayList<BaseItem>(5);
		for (int i = 0; i < txtCount; i++) {
			if (items[i].getItemType() == ItemType.SCHEMA) {
				List<BaseItem> itemList = createItem(items[i].getTransformFile());
				if (itemList == null || itemList.size()==0) {
					continue;
				}
				// createItem returns exactly one item, so the first element is the table item for
				// this file.
				TransformItem item = (TransformItem) itemList.get(0);
				if (items[i].containStrategy(ObjectStrategyConfigs.schObjectStrategys, Strategy.TRANSFORM_TABLES)) {
					item.setDestSchema(items[i].getDestSchema());
					item.setCreateSchema(needCreateSchema(item));					
					transformItems.add(item);
				}
			}
		}
		return transformItems;
	}
	
	/**
	 * Wraps a text file as a single table named after the file without its extension, with one
	 * VARCHAR column per field at the configured varchar precision.
	 */
	@Override
	public List<BaseItem> createItem(TransformFile file) {
		Table table = new Table();
		table.setType(ItemType.TABLE);
		TxtTransformFile txtFile = (TxtTransformFile) file;
		// Column count is filled from the file on first use and then cached on the file object, so
		// later calls skip reading the file.
		if (txtFile.getColumnCount() <= 0) {
			fillTxtFileInfo(txtFile);
		}
		String fileName = getMetaData().getPaths().getDtsFileFullPath(file.getFile());
		table.setName(FileUtil.getFileNameWithoutExtension(fileName));

		int columnCount = txtFile.getColumnCount();
		Column[] columns = new Column[columnCount];
		int precision = getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision);
		for (int j = 0; j < columnCount; j++) {
			Column column = new Column();
			if (txtFile.isShowColumnHeaders()) {
				// If reading a header name throws, the stack trace is printed and that column is
				// left without a name.
				try {
					column.setColumnName(txtFile.getColumnNames()[j].toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without a header row, columns are numbered from 1: COL1, COL2, and so on.
				column.setColumnName("COL" + (j + 1));
			}
			column.setColumnType(Types.VARCHAR);
			column.setColumnTypeName("VARCHAR");
			column.setPrecision(precision);
			column.setNullable(true);
			columns[j] = column;
		}
		table.setColumns(columns);

		TransformItem transformItem = new TransformItem();
		transformItem.setSourceSchema(txtFile.getDtsFileName());			
		transformItem.setSourceTable(table);
		transformItem.setTransformFile(txtFile);

		return Arrays.asList(new BaseItem[] { transformItem });
	}
	
	
	/**
	 * Reads only the first row to find the column count and, when headers are shown, the column
	 * names; the detected encoding is stored on the file so later reads use the same charset.
	 */
	private void fillTxtFileInfo(TxtTransformFile txtFile) {
		Reader reader = null;
		InputStream inputStream = null;
		try {
			String filePath = getMetaData().getPaths().getDtsFileFullPath(txtFile.getFile());

			if (txtFile.getEncoding() == null
					|| Constant.ENCODING_SELF_DETECT.equals(txtFile.getEncoding())) {
				// 自动检测编码
				EncodingDetector encodingDetector = new EncodingDetector();
				int type = encodingDetector.detectEncoding(new File(filePath), 10000);
				String encoding = Encoding.javaname[type];
				txtFile.setEncoding(encoding);

				inputStream = new FileInputStream(filePath);
			} else {
				inputStream = new FileInputStream(filePath);
			}
			
			// Skips any byte-order mark for the chosen encoding so it does not become part of the
			// first column name.
			inputStream.skip(FileUtil.isBomFile(new File(filePath), txtFile.getEncoding()));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, txtFile.getEncoding());
			reader = new BufferedReader(inputStreamReader,  102400);

			TxtDbDialectAdapter txtDbDialectAdapter = (TxtDbDialectAdapter) getDialectAdapter();
			String[] strings = txtDbDialectAdapter.readRow(reader, txtFile);
			
			
			// Every later row is assumed to have as many fields as this first row.
			txtFile.setColumnCount(strings.length);
			if (txtFile.isShowColumnHeaders()) {
				txtFile.setColumnNames(strings);
			} else {
				// An empty name array marks a file without headers; columns are then named by
				// position.
				txtFile.setColumnNames(new String[0]);
			}
		} catch (Exception e) {
			// Any I/O or detection failure is rethrown as a ServiceException, and the finally
			// block still closes both the reader and the raw stream.
			throw new ServiceException(e);
		} finally {
			MiscUtil.close(reader);
			MiscUtil.close(inputStream);
		}
	}
	
	/**
	 * Creates one schema item per source file, using the file name as the source schema and the
	 * destination session's current schema as the target.
	 */
	@Override
	public List<BaseItem> createSchemaItems(String id, Strategy[] strategies) {
		List<BaseItem> totalTransforms = new ArrayList<BaseItem>();		
		TransformFile[] transformFiles = ((TransformerMetaData) getMetaData()).getSourceFiles();
		// The current schema is looked up once and shared by all items.
		String destCurrentSchema = getDestService().getCurrentSchema(getMetaData().getDestSession());
		
		for (TransformFile transformFile : transformFiles) {
			String fileName = transformFile.getDtsFileName();
			TransformItem transformItem = new TransformItem();
			transformItem.setSourceSchema(fileName);
			transformItem.setTransformFile(transformFile);
			transformItem.setDestSchema(destCurrentSchema);
			// Each item gets its own strategy set, so changing one item's strategies does not
			// affect the others; duplicate strategies in the array collapse to one.
			Set<Strategy> strategys = new HashSet<Strategy>();
			for (Strategy transformStrategy : strategies) {
				strategys.add(transformStrategy);
			}		
			transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys,strategys));
			totalTransforms.add(transformItem);
		}
		return totalTransforms;
	}
	
	@Override
	public void fillTransformObject(int itemType, List<TransformObject> objects, List<Set<DbFillStrategy>> strategys,
			IDbService service, Session session, boolean source) {
		// Destination objects are filled from the database by the parent; only source objects are
		// built from text files here.
		if(!source) {
			super.fillTransformObject( itemType,  objects,  strategys,service,  session, source);
			return;
		}
		
		TransformerMetaData transformerMetaData = (TransformerMetaData)getMetaData();
		TransformFile[] txtFiles = transformerMetaData.getSourceFiles();
		TxtTransformFile txtTransformFile = null;
		int precision = transformerMetaData.getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision);
		
		for (TransformObject to : objects) {
			txtTransformFile = null;
			for (int i = 0; i < txtFiles.length; i++) {
				// Objects are matched to files by file name without its extension, the same name
				// createItem gives the table; the first match wins, and unmatched objects are left
				// unchanged.
				if (FileUtil.getFileNameWithoutExtension(
					((TxtTransformFile)txtFiles[i]).getDtsFileName()).equals(to.getName())) {
					txtTransformFile = (TxtTransformFile)txtFiles[i];
					break;
				}
			}
			if(txtTransformFile != null) {
				int columnCount = txtTransformFile.getColumnCount();
				// Only -1 is treated as "not yet read" here, while createItem rereads for any
				// count of zero or less.
				if(columnCount == -1){
					fillTxtFileInfo(txtTransformFile);
					columnCount = txtTransformFile.getColumnCount();
				}
				// Columns are rebuilt with the same naming and VARCHAR rules as createItem, so
				// source metadata agrees with the created table items.
				Column[] columns=new Column[columnCount];
				for (int j = 0; j < columnCount; j++) {
					Column column = new Column();
					if (txtTransformFile.isShowColumnHeaders()) {
						column.setColumnName(txtTransformFile.getColumnNames()[j].toString());
					} else {
						column.setColumnName("COL" + (j + 1));
					}
					column.setColumnType(Types.VARCHAR);
					column.setColumnTypeName("VARCHAR");
					column.setPrecision(precision);
					column.setNullable(true);
					columns[j]=column;
				}
				((Table)to).setColumns(columns);
			}
		}
		
	}

	
}
