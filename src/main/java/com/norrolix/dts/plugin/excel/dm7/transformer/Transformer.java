/*
 * Defines the Excel-to-DM7 transfer plugin: it wires up DM7 dialects and a DM7 service, turns off
 * multi-threading, and supplies the executor and the copy-data task. Items come from the first
 * source file. createSchemaItems makes one schema item. createItem turns each sheet with columns
 * into a table item, with column names from the header row and types from the second row.
 * createObjectItems pairs those sheet items with schema items that ask for table transfer.
 * fillTransformObject repeats the column derivation for source tables and keeps the opened
 * workbook on the transform file so the executor can close it later. Each method that reads the
 * file builds its own reader from the file path and the two private-config flags.
 */
package com.norrolix.dts.plugin.excel.dm7.transformer;

import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelReader;
import com.norrolix.common.excel.ExcelStreamReader;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ExcelTransformFile;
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
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.service.db.Dm7DbService;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.excel.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.excel.dm7.dialect.ExcelDmDialectAdapter;
import com.norrolix.dts.plugin.excel.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

public class Transformer extends ToDmTransformer {
    private static final String WIZARD_CLASS = "com.norrolix.dts.plugin.excel.dm7.gui.wizard.TransformWizard";
    private Dialect sourceDialect;
    private Dialect destDialect;

    /**
     * Only the destination has a database service; getSourceService returns null because source
     * metadata is read from the workbook.
     */
    private IDbService destService;

    public Transformer() {
    	this.sourceDialect = new Dm7Dialect();
        this.destDialect = new Dm7Dialect();
        this.destService = new Dm7DbService();
        this.getMetaData().getConfig().setMultiThread(false);
    }

    @Override
    public int getId() {
        return PluginId.EXCEL_DM7;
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
        return new ExcelDmDialectAdapter(this);
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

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
        return new ExcelTransformerExecutor();
    }

    /**
     * Only the COPY_DATA task is the Excel copy task; every other task type is created by the parent.
     */
    @Override
	public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
		if (taskType == TaskType.COPY_DATA)
			return new CopyDataTask(this, transformItem);
		return super.createTask(transformItem, taskType);
	}

    @Override
    public int getSourceType() {
        return DataSourceType.EXCEL;
    }
    
    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }
    
    /**
     * Both lists request row-insert data copy and identity insert; only the source list (isDest
     * false) also requests table creation, so it has three entries where the destination list has
     * two.
     */
    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean isDest) {
    	List<StrategyConfig> strategys = new ArrayList<>();
    	if(isDest) {
    		strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
        	strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
    	}else {
    		strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.create, true));
    		strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
        	strategys.add(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.identityInsert, true));
    	}
    	
    	return strategys;
    }

	/**
	 * Output holds only sheet items whose paired schema item includes TRANSFORM_TABLES; every
	 * other sheet is left out.
	 */
	@Override
	public List<BaseItem> createObjectItems(String destSchema, Function fun) {
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		TransformFile transformFile = metaData.getSourceFiles()[0];
		String fileName = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileName,
        		metaData.getPrivateConfig().readExcelByOpenXml, metaData.getPrivateConfig().readExcelUseXml);
        Object workbook = excelReader.getWorkbook(fileName);
        // The sheet count only sizes the result list; the sheet items themselves come from
        // createItem, which opens the file again.
        int sheetCount = excelReader.getSheetCount(workbook);
        List<BaseItem> objItems = new ArrayList<BaseItem>(sheetCount);
        
        List<BaseItem> sheetItems = createItem(transformFile);
		// A file with no usable sheets gives an empty list, not null.
		if (sheetItems == null || sheetItems.size() == 0) {
			return objItems;
		}
		
		TransformItem[] totalTrItems = metaData.getTransformItems();
        List<TransformItem> schemaTrItems = new ArrayList<>();
		for (int i = 0; i < totalTrItems.length; i++) {
			if(totalTrItems[i].getItemType() == ItemType.SCHEMA){
				schemaTrItems.add(totalTrItems[i]);
			}
		}
		for (int i = 0; i < sheetItems.size(); i++) {
			TransformItem item = (TransformItem) sheetItems.get(i);
			TransformItem schItem = null;
			// One schema item serves every sheet; otherwise sheet item i pairs with schema item i.
			// Example: three sheet items and two schema items pair items 0 and 1, and item 2 gets
			// none and is dropped. Positions count sheet items, and sheets with no columns are
			// skipped, so a position can differ from the sheet index.
			if(schemaTrItems.size() == 1) {
				schItem = schemaTrItems.get(0);
			}else if(schemaTrItems.size() > i){
				schItem = schemaTrItems.get(i);
			}
			if(schItem != null){
				if(schItem.getSchObjectStrategys().contains(Strategy.TRANSFORM_TABLES)) {
					// The destSchema parameter is overwritten with each paired schema item's
					// destination schema, and the item takes that value.
					destSchema = schItem.getDestSchema();
					item.setDestSchema(destSchema);
					item.setCreateSchema(needCreateSchema(schItem));
	                objItems.add(item);
				}
			}
		}
        return objItems;
	}
	
	/**
	 * Each table takes the sheet name as its name and the file's DTS name as its schema name; the
	 * item carries only the source table, and the destination schema is set later by
	 * createObjectItems.
	 */
	@Override
	public List<BaseItem> createItem(TransformFile transformFile) {
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		String schemaName = transformFile.getDtsFileName();
		
		String fileName = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileName,
        		metaData.getPrivateConfig().readExcelByOpenXml, metaData.getPrivateConfig().readExcelUseXml);
        Object workbook = excelReader.getWorkbook(fileName);
        boolean isCellAsString = ((ExcelTransformFile)transformFile).isCellAsString();
        int sheetCount = excelReader.getSheetCount(workbook);
        List<BaseItem> ret = new ArrayList<BaseItem>(sheetCount);
        // This global varchar precision is given to every VARCHAR column, whether the type came
        // from the cell-as-string option or from the type row.
        int defaultVarcharPrecision = getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision).intValue();
        for (int sheetIndex = 0; sheetIndex < sheetCount; sheetIndex++) {
            Object sheet = excelReader.getSheet(workbook, sheetIndex);
            Table table = new Table();
            table.setSchemaName(schemaName);
            table.setName(excelReader.getName(sheet));
            int columnCount = excelReader.getColumnCount(sheet);
            // A sheet with no columns is skipped and produces no item.
            if (columnCount == 0)
                continue;
            Column[] columns = new Column[columnCount];
            int emptyHeaderIndex = 0;
            String columnName = null;
            String[][] recordBuf = null;
            // The streaming path is taken only when readExcelByOpenXml is set and the DTS file
            // name ends in .xlsx, in any case; the cast requires the factory to have returned an
            // ExcelStreamReader for those settings. The row buffer is read once per sheet, and a
            // failure here stops the whole call as an unchecked exception.
            if (metaData.getPrivateConfig().readExcelByOpenXml &&
                    schemaName.toLowerCase().endsWith(".xlsx")) {
                try {
                    recordBuf = ((ExcelStreamReader)excelReader).getRow(workbook, sheet, 1);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Column names come from the first row, column types from the second
            for (int columIndex = 0; columIndex < columnCount; columIndex++) {
                columnName = null;
                if (metaData.getPrivateConfig().readExcelByOpenXml &&
                        schemaName.toLowerCase().endsWith(".xlsx")) {
                    try {
                        // A failed cell read leaves the name null, so the column falls through to
                        // a generated COL name.
                        columnName = ((ExcelStreamReader)excelReader).getCellValue(workbook, recordBuf, columIndex);
                    } catch (Exception e) {
                    }
                } else if (!isCellAsString){
                    columnName = excelReader.getCellValue(sheet, 0, columIndex);
                }
                // Only empty headers advance the counter. Example: headers "ID", "", "NAME" and an
                // empty cell give ID, COL1, NAME, COL2.
                if (StringUtil.isEmpty(columnName)) {
                    emptyHeaderIndex++;
                    columnName = new StringBuilder( "COL").append( String.valueOf(emptyHeaderIndex)).toString();
                }
                Column column = new Column();
                column.setColumnName(columnName);
                // With cell-as-string, every column is VARCHAR with the default precision and the
                // type row is not consulted.
                if (isCellAsString) {
                    column.setColumnType(Types.VARCHAR);
                    column.setColumnTypeName("VARCHAR");
                    column.setPrecision(defaultVarcharPrecision);
                } else {
                    // The type is taken from the cell in row 1 of this column; any type code other
                    // than the eight listed leaves the column's type fields as the Column object
                    // had them.
                    int type = excelReader.getCellDataType(sheet, 1, columIndex);
                    switch (type) {
                        case Types.BIGINT:
                            column.setColumnType(Types.BIGINT);
                            column.setColumnTypeName("BIGINT");
                            break;
                        case Types.BOOLEAN:
                            column.setColumnType(Types.BOOLEAN);
                            column.setColumnTypeName("BOOLEAN");
                            break;
                        case Types.DECIMAL:
                            column.setColumnType(Types.DECIMAL);
                            column.setColumnTypeName("DECIMAL");
                            break;
                        case Types.DOUBLE:
                            column.setColumnType(Types.DOUBLE);
                            column.setColumnTypeName("DOUBLE");
                            break;
                        case Types.DATE:
                            column.setColumnType(Types.DATE);
                            column.setColumnTypeName("DATE");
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
                            column.setPrecision(defaultVarcharPrecision);
                            break;
                    }
                }
                // Every derived column is nullable, since a single type row says nothing about
                // empty cells.
                column.setNullable(true);

                columns[columIndex] = column;
            }
            table.setColumns(columns);
            TransformItem item = new TransformItem();
            item.setSourceTable(table);
            ret.add(item);
        }
        return ret;
    }

	/**
	 * Builds exactly one schema item, named by the file's DTS name; the strategy array goes into a
	 * set, so duplicates collapse before the set is stored as the schObjectStrategys option.
	 */
	@Override
	public List<BaseItem> createSchemaItems(String destSchema, Strategy[] schObjectStrategys) {
		List<BaseItem> ret = new ArrayList<>();
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		TransformFile transformFile = metaData.getSourceFiles()[0];
		TransformItem item = new TransformItem();
		item.setSourceSchema(transformFile.getDtsFileName());
        Set<Strategy> strategys = new HashSet<>();
        for (Strategy transformStrategy : schObjectStrategys) {
        	strategys.add(transformStrategy);
		}
        item.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
		// The destination schema is whatever the DM7 service reports as current for the
		// destination session.
		item.setDestSchema(getDestService().getCurrentSchema(getMetaData().getDestSession()));
        ret.add(item);
        return ret;
	}
	
	@Override
	public void fillTransformObject(int objectType, List<TransformObject> objects,
			 List<Set<DbFillStrategy>> strategysList, IDbService service, Session session, boolean isSource) {
		// The destination side is filled by the parent; on the source side only tables are filled,
		// and other object types are returned without changes.
		if(!isSource) {
			super.fillTransformObject(objectType, objects, strategysList, service, session, isSource);
			return;
		}
		if(objectType != ItemType.TABLE) {
			return;
		}
		TransformerMetaData metaData = (TransformerMetaData) getMetaData();
		TransformFile transformFile = metaData.getSourceFiles()[0];
		String fileName = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        ExcelReader excelReader = ExcelHandlerFactory.getExcelReader(fileName,
        		metaData.getPrivateConfig().readExcelByOpenXml, metaData.getPrivateConfig().readExcelUseXml);
        Object workbook = excelReader.getWorkbook(fileName);
        // The workbook stays open on the transform file;
        // ExcelTransformerExecutor.afterTasksFinished closes it and clears the reference after the
        // tasks end.
        transformFile.setDocument(workbook);
        
        int defaultVarcharPrecision = getMetaData().getConfig().getStrategyConfig(GlobalStrategyConfigs.varcharPrecision).intValue();
        for (Object object : objects) {
        	Table sourceTable = (Table)object;
            // The sheet is found by the table's name, which createItem set from the sheet name, so
            // renaming the table before this call would break the lookup.
            Object sheet = excelReader.getSheet(workbook, sourceTable.getName());
            int columnCount = excelReader.getColumnCount(sheet);
            Column[] columns = new Column[columnCount];
            int emptyHeaderIndex = 0;
            String columnName = null;
            String[][] recordBuf = null;
            // Unlike createItem, this check looks at the full file path rather than the DTS file
            // name; a ".xlsx" ending on either one selects streaming.
            if (metaData.getPrivateConfig().readExcelByOpenXml &&
                    fileName.toLowerCase().endsWith(".xlsx")) {
                try {
                    recordBuf = ((ExcelStreamReader)excelReader).getRow(workbook, sheet, 1);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Column names come from the first row, column types from the second
            for (int columIndex = 0; columIndex < columnCount; columIndex++) {
                columnName = null;
                if (metaData.getPrivateConfig().readExcelByOpenXml &&
                        fileName.toLowerCase().endsWith(".xlsx")) {
                    try {
                        columnName = ((ExcelStreamReader)excelReader).getCellValue(workbook, recordBuf, columIndex);
                    } catch (Exception e) {
                    }
                } else {
                    // The header row is always read here, even with cell-as-string, so when that
                    // option is on and the file is not streamed, names can differ from the COL
                    // names createItem produced.
                    columnName = excelReader.getCellValue(sheet, 0, columIndex);
                }
                if (StringUtil.isEmpty(columnName)) {
                    emptyHeaderIndex++;
                    columnName = new StringBuilder( "COL").append( String.valueOf(emptyHeaderIndex)).toString();
                }
                Column column = new Column();
                column.setColumnName(columnName);
                // Same type rules as createItem: cell-as-string makes every column VARCHAR with
                // the default precision, otherwise the second row decides.
                if (((ExcelTransformFile)transformFile).isCellAsString()) {
                    column.setColumnType(Types.VARCHAR);
                    column.setColumnTypeName("VARCHAR");
                    column.setPrecision(defaultVarcharPrecision);
                } else {
                    int type = excelReader.getCellDataType(sheet, 1, columIndex);
                    switch (type) {
                        case Types.BIGINT:
                            column.setColumnType(Types.BIGINT);
                            column.setColumnTypeName("BIGINT");
                            break;
                        case Types.BOOLEAN:
                            column.setColumnType(Types.BOOLEAN);
                            column.setColumnTypeName("BOOLEAN");
                            break;
                        case Types.DECIMAL:
                            column.setColumnType(Types.DECIMAL);
                            column.setColumnTypeName("DECIMAL");
                            break;
                        case Types.DOUBLE:
                            column.setColumnType(Types.DOUBLE);
                            column.setColumnTypeName("DOUBLE");
                            break;
                        case Types.DATE:
                            column.setColumnType(Types.DATE);
                            column.setColumnTypeName("DATE");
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
                            column.setPrecision(defaultVarcharPrecision);
                            break;
                    }
                }
                column.setNullable(true);
                columns[columIndex] = column;
            }
            // The columns replace those on the same Table object that was passed in, so callers
            // see the change through their own list.
            sourceTable.setColumns(columns);
        }
	}
}
