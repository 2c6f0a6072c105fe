/*
 * Loads batches of rows into a database table through a native Instance handle. The constructor
 * allocates the handle, copies connection details from the session into numbered attributes, then
 * applies options from a property string and from a DmFldrConfig, and initializes the handle for
 * the configured table. setControl then hands the handle a control text, either one given in the
 * item's fldrOption or one built by buildControl. executeBatch converts each batch column by
 * column through convertValue and addBindings into typed arrays on a DataConvertor and sends them,
 * while commit, getCommitRow and the row counters read results back. free, also reached through
 * close, releases the handle and sets it to null; only free and getSendRows check for that null.
 */
package com.norrolix.dts.core.fldr;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.dao.DataAccessException;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.JdbcUtil;
import com.norrolix.common.util.StringEncoder;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.function.ExBiFuntion;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.DMFldrPropertyItem;
import com.norrolix.dts.core.model.FldrOption;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.session.DTSSession;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.Paths;
import com.norrolix.floader.DataConvertor;
import com.norrolix.floader.Instance;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * A constructed object holds an initialized handle, because allocation or initialization failure
 * makes the constructor throw DataAccessException; it keeps that handle until free.
 */
public class JniFldr implements IDmFldr {
    /**
     * Allocated natively in the constructor; free is the only place that sets it to null.
     */
    private Instance instance = new Instance();

    /**
     * Supplies the target table and columns, the identity and virtual-column rules, the per-column
     * data formats and the values applied in buildInstanceProperties(DmFldrConfig).
     */
    private DmFldrConfig config;
    /**
     * Read from the session value "DbCharSet". It is set as attribute 19 (CHARACTER_CODE in
     * getSupportItems) and also selects the StringEncoder in executeBatch, so strings are encoded
     * in the same charset the handle was given.
     */
    private String dbCharset;
    /**
     * The session must be a DTSSession, because it is cast when the SSL settings are read.
     * Attributes are set in a fixed order before initializeInstance, so later settings of the same
     * id replace earlier ones.
     */
    JniFldr(Session session,DmFldrConfig config,String fldrPropertyStr){
        this.config=config;
        if (instance.allocInstance()) {
            instance.setAttribute(1,session.getHost());
            instance.setAttribute(4, session.getPort());
            instance.setAttribute(2, session.getUserName());
            instance.setAttribute(3, session.getPassword());
            // The SSL password is passed only when an SSL directory is also set; a password
            // without a directory is ignored.
            if(StringUtil.isNotEmpty(((DTSSession)session).getSslDir())) {
                instance.setAttribute(35,((DTSSession)session).getSslDir());
                if(StringUtil.isNotEmpty(((DTSSession)session).getSslPwd())) {
                    instance.setAttribute(41,((DTSSession)session).getSslPwd());
                }
            }
            dbCharset=(String) session.get("DbCharSet");
            instance.setAttribute(19, dbCharset);
            // PARALLEL (66) is set to 1 before the property string is applied, so a PARALLEL=false
            // in that string resets it to 0.
            if(config.isParallel()) {
                instance.setAttribute(66, "1");
            }
            // The property string goes first and the config second. For an id set by both, such as
            // 30 (ERRORS), the config value wins whenever it is not -1.
            buildInstanceProperties(config.isCtrl(), fldrPropertyStr,config.isShowColumnName());
            buildInstanceProperties(config);
            boolean success = instance.initializeInstance(null, null, null, config.getTableName());
            if (!success) {
                // The error text must be read before free, because free sets the handle to null
                // and getErrorMsg reads through it.
                String message=getErrorMsg();
                // A non-empty native message is appended to the "error.sendData.info" text;
                // otherwise only the generic "error.sendData" text is used.
                if(StringUtil.isNotEmpty(message)) {
                    message=Messages.getMessage("error.sendData.info")+message;
                }else {
                    message=Messages.getMessage("error.sendData");
                }
                free();
                throw new DataAccessException(message);
            }
        } else {
            throw new DataAccessException(Messages.getMessage("error.fldr.allocInstance.fail"));
        }
    }
    @Override
    public long getCommitRow() throws Exception {
        // finish is called before attribute 13 is read; that attribute's text is then parsed as a
        // long, and text that is not a number makes Long.parseLong throw NumberFormatException.
        instance.finish();

        return Long.parseLong(instance.getAttribute(13));
    }
    @Override
    public void close() throws IOException {
        // Repeated close calls are harmless, because free does nothing once the handle is null.
        free();
    }
    /**
     * Creates the missing parent directories for a bad or log file. Any exception is dropped, so
     * the path is still passed to the handle even when the directory could not be made.
     */
    private void ensureDirExist(String path){
        try {
            Paths.ensureFileParentExists(path);
        }catch (Exception e){
        }
    }
    /**
     * Copies config fields to attributes. Attribute 6 is always written as "1" or "0", while the
     * other settings use -1 (or a reconnect count of 0 or less) to mean that the attribute is left
     * unset.
     */
    public void buildInstanceProperties(DmFldrConfig fldrProperty) {
        instance.setAttribute(6,fldrProperty.isSetIdentity()?"1":"0");

        if(StringUtil.isNotEmpty(fldrProperty.getBadFile())) {
            ensureDirExist(fldrProperty.getBadFile());
            instance.setAttribute(17,fldrProperty.getBadFile());
        }
        if(StringUtil.isNotEmpty(fldrProperty.getLogFile())) {
            ensureDirExist(fldrProperty.getLogFile());
            instance.setAttribute(24,fldrProperty.getLogFile());
        }
        // -1 means no thread count; for example, 8 threads sets attribute 42 to "8".
        if(fldrProperty.getTaskThreadNum()!=-1) {
            instance.setAttribute(42,String.valueOf(fldrProperty.getTaskThreadNum()));
        }
        if(fldrProperty.getErrorsPermit()!=-1L) {
            instance.setAttribute(30,String.valueOf(fldrProperty.getErrorsPermit()));
        }
        // The reconnect count and the interval are sent together, and only when the count is
        // positive; with a count of 0 neither is set, even if an interval is configured.
        if(fldrProperty.getReconn()>0) {
            instance.setAttribute(78,String.valueOf(fldrProperty.getReconn()));
            instance.setAttribute(79,String.valueOf(fldrProperty.getReconnTime()));
        }
    }
    /**
     * Parses the property text through IDmFldr.parseProperties and writes each item under its own
     * id after trimming, unquoting and boolean normalization. showColumnName also forces SKIP (25)
     * up by one header row.
     */
    public void buildInstanceProperties(boolean ctrl,String fldrProperty,boolean showColumnName) {
        List<DMFldrPropertyItem> items=IDmFldr.parseProperties(false,ctrl,fldrProperty);
        boolean setSkip=false;
        for (DMFldrPropertyItem item:items) {
            String value=item.getValue().trim();
            // The length check keeps a lone quote character from being stripped to nothing. For
            // example, 'GBK' or "GBK" becomes GBK, while 'GBK" is left as it is.
            if(value.length()>1 && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")))){
                value=value.substring(1,value.length()-1);
            }
            switch (item.getId()){
                case 8:
                case 28:
                case 34:
                case 39:
                case 49:
                case 52:
                case 55:
                case 56:
                case 58:
                case 60:
                case 63:
                case 64:
                case 66:
                case 74:
                case 75:
                    // Boolean.valueOf is true only for "true" in any case, so "TRUE" gives "1",
                    // while "yes" or "1" gives "0".
                    value=Boolean.valueOf(value)?"1":"0";// 布尔属性转换为 1 或 0
                    break;
                // Id 25 is SKIP. When a header line is expected, the given count grows by one so
                // the column-name line is skipped too: SKIP=2 becomes 3, and a value that is not
                // an integer counts as 0 and becomes 1.
                case 25:
                    if(showColumnName) {
                        int skipRow=0;
                        try {
                            skipRow=Integer.parseInt(value);
                        }catch (Exception e){
                        }
                        skipRow++;
                        value=String.valueOf(skipRow);
                        setSkip=true;
                    }
                // The SKIP case falls through to here, which only breaks, so the adjusted value is
                // written below.
                default:
                    break;
            }
            // Every parsed item is written, including ids the switch does not name, using its
            // trimmed and unquoted text.
            instance.setAttribute(item.getId(),value);
        }
        // If column names are shown but no SKIP item was given, one row is skipped. Without
        // showColumnName, a given SKIP passes through unchanged.
        if(!setSkip&&showColumnName) {
            instance.setAttribute(25,"1");
        }
    }
    @Override
    public long setControl(IPluginer pluginer,TransformItem item) {
        String ctl="";
        FldrOption fldrOption=item.getStrategyConfig(ObjectStrategyConfigs.fldrOption);
        if(fldrOption==null||StringUtil.isEmpty(fldrOption.getFldrCtrl())) {
            ctl=buildControl(pluginer,config.getTableName(),item,config.getColumns());
        }else {
            ctl=fldrOption.getFldrCtrl();
        }
        return instance.setControl(ctl);
    }

    /**
     * 获取FLDR导入的行
     */
    @Override
    public long getSendRows(){
        // Returns 0 after free instead of failing on the null handle.
        if(instance!=null) {
            return instance.getSendRows();
        }
        return 0;
    }
    /**
     * 获取Fldr错误行
     */
    @Override
    public long getErrorRows() {
        // Attribute 16 is read as text; null or empty text counts as 0 error rows.
        String  error_rows =instance.getAttribute(16);
        if(StringUtil.isNotEmpty(error_rows)) {
            return Long.parseLong(error_rows);
        }
        return 0;
    }
    @Override
    public long executeBatch(int threadNo,int seqNo,Object[][] rows,ExBiFuntion<Object, Column, Object> convert,BiFunction<Object[], Throwable, Boolean> exceptionFun) throws Throwable {
        //字符串需要转换为服务器的编码
        StringEncoder encoder=StringEncoder.getInstance(dbCharset);
        // A new DataConvertor is made for each call and tied to the caller's threadNo; seqNo is
        // passed only to sendRows.
        DataConvertor dataConvertor=new DataConvertor(instance,threadNo);
        int size = addBindings(dataConvertor, rows, encoder, convert,exceptionFun);
        boolean success=dataConvertor.sendRows(size,seqNo);
        return success?size:-1;
    }
    /**
     * Binds the batch one column at a time as typed arrays, with a length or indicator array per
     * column. On a conversion failure it may drop the failing row and start again from the first
     * column, returning the number of rows finally bound.
     */
    private int addBindings(DataConvertor dataConvertor,Object[][] rows,StringEncoder encoder,ExBiFuntion<Object, Column, Object> convert,BiFunction<Object[], Throwable, Boolean> exceptionFun) throws Throwable {
        // c and r live outside the loops so the catch block knows which row was being converted
        // when the failure happened.
        int c=0,r=0;
        Column[] destColumns=config.getColumns();
        //目标列的总数
        int columnCount = destColumns.length;
        // 整个批次总的行数
        int rowCount = rows.length;
        // 一列一列绑定参数
        try {
            String dataFormat=null;
            for (;c < columnCount; c++) {
                // r restarts at 0 for each column and ends at rowCount once every value of that
                // column is converted.
                r=0;
                dataFormat=null;
                // The identity column is left unbound unless identity values are to be set
                // explicitly.
                if (c == config.getIdentityIndex() && !config.isSetIdentity()) {
                    continue;
                }
                if(destColumns[c].isVirtual()){
                    continue;
                }
                // The data format is looked up by array position c, and only the string branch
                // passes it on.
                if(config.getDataFormats()!=null&&config.getDataFormats().length>c) {
                    dataFormat=config.getDataFormats()[c];
                }
                // 取得列类型
                int columnType = destColumns[c].getColumnType();
                // 一列数据的总长度
                int totalCollen = 0;
                // 存放长度或状态指示器
                int[] ind_lens = new int[rowCount];
                // 列号，未指定时取数组下标
                int columnIndex=destColumns[c].getColumnIndex();
                // -1 means no explicit column index, so the array position is used; the +1 below
                // makes it 1-based. For example, position 0 with no index is bound as column 1.
                if(columnIndex==-1){
                    columnIndex=c;
                }
                //转为从1开始
                columnIndex++;
                // 按列类型绑定整列数据
                switch (columnType) {
                case Types.BINARY:// -2;
                case Types.VARBINARY: // -3;
                case Types.LONGVARBINARY: // -4;
                case Types.BLOB: // 2004;
                case Types.STRUCT: // 2002
                    byte[][] byteArrayArray = new byte[rowCount][];
                    totalCollen=0;
                    for (;r < rowCount; r++) {
                        // The cast relies on convertValue (or a custom convert) producing byte[]
                        // for these types, which the built-in path does for each of them.
                        byteArrayArray[r]=(byte[])convertValue(convert,rows[r][c],destColumns[c]);
                        // A null slot gets indicator -1, and the total counts only non-null
                        // lengths. For example, values of 3 bytes, 5 bytes and null give
                        // indicators 3, 5, -1 and a total of 8.
                        if(byteArrayArray[r]==null){
                            ind_lens[r] = -1;
                        }else{
                            int len = byteArrayArray[r].length;
                            totalCollen += len;
                            ind_lens[r] = len;
                        }
                    }
                    dataConvertor.setBytesArray(columnIndex,byteArrayArray, totalCollen,ind_lens);
                    break;
                case Types.TINYINT:// -6
                case Types.BIT: // -7
                case Types.BOOLEAN: // 16
                    byte[]  byteArray=new byte[rowCount];;
                    for (;r < rowCount; r++) {
                        Object value=convertValue(convert,rows[r][c],destColumns[c]);
                        if(value==null) {
                            ind_lens[r]=-1;
                        }else {
                            ind_lens[r]=1;
                        }
                        // The built-in conversion yields an Integer for a Boolean or for flag text
                        // on BOOLEAN/BIT, and a Byte otherwise, so both are accepted. A null value
                        // leaves the slot 0 with indicator -1.
                        if(value instanceof Integer) {
                            byteArray[r]=((Integer)value).byteValue();
                        }else {
                            Byte b=(Byte)value;
                            if(b!=null) {
                                byteArray[r]=b;
                            }
                        }
                    }
                    dataConvertor.setTinyIntArray(columnIndex,byteArray,ind_lens);
                    byteArray=null;
                    break;
                case Types.INTEGER: // 4
                    int[]  intArray=new int[rowCount];;
                    for (;r < rowCount; r++) {
                        Integer i = (Integer)convertValue(convert,rows[r][c],destColumns[c]);
                        if (i != null) {
                            // Fixed-width branches keep 0 in the value slot for a null and rely on
                            // indicator -1 to mark it.
                            intArray[r]=i;
                            ind_lens[r] = 1;
                        } else {
                            ind_lens[r] = -1;
                        }
                    }
                    dataConvertor.setIntArray(columnIndex,intArray,ind_lens);
                    break;
                case Types.BIGINT: // -5
                    long[] longArray = new long[rowCount];
                    for (;r < rowCount; r++) {
                        Long l = (Long)convertValue(convert,rows[r][c],destColumns[c]);
                        if (l != null) {
                            longArray[r] = l;
                            ind_lens[r] = 1;
                        } else {
                            ind_lens[r] = -1;
                        }
                    }
                    dataConvertor.setLongArray(columnIndex,longArray,ind_lens);
                    break;
                case Types.REAL:// 7
                    float[] floatArray = new float[rowCount];
                    for (;r < rowCount; r++) {
                        Float f = (Float)convertValue(convert,rows[r][c],destColumns[c]);
                        if (f != null) {
                            floatArray[r] = f;
                            ind_lens[r] = 1;
                        } else {
                            ind_lens[r] = -1;
                        }
                    }
                    dataConvertor.setFloatArray(columnIndex,floatArray,ind_lens);
                    break;
                case Types.SMALLINT: // 5
                    short[] shortArray = new short[rowCount];
                    for (;r < rowCount; r++) {
                        Short s = (Short)convertValue(convert,rows[r][c],destColumns[c]);
                        if (s != null) {
                            shortArray[r] = s;
                            ind_lens[r] = 1;
                        } else {
                            ind_lens[r] = -1;
                        }
                    }
                    dataConvertor.setShortArray(columnIndex,shortArray,ind_lens);
                    break;
                // NUMERIC, DECIMAL, FLOAT, DOUBLE, DATE, TIME and TIMESTAMP also arrive here as
                // text from convertValue.
                default:// 其他类型按字符串绑定
                    byte[][] val = new byte[rowCount][];
                    totalCollen=0;
                    for (;r <rowCount; r++) {
                        Object convertValue= convertValue(convert,rows[r][c],destColumns[c]);
                        if(convertValue!=null) {
                            // A byte[] result, for example from a custom convert, is bound as it
                            // is; strings are encoded with the database charset.
                            if(convertValue instanceof byte[]) {
                                val[r]=(byte[])convertValue;
                            }else {
                                val[r]=encoder.getBytes((String)convertValue);
                            }
                            int len=val[r].length;
                            totalCollen += len;
                            ind_lens[r] = len;
                        }else{
                            ind_lens[r] = -1;
                            val[r]=null;
                        }
                    }
                    // Only the string binding receives the column's data format.
                    dataConvertor.setStringArray(columnIndex,dataFormat,val, totalCollen, ind_lens);
                    val=null;
                }
                ind_lens=null;
            }
            // rowCount is the length of the array passed to this call, so after rows are dropped
            // it is the reduced count.
            return rowCount;
        }catch (Exception e){
            // r equal to rowCount means every value of the current column was converted and the
            // failure came from the DataConvertor call, which names no single row, so the
            // exception is rethrown.
            if(r>=rowCount){
                throw e;
            }
            // The callback decides whether the failing row is dropped or the exception is
            // rethrown; when no callback is given, the row is always dropped.
            if(exceptionFun!=null&&!exceptionFun.apply(rows[r],e)){
                throw e;
            }
            // 去掉出错的行后重新绑定
            dataConvertor.clearBindings();
            List<Object[]> newRows=new ArrayList<>();
            // For example, with 5 rows and a failure at index 2, the retry uses rows 0, 1, 3 and
            // 4. Each further failing row causes another pass with one row fewer.
            for(int i=0;i<rowCount;i++){
                if(i==r){
                    continue;
                }
                newRows.add(rows[i]);
            }
            return addBindings(dataConvertor,newRows.toArray(new Object[][]{}),encoder,convert,exceptionFun);
        }
    }
    /**
     * 1 for the flag texts "true", "1", "Y" and "yes" in any case, 0 for any other text.
     */
    public static int flagValue(String text) {
        return Boolean.parseBoolean(text) || text.equals("1") || text.equalsIgnoreCase("Y") || text.equalsIgnoreCase("yes") ? 1 : 0;
    }

    /**
     * A non-null convert function takes over fully, and its result is used as it is. Otherwise the
     * value is shaped by the destination JDBC type so that it matches the casts in addBindings.
     */
    public Object convertValue(ExBiFuntion<Object, Column, Object> convert, Object value, Column destColumn) throws Throwable {
        Object result=null;
        if(value==null){
            return null;
        }
        if(convert!=null){
            result=convert.apply(value,destColumn);
        } else{
            switch (destColumn.getColumnType()){
                case Types.BOOLEAN:
                case Types.BIT:
                    // A Boolean becomes Integer 1 or 0. A Number is narrowed with byteValue, so
                    // 256 becomes 0. Empty text becomes null, and any other text goes through
                    // flagValue.
                    if(value instanceof  Boolean){
                        result= ((boolean)value)? 1 : 0;
                    }else if(value instanceof Number){
                        result= ((Number) value).byteValue();
                    }else if(value.toString().equals("")){
                        result=null;
                    }else{
                        result= flagValue(value.toString());
                    }
                    break;
                case Types.TINYINT:
                    if(value instanceof Number){
                        result=((Number) value).byteValue();
                    }else if(value.toString().equals("")){
                        result=null;
                    }else{
                        // Byte.parseByte accepts only -128 to 127 and throws NumberFormatException
                        // otherwise; addBindings then treats that as a failing row.
                        result= Byte.parseByte(value.toString());
                    }
                    break;
                case Types.BIGINT:
                    if(value instanceof Number){
                        result=((Number) value).longValue();
                    }else if(value.toString().equals("")){
                        result=null;
                    }else{
                        result= Long.parseLong(value.toString());
                    }
                    break;
                case Types.INTEGER:
                    if(value instanceof Number){
                        result=((Number) value).intValue();
                    } else if(value.toString().equals("")){
                        result=null;
                    }else{
                        result= Integer.parseInt(value.toString());
                    }
                    break;
                case Types.SMALLINT:
                    if(value instanceof Number){
                        result=((Number) value).shortValue();
                    } else if(value.toString().equals("")){
                        result=null;
                    }else{
                        result= Short.parseShort(value.toString());
                    }
                    break;
                case Types.REAL:
                    if(value instanceof Number){
                        result=((Number) value).floatValue();
                    } else if(value.toString().equals("")){
                        result=null;
                    }else{
                        result= Float.parseFloat(value.toString());
                    }
                    break;
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    if(value instanceof byte[]) {
                        result=value;
                    }else if(value instanceof Blob){
                        // A zero-length Blob gives an empty array without reading its data.
                        if(((Blob) value).length()==0){
                            result=new byte[]{};
                        }else {
                            result=JdbcUtil.getBlobData((Blob) value);
                        }
                    }else{
                        // String.getBytes here uses the platform default charset, not dbCharset.
                        result=value.toString().getBytes();
                    }
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    // These types are sent as their toString text, for example a BigDecimal 1.50
                    // as "1.50". They are bound through the string branch together with the
                    // column's data format.
                    result=value.toString();
                    break;
                case Types.DATE:
                    result=value.toString();
                    break;
                case Types.TIME:
                    result=value.toString();
                    break;
                case Types.TIMESTAMP:
                    result=value.toString();
                    break;
                case Types.STRUCT:
                    if(value instanceof InputStream) {
                        // The array is sized by available(), and read is called once to fill it.
                        byte[] bytes=new byte[((InputStream) value).available()];
                        ((InputStream) value).read(bytes);
                        result=bytes;
                    }else if(value instanceof byte[]) {
                        result=value;
                    }else {
                        result=value.toString().getBytes();
                    }
                    break;
                default:
                    // A Clob is read through JdbcUtil, and a byte[] is decoded with the platform
                    // default charset. addBindings later re-encodes the text with the database
                    // charset.
                    if(value instanceof String) {
                        result=value;
                    }else if(value instanceof Clob) {
                        result=JdbcUtil.getClobData((Clob) value);
                    }else if(value instanceof byte[]) {
                        result=  new String((byte[])value);
                    }else {
                        result=value.toString();
                    }
                    break;
            }
        }
        return result;
    }
    @Override
    public long commit() {
        // Returns the handle's batch result unchanged.
        return instance.batch();
    }
    /**
     * 释放FLDR实例，只有FLDR实例使用完之后，才调用该方法释放
     */
    public void free() {
        // Uninitializes before freeing, then sets the field to null so that later calls do
        // nothing.
        if(instance!=null) {
            instance.unitialize();
            instance.free();
            instance=null;
        }
    }
    /**
     * 获取FLDR错误信息
     */
    @Override
    public String getErrorMsg() {
        return instance.getErrorMsg();
    }

    public Instance getInstance() {
        return instance;
    }

    /**
     * Produces a control text of the form: load, infile with the quoted file path, str X with the
     * hex row separator, into table, fields with the column separator, then an optional list of
     * columns.
     */
    public static String buildControl(IPluginer pluginer, String tableName, TransformItem transformItem, Column[] destColumns) {
        StringBuilder sb=new StringBuilder();
        TxtTransformFile transformFile=(TxtTransformFile)transformItem.getTransformFile();
        sb.append("load"+StringUtil.LINE_SEPARATOR);
        // The path is resolved through the pluginer's path settings, and single quotes in it are
        // processed before it is placed between quotes.
        String fileName=pluginer.getMetaData().getPaths().getDtsFileFullPath(transformFile.getFile());
        sb.append("infile '"+SQLUtil.processSingleQuoteOfName(fileName)+"'"+StringUtil.LINE_SEPARATOR);
        // A separator flagged as hex is written as given. Otherwise its bytes, taken with the
        // platform default charset, are turned into hex text by bytesToHexString.
        sb.append("str X '"+(transformFile.isRowSepHex()?transformFile.getRowSeparator(): StringUtil.bytesToHexString(transformFile.getRowSeparator().getBytes()))+"'"+StringUtil.LINE_SEPARATOR);
        sb.append("into table "+tableName+StringUtil.LINE_SEPARATOR);
        // The column separator gets an X prefix when flagged as hex; otherwise it is placed
        // between single quotes as given.
        if(transformFile.isColumnSepHex()){
            sb.append("fields X '"+transformFile.getColumnSeparator()+"'"+StringUtil.LINE_SEPARATOR);
        }else{
            sb.append("fields '"+transformFile.getColumnSeparator()+"'"+StringUtil.LINE_SEPARATOR);
        }
        // With no destination columns, no column list is written.
        if(destColumns!=null) {
            sb.append("("+StringUtil.LINE_SEPARATOR);
            int len=destColumns.length;
            for (int i = 0; i < len; i++) {
                Column column=destColumns[i];
                sb.append(column.getColumnName()+" ");
                // The same enclosing quote is applied to each column; a non-hex quote has its
                // single quotes processed first.
                if(StringUtil.isNotEmpty(transformFile.getTextQuote())) {
                    if(transformFile.isTextSepHex()) {
                        sb.append("ENCLOSE BY X '"+transformFile.getTextQuote()+"'");
                    }else {
                        sb.append("ENCLOSE BY '"+SQLUtil.processSingleQuoteOfName(transformFile.getTextQuote())+"'");
                    }
                }
                // Commas separate the columns, so the last one has none.
                if(i!=len-1) {
                    sb.append(",");
                }
                sb.append(StringUtil.LINE_SEPARATOR);
            }
            sb.append(")"+StringUtil.LINE_SEPARATOR);
        }
        return  sb.toString();
    }
    /**
     * Lists id, property name, default text and description for the options offered. Several ids
     * here, such as 8, 34 and 66, are among those that buildInstanceProperties turns into 1 or 0.
     */
    public static DMFldrPropertyItem[] getSupportItems(){
        return new DMFldrPropertyItem[]{
                new DMFldrPropertyItem(8,"SORTED","false","Whether the data is sorted by cluster index (FALSE)")
                ,new DMFldrPropertyItem(9,"INDEX_OPTION","1","Index option (1).  1: Do not flash the second level index,data sorted by index first, insert the data to index after loading; 2 :Do not flash the second level index, rebuild all second level index after loading;3: flash the second level index, insert the data to index data loading")
                ,new DMFldrPropertyItem(15,"SEND_NODE_NUM","20","the number of send node,the range is 16-65535")
                ,new DMFldrPropertyItem(19,"CHARACTER_CODE","","Character code, string type (GBK, UTF-8, SINGLE_BYTE, EUC-KR)")
                ,new DMFldrPropertyItem(25,"SKIP","0","Skiped rows first (0)")
                ,new DMFldrPropertyItem(26,"LOAD","","Rows need to be loaded (ALL)")
                ,new DMFldrPropertyItem(27,"READ_ROWS","100000","Max rows one task node can process (100000),\\n\"\r\n            \"                    max 2^26-10000")
                ,new DMFldrPropertyItem(29,"ROWS","50000","Commit frequency (50000)")
                ,new DMFldrPropertyItem(30,"ERRORS","100","The max error count allowed (100)")
                ,new DMFldrPropertyItem(34,"MPP_CLIENT","true","In mpp environment, client distribute (TRUE)")
                ,new DMFldrPropertyItem(36,"LOB_DIRECTORY","","Directory for put lob data")
                ,new DMFldrPropertyItem(38,"BUFFER_NODE_SIZE","10"," Read buffer size (10), range 1~2048")
                ,new DMFldrPropertyItem(39,"NULL_MODE","false","NULL string whether to be NULL when load in(FALSE)")
                ,new DMFldrPropertyItem(47,"BLDR_NUM","64","server BLDR count (64), value range 1~1024")
                ,new DMFldrPropertyItem(48,"BDTA_SIZE","5000","Size of bdta (5000), range 100~10000")
                ,new DMFldrPropertyItem(49,"COMPRESS_FLAG","false"," Whether to compress bdta (FALSE)")
                ,new DMFldrPropertyItem(50,"BLOB_TYPE","0","BLOB data type,string type HEX or HEX_CHAR (HEX_CHAR)")
                ,new DMFldrPropertyItem(52,"ENABLE_CLASS_TYPE","false"," The CLASS type is allowed (FALSE)")
                ,new DMFldrPropertyItem(55,"CLIENT_LOB","false"," Client lob directory (FALSE)")
                ,new DMFldrPropertyItem(56,"FLUSH_FLAG","false","Flush data to disk immediately (FALSE)")
                ,new DMFldrPropertyItem(58,"IGNORE_BATCH_ERRORS","false","Whether to ignore error data while loading (FALSE)")
                ,new DMFldrPropertyItem(59,"NULL_STR","","String that been load in as a null value")
                ,new DMFldrPropertyItem(60,"SINGLE_HLDR_HP","true","Whether to use a single hldr for loading huge horizontal partition table (TRUE)")
                ,new DMFldrPropertyItem(62,"EP","","MPP/DPC sites list which data will be send to")
                ,new DMFldrPropertyItem(63,"SINGLE_FILE","false","Whether to generate only one datafile (FALSE)")
                ,new DMFldrPropertyItem(64,"LAN_MODE","false","In mpp/dpc environment, whether to load data using local area network (FALSE)")
                ,new DMFldrPropertyItem(65,"UNREP_CHAR_MODE","0","Unrepresentable characters option(0),for option(0) to use the replacement char")
                ,new DMFldrPropertyItem(66,"PARALLEL","false","Do parallel load(FALSE)")
                ,new DMFldrPropertyItem(70,"LOG_SIZE","1"," Log buffer size (1),range 1~100")
                ,new DMFldrPropertyItem(71,"COMMIT_OPTION","0","Commit option(0), 0: commit after sending each batch data, 1: commit after sending all data")
                ,new DMFldrPropertyItem(72,"APPEND_OPTION","0","Append option(0), 0: append mode, 1: replace mode, 2: insert mode")
                ,new DMFldrPropertyItem(74,"IGNORE_AIMLESS_DATA","false","Whether to ignore aimless data(FALSE)")
                ,new DMFldrPropertyItem(75,"LOB_AS_VARCHAR","false","Whether to regard clob as varchar(FALSE)")
                ,new DMFldrPropertyItem(76,"LOB_AS_VARCHAR_SIZE","10","The max size of lob when LOB_AS_VARCHAR is TRUE (10)MB")
                ,new DMFldrPropertyItem(77,"LOG_LEVEL","3","Level of recording bad data messages(3), 0: not record 1: just record in log file 2: just record in bad file 3: record in both log file and bad file")
        };
    }
}
