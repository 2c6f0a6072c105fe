/*
 * Plugin that moves the contents of a Parquet file into a DM7 database. It builds one schema item
 * for the file and one table item per table the Parquet handler reports. It fills each source
 * table's columns, primary key and foreign key from the handler's metadata, converting types
 * through ParquetDmDialectAdapter. Every method that reads the file fetches the handler by the
 * first source file's full path. Data copying goes to CopyDataTask, while other task types and the
 * destination side are left to ToDmTransformer.
 */
package com.norrolix.dts.plugin.parquet.dm7.transformer;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.task.ITask;
import com.norrolix.dts.core.config.IConfiguration;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.DbFillStrategy;
import com.norrolix.dts.core.model.ForeignKey;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.PluginId;
import com.norrolix.dts.core.model.PrimaryKey;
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
import com.norrolix.dts.plugin.parquet.dm7.config.TransformerConfiguration;
import com.norrolix.dts.plugin.parquet.dm7.dialect.ParquetDmDialectAdapter;
import com.norrolix.dts.plugin.parquet.dm7.task.CopyDataTask;
import com.norrolix.dts.plugin.support.dialect.Dm7Dialect;
import com.norrolix.dts.plugin.support.task.TaskType;
import com.norrolix.dts.plugin.support.transformer.DmTransformerMetaData;
import com.norrolix.dts.plugin.support.transformer.ToDmTransformer;
import com.norrolix.parquet.data.ParquetTable;
import com.norrolix.parquet.handler.impl.DefaultParquetFileHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class Transformer extends ToDmTransformer {

    private static final String WIZARD_CLASS =
            "com.norrolix.dts.plugin.parquet.dm7.gui.wizard.TransformWizard";
    private Dialect sourceDialect = new Dm7Dialect();
    private Dialect destDialect = new Dm7Dialect();
    private IDbService destService = new Dm7DbService();

    public Transformer() {
        // Tasks for this transformer run on a single thread.
        getMetaData().getConfig().setMultiThread(false);
    }

    @Override
    public int getId() {
        return PluginId.PARQUET_DM7;
    }

    @Override
    public String getWizard() {
        return WIZARD_CLASS;
    }

    @Override
    public Category getCategory() {
        return FILE_TO_DM;
    }

    @Override
    protected IConfiguration createConfiguration() {
        return new TransformerConfiguration();
    }

    @Override
    protected DialectAdapter createDialectAdapter() {
        return new ParquetDmDialectAdapter(this);
    }

    @Override
    protected TransformerMetaData createMetaData() {
        return new DmTransformerMetaData(this);
    }

    @Override
    public IDbService getSourceService() {
        // The source is a file rather than a database, so there is no source service.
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
        return new ParquetTransformerExecutor();
    }

    @Override
    public ITask createTask(BaseItem transformItem, int taskType) throws Exception {
        // Only data copying is handled here; every other task type is created by the base class.
        if (taskType == TaskType.COPY_DATA) {
            return new CopyDataTask(this, transformItem);
        } else {
            return super.createTask(transformItem, taskType);
        }
    }

    @Override
    public int getSourceType() {
        return DataSourceType.PARQUET;
    }

    @Override
    public int getDestType() {
        return DataSourceType.DM7;
    }

    @Override
    public List<StrategyConfig> getTableDefaultTransformStrategies(boolean destTableExist) {

        List<StrategyConfig> strategies = new ArrayList<StrategyConfig>();

        // An existing destination table only receives inserted rows with identity insert enabled.
        // A missing table is created first, with the same two options added after the create
        // strategy.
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

    @Override
    public List<BaseItem> createObjectItems(String id, Function func) {

        TransformerMetaData metaData = (TransformerMetaData) getMetaData();
        ParquetTransformFile transformFile = (ParquetTransformFile) metaData.getSourceFiles()[0];
        String filePath = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        DefaultParquetFileHandler parquetHandler =
                DefaultParquetFileHandler.getInstance(filePath);
        int tableCount = parquetHandler.getTableCount();

        // tableCount only sizes the list.
        List<BaseItem> transformItems = new ArrayList<BaseItem>(tableCount);
        // Table items are built from the first source file only; an empty result ends here with an
        // empty list.
        List<BaseItem> itemList = createItem(transformFile);

        if (itemList == null || itemList.size() == 0) {
            return transformItems;
        }

        // Schema items already in the metadata decide whether tables are transferred, and only the
        // first of them is consulted.
        TransformItem[] existTransformItems = metaData.getTransformItems();
        List<TransformItem> schemaList = new ArrayList<TransformItem>();
        for (int i = 0; i < existTransformItems.length; i++) {
            if (existTransformItems[i].getItemType() == ItemType.SCHEMA) {
                schemaList.add(existTransformItems[i]);
            }
        }

        for (int i = 0; i < itemList.size(); i++) {
            TransformItem item = (TransformItem) itemList.get(i);
            BaseItem schItem = null;
            if (schemaList.size() > 0) {
                schItem = schemaList.get(0);
            }

            // A table item is kept only when that schema item has the TRANSFORM_TABLES strategy,
            // and it then takes that item's destination schema and create-schema flag. With no
            // schema item, or without that strategy, the list comes back empty.
            if (schItem != null && schItem.getSchObjectStrategys()
                    .contains(Strategy.TRANSFORM_TABLES)) {
                String schema = schItem.getDestSchema();
                item.setDestSchema(schema);
                item.setCreateSchema(needCreateSchema(schItem));
                transformItems.add(item);
            }
        }

        return transformItems;
    }

    @Override
    public List<BaseItem> createItem(TransformFile file) throws UnsupportedOperationException {

        String filePath = metaData.getPaths().getDtsFileFullPath(file.getFile());
        DefaultParquetFileHandler parquetHandler =
                DefaultParquetFileHandler.getInstance(filePath);

        int tableCount = parquetHandler.getTableCount();
        Map<String, ParquetTable> tableInfos = parquetHandler.getTables();

        List<BaseItem> transformItems = new ArrayList<BaseItem>(tableCount);

        // One item per table in the handler's map, in the map's iteration order; the tables are
        // named here but get no columns, which fillTransformObject sets.
        for (Map.Entry<String, ParquetTable> entry : tableInfos.entrySet()) {

            Table table = new Table();

            ParquetTable tableInfo = entry.getValue();

            // The file's DTS name serves as the source schema of each table.
            table.setSchemaName(file.getDtsFileName());
            String tableName = tableInfo.getTableName();
            table.setName(tableName);

            TransformItem transformItem = new TransformItem();

            transformItem.setSourceTable(table);
            transformItem.setTransformFile(file);

            transformItems.add(transformItem);
        }

        return transformItems;
    }


    @Override
    public List<BaseItem> createSchemaItems(String id, Strategy[] strategies) {

        List<BaseItem> totalTransforms = new ArrayList<BaseItem>();
        // Builds a single schema item whose source schema is the file's DTS name.
        ParquetTransformFile transformFile =
                (ParquetTransformFile) ((TransformerMetaData) metaData).getSourceFiles()[0];
        String fileName = transformFile.getDtsFileName();
        TransformItem transformItem = new TransformItem();

        transformItem.setSourceSchema(fileName);

        // Copying into a set drops repeated strategies before they are stored as the schema object
        // strategies that createObjectItems checks for TRANSFORM_TABLES.
        Set<Strategy> strategys = new HashSet<Strategy>();
        for (Strategy transformStrategy : strategies) {
            strategys.add(transformStrategy);
        }

        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, strategys));
        // The destination schema defaults to the current schema of the destination session.
        transformItem.setDestSchema(
                getDestService().getCurrentSchema(getMetaData().getDestSession()));
        totalTransforms.add(transformItem);
        return totalTransforms;
    }

    @Override
    public void fillTransformObject(int itemType, List<TransformObject> objects,
            List<Set<DbFillStrategy>> strategys, IDbService service, Session session, boolean source) {

        // Destination objects are filled by the base class. On the source side only tables are
        // filled, and every other item type is left untouched.
        if (!source) {
            super.fillTransformObject(itemType, objects, strategys, service, session, source);
            return;
        }

        switch (itemType) {
            case ItemType.TABLE:
                break;
            default:
                return;
        }

        TransformerMetaData metaData = (TransformerMetaData) getMetaData();
        ParquetTransformFile transformFile =
                (ParquetTransformFile) metaData.getSourceFiles()[0];
        String filePath = metaData.getPaths().getDtsFileFullPath(transformFile.getFile());
        DefaultParquetFileHandler parquetHandler =
                DefaultParquetFileHandler.getInstance(filePath);

        // Each object is cast to Table, and its name is used to look up the matching table in the
        // Parquet file.
        for (Object object : objects) {

            Table sourceTable = (Table) object;
            String tableName = sourceTable.getName();
            int columnCount = parquetHandler.getColumnCount(tableName);
            // A table with no columns is skipped and left without columns or keys. The tables
            // after it in objects are still filled.
            if (columnCount == 0) {
                continue;
            }

            ParquetTable tableInfo = parquetHandler.getTable(tableName);

            List<String> columnNames = tableInfo.getColumnsNameList();
            Column[] columns = new Column[columnCount];

            String columnName = null;

            // Columns follow the handler's column-name order, so column i here matches position i
            // in the file.
            for (int i = 0; i < columnCount; i++) {

                columnName = columnNames.get(i);

                Column column = new Column();

                column.setColumnName(columnName);

                String columnPrimitiveType = parquetHandler.getPrimitiveTypeName(tableName, columnName);
                String columnLogicalType = parquetHandler.getLogicalTypeName(tableName, columnName);
                // The DM type name is derived from the Parquet primitive type and logical type
                // together, and the SQL type code is then derived from that name.
                String columnTypeName = ParquetDmDialectAdapter.getColumnTypeName(columnPrimitiveType, columnLogicalType);
                column.setColumnTypeName(columnTypeName);
                column.setColumnType(ParquetDmDialectAdapter.getSQLType(columnTypeName));
                column.setNullable(parquetHandler.getColumnNullable(tableName, columnName));
                column.setScale(parquetHandler.getColumnScale(tableName, columnName));
                column.setPrecision(parquetHandler.getColumnPrecision(tableName, columnName));
                columns[i] = column;
            }

            sourceTable.setColumns(columns);

            // A primary key index of -1 means the table has no primary key.
            if (tableInfo.getPrimaryKeyIndex() != -1) {

                PrimaryKey pk = new PrimaryKey();
                String pkName = tableInfo.getPrimaryKey();

                // The key covers a single column and is named by joining the table name and the
                // column name, for example orders_id for column id of table orders.
                pk.setPrimaryKeyName(tableName + "_" + pkName);
                pk.setColumnNames(new String[] { pkName });

                // Finds the position of the key column among the columns just built; the loop
                // stops at the first name match.
                int index = -1;
                for (Column column : columns) {

                    index++;
                    if (column.getColumnName().equals(pkName)) {
                        pk.setColumnIndicies(new int[] { index });
                        break;
                    }
                }

                pk.setTable(sourceTable);
                sourceTable.setPrimaryKey(pk);
            }

            // As with the primary key, -1 means no foreign key; a table gets at most one
            // single-column foreign key.
            if (tableInfo.getForeignKeyIndex() != -1) {

                ForeignKey fk = new ForeignKey();
                String fkName = tableInfo.getForeignKey();

                fk.setFkName(tableName + "_" + fkName);
                // Both the referencing side and the referenced side are placed in the
                // transformer's destination schema.
                fk.setFkSchemaName(metaData.getDestSchema());
                fk.setFkTableName(tableName);
                fk.setFkColumnNames(new String[] { fkName });

                int index = -1;
                for (Column column : columns) {

                    index++;
                    if (column.getColumnName().equals(fkName)) {
                        fk.setFkColumnIndicies(new int[] { index });
                        break;
                    }
                }

                fk.setPkSchemaName(metaData.getDestSchema());
                String parentTableName = tableInfo.getParentTableName();
                fk.setPkTableName(parentTableName);

                // The referenced column is the parent table's primary key as the handler reports
                // it.
                ParquetTable parentInfo = parquetHandler.getTable(parentTableName);
                fk.setPkColumnNames(new String[] { parentInfo.getPrimaryKey() });

                sourceTable.setForeignKeys(new ForeignKey[] { fk });
            }
        }
    }
}
