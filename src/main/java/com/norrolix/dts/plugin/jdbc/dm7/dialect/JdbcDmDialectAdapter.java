/*
 * Adapts schema objects read through a generic JDBC source to the destination. It maps source type
 * names to destination names, adding extra mappings chosen by the source JDBC driver class, and
 * rewrites default values, interval precision, view bodies and check constraints. Most methods
 * first ask the parent DialectAdapter and then adjust its answer. Schema migration is limited to
 * creating objects and transforming tables.
 */
package com.norrolix.dts.plugin.jdbc.dm7.dialect;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.DialectAdapter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.CheckConstraint;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;

import java.sql.Types;

public final class JdbcDmDialectAdapter extends DialectAdapter {

    public JdbcDmDialectAdapter(ITransformer transformer) {
        super(transformer);
        
    }
    
    /**
     * Fills dataTypeMap with source-to-destination type names. The common entries are always
     * added, and a driver group is added only when the source dialect's driver class equals one of
     * the listed names exactly. A null dialect or driver, or an unmatched driver, gets only the
     * common entries.
     */
    protected void initDataTypeMap() {
        dataTypeMap.put("COUNTER", "INT");
        dataTypeMap.put("LONGCHAR", "TEXT");
        dataTypeMap.put("LONGBINARY", "LONGVARBINARY");
        dataTypeMap.put("GUID", "BINARY");
        dataTypeMap.put("CURRENCY", "MONEY");
        dataTypeMap.put("BYTE", "SMALLINT");
        dataTypeMap.put("BOOL", "BIT");
        dataTypeMap.put("BOOLEAN", "BIT");
        
        //不同数据库之间的数据类型映射
        if(sourceDialect != null && sourceDialect.getJdbcDriver() != null){
            // Either listed class name selects the same group of mappings.
            if ("com.microsoft.sqlserver.jdbc.SQLServerDriver".equals(sourceDialect.getJdbcDriver()) 
                    || "com.microsoft.jdbc.sqlserver.SQLServerDriver".equals(sourceDialect.getJdbcDriver())) {
                dataTypeMap.put("NCHAR", "CHAR");
                dataTypeMap.put("NVARCHAR", "VARCHAR");
                dataTypeMap.put("NTEXT", "TEXT");
                dataTypeMap.put("TINYINT", "SMALLINT");
                dataTypeMap.put("UNIQUEIDENTIFIER", "VARCHAR");
                dataTypeMap.put("SMALLDATETIME", "TIMESTAMP");
                dataTypeMap.put("DATETIME", "TIMESTAMP");
                dataTypeMap.put("SMALLMONEY", "MONEY");
                dataTypeMap.put("SQL_VARIANT", "TEXT");
            }else if ("com.mysql.jdbc.Driver".equals(sourceDialect.getJdbcDriver()) 
                    || "com.mysql.cj.jdbc.Driver".equals(sourceDialect.getJdbcDriver())
                    ) {
                dataTypeMap.put("SET", "CHAR");
                dataTypeMap.put("ENUM", "CHAR");
                dataTypeMap.put("MEDIUMINT", "INT");
                dataTypeMap.put("DATETIME", "TIMESTAMP");
                dataTypeMap.put("YEAR", "CHAR");
                dataTypeMap.put("MEDIUMBLOB", "BLOB");
                dataTypeMap.put("LONGBLOB", "BLOB");
                
                dataTypeMap.put("TINYBLOB", "BLOB");
                dataTypeMap.put("TINYTEXT", "CLOB");
                dataTypeMap.put("MEDIUMTEXT", "CLOB");
                dataTypeMap.put("LONGTEXT", "CLOB");
                dataTypeMap.put("TINYINT UNSIGNED", "INT");
                dataTypeMap.put("SMALLINT UNSIGNED", "INT");
                dataTypeMap.put("MEDIUMINT UNSIGNED", "INT");
                dataTypeMap.put("INT UNSIGNED", "INT");
                dataTypeMap.put("INTEGER UNSIGNED", "INT");
                
                dataTypeMap.put("BIGINT UNSIGNED", "BIGINT");
            }else if ("oracle.jdbc.driver.OracleDriver".equals(sourceDialect.getJdbcDriver()) ) {
                dataTypeMap.put("VARCHAR2", "VARCHAR");
                dataTypeMap.put("NCHAR", "CHAR");
                dataTypeMap.put("NVARCHAR2", "VARCHAR");
                dataTypeMap.put("LONG", "TEXT");
                // This entry and TEXT below map a name to itself, so a lookup yields the same type
                // name.
                dataTypeMap.put("NUMBER", "NUMBER");
                dataTypeMap.put("RAW", "VARBINARY");
                dataTypeMap.put("LONG RAW", "LONGVARBINARY");
                dataTypeMap.put("NCLOB", "CLOB");
                
                dataTypeMap.put("BFILE", "LONGVARBINARY");
                dataTypeMap.put("NROWID", "VARBINARY");
                dataTypeMap.put("ROWID", "BINARY");
                dataTypeMap.put("DATE", "TIMESTAMP");
                dataTypeMap.put("UROWID", "VARBINARY");
                dataTypeMap.put("AQ$_SUBSCRIBERS", "LONGVARBINARY");
            }else if ("org.postgresql.Driver".equals(sourceDialect.getJdbcDriver()) ) {
                dataTypeMap.put("FLOAT4", "FLOAT");
                dataTypeMap.put("FLOAT8", "FLOAT");
                dataTypeMap.put("INT2", "SMALLINT");
                dataTypeMap.put("INT4", "INT");
                dataTypeMap.put("INT8", "BIGINT");
                dataTypeMap.put("BPCHAR", "CHAR");
                dataTypeMap.put("TEXT", "TEXT");
            }
                    
        }
        

    }
    
    public String getDestTypeName(int sourceTypeCode, String sourceTypeName, int sourcePrecision, int sourceScale, boolean sourceAutoIncrement) {
        return super.getDestTypeName(sourceTypeCode, sourceTypeName, sourcePrecision, sourceScale, sourceAutoIncrement);
    }
    
    /**
     * 获取默认值
     * @param transformItem
     * @param sourceColumn
     * @param destColumn
     * @param defaultValue
     * @return
     */
    public String getDefaultValue(BaseItem transformItem, Column sourceColumn, Column destColumn, String defaultValue) {
        // Starts from the parent's default value, and a null result means no default and is
        // returned at once.
        defaultValue = super.getDefaultValue(transformItem, sourceColumn, destColumn, defaultValue);
        
        if(defaultValue == null) {
            return null;
        }
        
        // 格式化默认值，移除首尾多余的括号和引号
        switch (sourceColumn.getColumnType()) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            // Numeric defaults are trimmed, and an empty result means no default. At most one
            // trailing quote or parenthesis is then removed, followed by at most one leading one.
            // Example: ('5') becomes ('5' and then '5', so one layer remains, while '12' becomes
            // 12.
            defaultValue = defaultValue.trim();
            int length = defaultValue.length();
            if (length == 0)
                return null;
            if (defaultValue.charAt(length - 1) == '\'' || defaultValue.charAt(length - 1) == ')')
                defaultValue = defaultValue.substring(0, length - 1);
            if (defaultValue.charAt(0) == '\'' || defaultValue.charAt(0) == '(')
                defaultValue = defaultValue.substring(1);
            break;
        default:
            // An empty non-numeric default becomes the empty literal ''. A default of only spaces
            // is not empty here and passes through unchanged.
            if(defaultValue.length() == 0) {
                defaultValue = "''";
                break;
            }
            
            // Removes one pair of enclosing parentheses from the trimmed text, then drops a
            // leading N or n before a quote. So (N'abc') becomes N'abc' and then 'abc'.
            if (defaultValue.trim().length() > 0 && defaultValue.trim().charAt(0) == '(' && defaultValue.trim().endsWith(")")) {
                defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length() - 1);
            }
            if(defaultValue.trim().startsWith("N'") || defaultValue.trim().startsWith("n'")) {
                defaultValue = defaultValue.trim().substring(1, defaultValue.trim().length());
            }
            break;
        }
        
        return defaultValue;
    }
    
    /**
     * 获取目标数据库类型精度
     * @param item 
     * @param sourceColumn
     * @param destColumn
     * @return
     */
    public int getDestPrecision(BaseItem item,Column sourceColumn, Column destColumn) {
        int sourcePrecision = sourceColumn.getPrecision();
        
        String sourceColumnTypeName = sourceColumn.getColumnTypeName().toUpperCase();
        
        //INTERVAL SECOND，当精度大于9时，将精度转换为9
        if(sourceColumnTypeName.equals("INTERVAL SECOND") && sourcePrecision > 9) {
            return 9;
        }
        
        return super.getDestPrecision(item, sourceColumn, destColumn);
    }
    
    public String getViewBody(String sourceViewDefinition) {
        // A definition not beginning with create, ignoring case, is returned as the view body, and
        // one that does yields null. No trimming is done, so leading spaces before CREATE count as
        // not starting with it.
        if(!sourceViewDefinition.toLowerCase().startsWith("create")) {
            return sourceViewDefinition;
        }
        return null;
    }
    
    @Override
    public String getDestCheckInfo(Table sourceTalbe, CheckConstraint sourceCheckConstraint) {
        String str = sourceCheckConstraint.getCheckInfo();
        // Square brackets and backticks each become a double quote, so [qty] > 0 becomes "qty" >
        // 0. Brackets inside string literals are replaced too.
        str = str.replaceAll("\\[", "\"").replaceAll("]", "\"").replaceAll("`","\"");
        // When destination names are upper-cased, the double-quoted spans matched by the pattern
        // go to StringUtil.replaceAllToUpperCase before the text reaches processExpColumn.
        if (transformer.getMetaData().isDestObjectNameToUpperCase()) {
			str = StringUtil.replaceAllToUpperCase(str, "\"[^\"]+\"", false);
		}
        return processExpColumn(sourceTalbe,str);
    }
    
    @Override
    public Strategy[] supportSchemaObjectStrategys(){
    	return new Strategy[] {Strategy.CREATE,Strategy.TRANSFORM_TABLES,};
    }
}
