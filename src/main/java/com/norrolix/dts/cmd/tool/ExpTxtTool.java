/*
 * Exports one database table to a delimited text file from command-line parameters. parseParams
 * copies the FILE, USERID, TABLE and format options out of paramsMap into fields, which the
 * fill*Page callbacks then use to configure the Transformer's metadata. Each callback builds on
 * the one before it. fillSourcePage connects and records the source catalog and types.
 * fillDestPage copies those types, keywords and the catalog to the destination side. fillModePage
 * stores a schema-level item, and fillObjectPage keeps any items already held, adds the single
 * table-to-file item and saves the combined list.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.DmVersionShowUtil;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.dm7.txt.transformer.Transformer;

import java.io.File;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpTxtTool extends Tool {

    /**
     * Target text file; its bare name becomes the destination object name and its absolute path
     * the file location.
     */
    private File           file;

    /**
     * Connection defaults for user, password, host and port; parseParams overrides them only when
     * USERID supplies the matching part.
     */
    private String         user = "SYSDBA";

    private String         password = "SYSDBA";

    private String         host = "localhost";

    private String         port = "5236";

    /**
     * Source schema taken from TABLE, or the connection user when TABLE has no schema prefix.
     */
    private String         schema;

    private String         table;

    /**
     * Whether column headers are written; parseParams sets it from ROW_HEADER.
     */
    private boolean        isRowHeader = true;
    
    private boolean       isErrorContinue = true;

    /**
     * Stays null unless COL_SPEARATOR is given, in which case fillObjectPage passes it to the file
     * unchanged.
     */
    private String         columnSeparator;

    /**
     * Row separator as hex digits, converted to bytes in fillObjectPage.
     */
    private String         rowSeparator;

    private String         encoding = "UTF-8";

    @Override
    protected void parseParams () throws Exception {
        // FILE is required; without it parsing stops with a localized error before any other
        // option is read.
        String param = paramsMap.get("FILE");
        if (param != null) {
            file = new File(param);
        } else {
            throw new Exception(Messages.getMessage("dts.tool.error.checkparams.exp_txt.file.isEmpty"));
        }
        param = paramsMap.get("USERID");
        if (param != null) {
            // USERID is peeled left to right: "/" splits user from the rest, "@" splits password
            // from host, ":" splits host from port. For SYSDBA/pw@db:5236 the steps give
            // user=SYSDBA, password "pw@db:5236", then password=pw, host "db:5236", then host=db,
            // port=5236. A value without "/" leaves user and password at their defaults, and only
            // the first two pieces of each split are used.
            String[] tmp = {"", param};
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
        if (param != null) {
            // USERID is parsed first because a TABLE without a dot falls back to the user as its
            // schema. With a dot, S.T gives schema S and table T, and any further dotted parts are
            // ignored.
            if (param.contains(".")) {
                String[] tmp = param.split("\\.");
                schema = tmp[0];
                table = tmp[1];
            } else {
                schema = user;
                table = param;
            }

        } else {
            throw new Exception(Messages.getMessage("dts.tool.error.checkparams.exp_txt.table.isEmpty"));
        }
        param = paramsMap.get("ROW_HEADER");
        if(param != null){
        	// Only the exact string "1" turns the flag on; any other value, such as "true", turns
        	// it off.
        	isRowHeader = "1".equals(param);
        }
        param = paramsMap.get("ERROR_CONTINUE");
        if(param != null){
        	isErrorContinue = "1".equals(param);
        }
        param = paramsMap.get("COL_SPEARATOR");
        if(param != null){
        	columnSeparator = param;
        }
        param = paramsMap.get("ROW_SPEARATOR");
        if(param != null){
        	rowSeparator = param;
        }
        param = paramsMap.get("ENCODING");
        if(param != null){
        	encoding = param;
        }
    }

    @Override
    public void init (Map<String, String> paramsMap) throws Exception {
        super.init(paramsMap);
    }

    @Override
    public void printHelp () {
        System.out.println(Messages.getMessage("dts.tool.help.exp_txt_tool"));
    }

    @Override
    public String getExample () {
        return "USERID=SYSDBA/SYSDBA@localhost:5236 FILE=/opt";
    }

    @Override
    protected IPluginer newPluginer () {
        return new Transformer();
    }

    @Override
    protected void fillSourcePage (IPluginer transformer) {
        // Builds the source connection session from the parsed fields.
        DTSSession session = new DTSSession();
        String jdbcURL = null, jdbcDriver = null;
        String character = null;
        Dialect dialect = null;
        boolean useDefaultURL = true;
        session.set("UseDefaultURL", String.valueOf(useDefaultURL));

        dialect = transformer.getSourceDialect();
        jdbcDriver = dialect.getJdbcDriver();
        // Integer.parseInt throws NumberFormatException if the port part of USERID is not numeric.
        jdbcURL = dialect.getJdbcURL(host, Integer.parseInt(port), null,null );

        String dmType = DmVersionShowUtil.getShowDmVersionStr(false);
        // The session's driver class is the adapter, while the dialect's real JDBC driver name is
        // kept under the "DriverClassName" key.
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

        transformer.getMetaData().setSourceSession(session);

        IDbService transformService = transformer.getSourceService();
        // The driver must be attached to the session before connect is called below.
        Driver driver= DriverLoader.loadDriver (null, jdbcDriver, dmType);
        session.setDriver(driver);

        log.info(Messages.getMessage("dts.config.runtime.connect.source"));
        session.connect();

        // 从DB获取对应的DataTypes
        DataType[] dataTypes = transformService.getDataTypes(session);
        // Registering the database's own types here is what fillDestPage later copies to the
        // destination dialect.
        for (DataType dataType : dataTypes) {
            dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
        }

        // 设置当前源端的catalog
        transformer.getMetaData().setSourceCatalog(transformService.getCurrentCatalog(session));

        // 设置当前源端的关键字
        dialect.setKeywords(transformService.getKeywords(session));
        
        session.setDialect(dialect);
    }

    @Override
    protected void fillDestPage (IPluginer transformer) {
        TxtTransformFile transformFile = new TxtTransformFile();
        transformFile.setEncoding(encoding);
        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        metaData.setDestFile(transformFile);
        Dialect sourceDialect = transformer.getSourceDialect();
        Dialect destDialect = transformer.getDestDialect();
        // 注册源端所有类型信息到目的端
        for (int typeCode : sourceDialect.getTypeCodes()) {
            String[] typeNames = sourceDialect.getTypeNames(typeCode);
            if (typeNames != null) {
                for (String typeName : typeNames) {
                    destDialect.registerColumnType(typeCode, typeName);
                }
            }
        }

        // 关键字继承
        destDialect.setKeywords(sourceDialect.getKeywords());

        // 目的端catalog沿用源端
        metaData.setDestCatalog(metaData.getSourceCatalog());
    }

    @Override
    protected void fillModePage (IPluginer transformer) {
        TransformerMetaData transformerMetaData = (TransformerMetaData) transformer.getMetaData();
        Session sourceSession = transformerMetaData.getSourceSession();
        IDbService sourceTransformService = transformer.getSourceService();
    	// transformService不能为空,否则会空指针异常
        if (sourceTransformService != null) {
	        try {
				String[] sourceSchemas = sourceTransformService.getSchemas(sourceSession);
		        String sourceSchema = sourceTransformService.getCurrentSchema(sourceSession, sourceSchemas);
		        transformerMetaData.setSourceSchema(sourceSchema);
		        transformerMetaData.setSourceSchemas(sourceSchemas);
			} catch (Exception e) {
				// 不应影响全局逻辑
			}
        }
        // 选择对象方式
        transformerMetaData.setTransformMode(TransformMode.SELECT_OBJECT);

        // 生成单模式块
        List<TransformItem> transformItems = new ArrayList<>(3);

        // 日志信息
        StringBuffer schemaSb = new StringBuffer();
        TransformItem transformItem = new TransformItem();
        // 设置源模式名
        String sourceSchema = user;
        transformItem.setSourceSchema(sourceSchema);

        // 设置迁移表的策略
        Set<Strategy> transformStrategies = new HashSet<>();
        transformStrategies.add(Strategy.TRANSFORM_TABLES);
        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys,
                transformStrategies));
        schemaSb.append(sourceSchema + ",");

        transformItems.add(transformItem);

        // One schema is always appended above, so this branch always logs it, with deleteCharAt
        // dropping the trailing comma (SYSDBA, becomes SYSDBA).
        if (schemaSb.length() > 0) {
            log.info(Messages.getMessage("dts.config.runtime.mode.schema.toTransform",
                    new Object[]{schemaSb.deleteCharAt(schemaSb.length() - 1).toString()}));

        } else {
            log.info(Messages.getMessage("dts.config.runtime.mode.schema.no.toTransform"));
        }

        transformerMetaData.setItems(transformItems);
    }

    @Override
    protected void fillObjectPage (IPluginer transformer) {
        List<TransformItem> allTransformItems = new ArrayList<>();

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

        TransformItem[] schemaTransformItems = metaData.getTransformItems();
        // Items already held in the metadata, such as the schema item, are kept, and the table
        // item is added after them.
        if (schemaTransformItems != null) {
            allTransformItems.addAll(Arrays.asList(schemaTransformItems));
        }
        
        // 出错时是否继续
        metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.continueWhenError,
        		isErrorContinue);
        // Export runs single-threaded, with error continuation set from ERROR_CONTINUE just above.
        metaData.getConfig().setMultiThread(false);
        String sourceObject, sourceSchema, destObject, destSchema;

        log.info(Messages.getMessage("dts.tool.message.start_fillobject"));

        sourceObject = table;
        // Only the file's simple name is used as the destination object name; the full path is set
        // on the transform file below.
        destObject = file.getName();
        sourceSchema = schema;
        // A text file has no schema, so an empty destination schema is used.
        destSchema = "";
        {// 数据迁移项配置
            TransformItem transformItem = new TransformItem();
            // 数据拷贝方式：插入行
            transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
            // 设置源模式名
            transformItem.setSourceSchema(sourceSchema);

            // 设置目的模式名
            transformItem.setDestSchema(destSchema);

            // 设置源对象名
            Table sourceTable = new Table();
            sourceTable.setCatalogName(metaData.getSourceCatalog());
            // Without a schema, the table keeps only its catalog and name.
            if (sourceSchema != null) {
                sourceTable.setSchemaName(sourceSchema);
            }
            sourceTable.setName(sourceObject);
            transformItem.setSourceTable(sourceTable);

            // The destination object name may be upper-cased, depending on the metadata's
            // isDestObjectNameToUpperCase setting.
            transformItem.createDestObject(metaData.getDestCatalog(), metaData.isDestObjectNameToUpperCase())
                    .setName(destObject);
            // 数据装载的批量与线程设置
    		String batchSize = "8192";
    		int loadThreadCount = 2;
    		String loadLOBSize="8192";
    		String loadLobThreadSize="2";
    
            // 默认的批量参数
            transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, Integer.parseInt(batchSize), loadThreadCount,
                    Integer.parseInt(batchSize), Integer.parseInt(batchSize),
                    Integer.parseInt(loadLobThreadSize), Integer.parseInt(loadLOBSize)));
    		
    		TxtTransformFile transformFile = new TxtTransformFile();
            if (columnSeparator != null) {
    			transformFile.setColumnSeparator(columnSeparator);
            }
            if (rowSeparator != null) {
    			// The hex digits become bytes, which new String decodes with the platform default
    			// charset, not the ENCODING option.
    			transformFile.setRowSeparator(new String(StringUtil.hexStringToBytes(rowSeparator)));
            }
            transformFile.setShowColumnHeaders(isRowHeader);
            
    		// The second argument is true on every system except Windows.
    		transformFile.setDtsFileFullPath(file.getAbsolutePath(), !SystemUtil.isWindows());
    		transformItem.setTransformFile(transformFile);

            allTransformItems.add(transformItem);
        }

        // Replaces the items stored by fillModePage with the combined list.
        metaData.setItems(allTransformItems);
    }
}
