/*
 * Exports database tables to Excel files through the Excel transformer plugin. init creates the
 * three mapping lists before the base init runs. parseParams fills the connection fields from
 * USERID and index-aligned schema, table and file lists from MAPPING. The fill*Page hooks then
 * build a connected source session, set up a file destination whose dialect copies the source's
 * type names and keywords, choose select-object mode with one schema item for the login user, and
 * add one table-to-file item for each mapping entry.
 */
package com.norrolix.dts.cmd.tool;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.DataType;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.DmVersionShowUtil;
import com.norrolix.dts.driver.DriverLoader;
import com.norrolix.dts.plugin.dm7.excel.transformer.Transformer;

import java.io.File;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpExcelTool extends Tool {
    /**
     * These defaults stay in effect for any part that USERID leaves out, or for all of them when
     * USERID is absent.
     */
    private String user = "SYSDBA", password = "SYSDBA", host = "localhost", port = "5236", encoding = "UTF-8";
    private File file;
    /**
     * The three lists run in parallel: index i of each describes one MAPPING entry, and
     * fillObjectPage reads them together by that index.
     */
    private ArrayList<String> schemaList, tableList, fileList;
    /**
     * Defaults to true. When ERROR_CONTINUE is given, only the exact value "1" keeps it on.
     */
    private boolean isErrorContinue = true;

    //    USERID=SYSDBA/SYSDBA@localhost:5236 FILE=/opt MAPPING=[SCHEMA.TABLE>FILE] ERROR_CONTINUE=1
    @Override
    protected void parseParams() throws Exception {
        String param = paramsMap.get("FILE");
        if (param == null) {
            throw new Exception(Messages.getMessage("dts.tool.error.checkparams.exp_excel.file.isEmpty"));
        } else {
            // FILE is not checked here; fillDestPage treats it as a single Excel file or as a
            // directory.
            file = new File(param);
        }

        param = paramsMap.get("USERID");
        if (param != null) {//如果不设置则使用默认值
            // tmp[1] always holds the text still to parse, and each step keeps the part after its
            // delimiter. For example, SYSDBA/SYSDBA@localhost:5236 gives user SYSDBA and then
            // "SYSDBA@localhost:5236". That becomes password SYSDBA and "localhost:5236", which
            // finally becomes host localhost and port 5236.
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

        param = paramsMap.get("MAPPING");//必填
        if (param == null) {
            throw new Exception(Messages.getMessage("dts.tool.error.checkparams.exp_excel.mapping.isEmpty"));
        }
        // Each pass consumes the first [..] entry and cuts the text after its closing bracket; the
        // loop ends once no '[' and ']' remain. For example, [S.T>out][T2>b.xlsx] adds (S, T,
        // out.xls) and (user, T2, b.xlsx).
        while (param.contains("[") && param.contains("]")) {
            int left = param.indexOf("["), right = param.indexOf("]", left);
            String map = param.substring(left + 1, right);
            String[] tmp = map.split(">");
            if (tmp[0].contains(".")) {
                // The dot is escaped because split takes a regular expression, and only the first
                // two parts are used.
                String[] temp = tmp[0].split("\\.");
                schemaList.add(temp[0]);
                tableList.add(temp[1]);
            } else {
                // With no schema prefix, the table is taken from the login user's schema, for
                // example SYSDBA.
                schemaList.add(user);
                tableList.add(tmp[0]);
            }
            if (tmp[1].endsWith(".xls") || tmp[1].endsWith(".xlsx")) {
                fileList.add(tmp[1]);
            } else
                fileList.add(tmp[1] + ".xls");
            param = param.substring(right + 1);
        }
        param = paramsMap.get("ERROR_CONTINUE");
        if (param != null)
            isErrorContinue = "1".equals(param);
        param = paramsMap.get("ENCODING");
        if (param != null) {
            encoding = param;
        }
    }

    @Override
    public boolean run() throws Exception {
        super.run();
        return false;
    }

    /**
     * 初始化映射列表
     *
     */
    @Override
    public void init(Map<String, String> paramsMap) throws Exception {
        // The lists must exist before parseParams adds entries to them, so they are created ahead
        // of the base init.
        schemaList = new ArrayList<>(1);
        tableList = new ArrayList<>(1);
        fileList = new ArrayList<>(1);
        super.init(paramsMap);
    }

    @Override
    public void printHelp() {
        super.printHelp();
        System.out.println(Messages.getMessage("dts.tool.help.exp_excel_tool"));
    }

    @Override
    public String getExample() {
        return "USERID=SYSDBA/SYSDBA@localhost:5236 FILE=/opt";
    }

    @Override
    protected IPluginer newPluginer() {
        return new Transformer();
    }

    /**
     * 源库配置
     */
    @Override
    protected void fillSourcePage(IPluginer transformer) {
        DTSSession session = new DTSSession();
        String jdbcURL = null;
        String jdbcDriver = null;
        String character = null;
        Dialect dialect = null;
        boolean useDefaultURL = true;
        session.set("UseDefaultURL", String.valueOf(useDefaultURL));
        dialect = transformer.getSourceDialect();
        jdbcDriver = dialect.getJdbcDriver();
        // The URL is built only from host and port, so a non-numeric port makes Integer.parseInt
        // throw here.
        jdbcURL = dialect.getJdbcURL(host, Integer.parseInt(port), null, null);
        String dmType = DmVersionShowUtil.getShowDmVersionStr(false);
        // The session loads through the adapter class, and the dialect's own driver name goes
        // under DriverClassName.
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

        //需要先连接才能初始化数据类型
        IDbService transformService = transformer.getSourceService();
        Driver driver = DriverLoader.loadDriver(null, jdbcDriver, dmType);
        session.setDriver(driver);
        log.info(Messages.getMessage("dts.config.runtime.connect.source"));
        session.connect();
        DataType[] dataTypes = transformService.getDataTypes(session);
        // Each database type code is registered on the source dialect, and fillDestPage later
        // copies these registrations to the destination.
        for (DataType dataType : dataTypes) {
            dialect.registerColumnType(dataType.getTypeCode(), dataType.getTypeName());
        }
        transformer.getMetaData().setSourceCatalog(transformService.getCurrentCatalog(session));

        dialect.setKeywords(transformService.getKeywords(session));
        session.setDialect(dialect);

    }

    /**
     * 目的库配置
     */
    @Override
    protected void fillDestPage(IPluginer transformer) {
        ExcelTransformFile transformFile = new ExcelTransformFile();
        transformFile.setDtsFileFullPath(file.getAbsolutePath(), !SystemUtil.isWindows());
        transformFile.setEncoding(encoding);
        // Single-file mode applies when FILE is not a directory and ends in .xls or .xlsx, for
        // example /opt/out.xlsx. A directory or any other path means one file per mapping entry.
        if (!file.isDirectory() && (file.getAbsolutePath().endsWith(".xls") || file.getAbsolutePath().endsWith(".xlsx"))) {
            transformFile.setOne(true);
        } else {
            transformFile.setOne(false);
        }
        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        metaData.setDestFile(transformFile);

        //dialect要赋值
        Dialect sourceDialect = transformer.getSourceDialect();
        Dialect destDialect = transformer.getDestDialect();
        // The destination gets no session here, so it takes every type name for each code, and the
        // keywords, from the source dialect.
        for (int typeCode : sourceDialect.getTypeCodes()) {
            String[] typeNames = sourceDialect.getTypeNames(typeCode);
            if (typeNames != null) {
                for (String typeName : typeNames) {
                    destDialect.registerColumnType(typeCode, typeName);
                }
            }
        }
        destDialect.setKeywords(sourceDialect.getKeywords());

        // The destination catalog matches the source catalog, and fillObjectPage passes it to
        // createDestObject.
        metaData.setDestCatalog(metaData.getSourceCatalog());
    }

    /**
     * 迁移方式
     */
    @Override
    protected void fillModePage(IPluginer transformer) {
        TransformerMetaData transformerMetaData = (TransformerMetaData) transformer.getMetaData();
        Session sourceSession = transformerMetaData.getSourceSession();
        IDbService sourceTransformService = transformer.getSourceService();
        // If schema lookup fails, the error is ignored and the metadata keeps whatever schema
        // values it already had.
        try {
            String[] sourceSchemas = sourceTransformService.getSchemas(sourceSession);
            String sourceSchema = sourceTransformService.getCurrentSchema(sourceSession, sourceSchemas);
            transformerMetaData.setSourceSchema(sourceSchema);
            transformerMetaData.setSourceSchemas(sourceSchemas);
        } catch (Exception ignored) {

        }

        transformerMetaData.setTransformMode(TransformMode.SELECT_OBJECT);

        List<TransformItem> transformItems = new ArrayList<>(3);
        StringBuffer schemaSb = new StringBuffer();
        // A single schema item is always built for the login user, whatever schemas MAPPING names,
        // and it carries only the table strategy.
        TransformItem transformItem = new TransformItem();
        String sourceSchema = this.user;
        transformItem.setSourceSchema(sourceSchema);
        Set<Strategy> transformStrategies = new HashSet<>();
        transformStrategies.add(Strategy.TRANSFORM_TABLES);
        transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.schObjectStrategys, transformStrategies));//表
        schemaSb.append(sourceSchema + ",");
        transformItems.add(transformItem);

        // One schema is always appended above, so this branch always runs and drops the trailing
        // comma, for example "SYSDBA," becomes "SYSDBA".
        if (schemaSb.length() > 0) {
            log.info(Messages.getMessage("dts.config.runtime.mode.schema.toTransform",
                    new Object[] { schemaSb.deleteCharAt(schemaSb.length() - 1).toString() }));
        } else {
            log.info(Messages.getMessage("dts.config.runtime.mode.schema.no.toTransform"));
        }
        transformerMetaData.setItems(transformItems);
    }

    @Override
    protected void fillObjectPage(IPluginer transformer) {
        List<TransformItem> allTransformItems = new ArrayList<>();

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();

        // The schema items from fillModePage are kept and the per-table items are appended after
        // them.
        TransformItem[] schemaTransformItems = metaData.getTransformItems();
        if (schemaTransformItems != null) {
            allTransformItems.addAll(Arrays.asList(schemaTransformItems));
        }

        // ERROR_CONTINUE becomes a global strategy, and the export runs single-threaded.
        metaData.getConfig().newAndAddStrategy(GlobalStrategyConfigs.continueWhenError, isErrorContinue);
        metaData.getConfig().setMultiThread(false);

        //添加excel表
        log.info(Messages.getMessage("dts.tool.message.start_fillobject"));
        for (int i = 0; i < fileList.size(); i++) {
            // Index i of the three lists gives one table-to-file pair; the destination schema is
            // always empty.
            String sourceObject = tableList.get(i), destObject = fileList.get(i), sourceSchema = schemaList.get(i), destSchema = "";
            TransformItem transformItem = new TransformItem();
            transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.copyDataOption, Strategy.INSERT_ROW));
            //schema
            transformItem.setSourceSchema(sourceSchema);
            transformItem.setDestSchema(destSchema);

            Table sourceTable = new Table();
            sourceTable.setCatalogName(metaData.getSourceCatalog());
            if (sourceSchema != null) {
                sourceTable.setSchemaName(sourceSchema);
            }
            sourceTable.setName(sourceObject);

            ExcelTransformFile transformFile = new ExcelTransformFile();
            transformFile.setDtsFileName(destObject);
            // Each item's directory is the absolute FILE path, in single-file mode too.
            transformFile.getFile().setDir(file.getAbsolutePath());
            transformItem.setTransformFile(transformFile);//Excel需要此参数

            transformItem.setSourceTable(sourceTable);
            // The destination object takes the mapped file name, for example out.xls, in the
            // destination catalog.
            transformItem.createDestObject(metaData.getDestCatalog(), metaData.isDestObjectNameToUpperCase()).setName(destObject);
            transformItem.addStrategy(ObjectStrategyConfigs.newDataBatchStrategy(ObjectStrategyConfigs.dataBatch, 8192,
                    2, 8192, 8192, 2, 8192));

            allTransformItems.add(transformItem);
        }

        metaData.setItems(allTransformItems);
    }
}
