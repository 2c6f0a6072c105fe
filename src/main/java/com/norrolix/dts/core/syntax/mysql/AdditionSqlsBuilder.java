package com.norrolix.dts.core.syntax.mysql;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.IdGenerator;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.Column;
import com.norrolix.dts.core.model.Partition;
import com.norrolix.dts.core.model.PartitionInfo;
import com.norrolix.dts.core.model.SubPartitionInfo;

import java.util.List;

/**
 * 创建AdditionSqls sql
 *
*/
public class AdditionSqlsBuilder {
	
	/**
	 * 生成on update current_timestamp时的 触发器sql
	 * @param tableName 表名
	 * @param colName 列名
	 * @param functionName 触发器中赋值使用的函数名
	 * @return
	 */
	public static String onUpdateCurrentTimestamp(String tableName,String colName,String functionName) {
		// The trigger name is built from the raw table and column names without quoting. For
		// example, table T1 and column C2 give TRIGGER_T1_C2, so two calls with the same pair
		// produce the same trigger name.
		String triggerName = new StringBuilder("TRIGGER_").append(tableName).append("_").append(colName).toString();
		// The trigger fires on UPDATE only, so values supplied on INSERT are kept.
		// Inner lines end in "\r\n", while the whole block is framed by the system line separator
		// on both sides.
		return new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("CREATE TRIGGER ").append(triggerName).append("\r\n")
				.append("BEFORE UPDATE \r\n")
				.append("ON ").append(tableName).append("\r\n")
				.append("FOR EACH ROW\r\n")
				.append("BEGIN\r\n")
				.append("    :NEW.").append(colName).append(" = ").append(functionName).append(";\r\n")
				.append("END;")
				.append(SystemUtil.LINE_SEPARATOR).toString();
	}

    /**
     * 生成对列的create索引
     * <create> [<index_category>] INDEX <index_name> ON <table_name> <index_columns> [<index_type>];
     * @param tableName 表名
     * @param indexName 索引名
     * @param indexColumns (col1...)
     * @param indexType [<index_type>]索引类型,可以为空
     * @return
     */
	public static String columnIndex(String tableName,String indexName,String indexColumns,String indexType) {
	    // When no index name is given, one is generated as INDEX_<table>_<generated id>, so
	    // repeated calls give distinct names.
	    if(StringUtil.isEmpty(indexName)) {
	        indexName = new StringBuilder("INDEX_").append(tableName).append("_").append(IdGenerator.generate()).toString();
        }
        // indexType goes in as given, so an empty one leaves two spaces after CREATE. indexColumns
        // follows the table name directly and must carry its own parentheses, e.g. T plus
        // "(C1,C2)" gives "ON T(C1,C2)".
        return new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("CREATE ").append(indexType).append(" INDEX ")
                .append(indexName).append(" ON ").append(tableName)
                .append(indexColumns).append(";").append(SystemUtil.LINE_SEPARATOR).toString();
	}

    /**
     * 生成MySql表的注释
     *
     * @param tableName  表名
     * @param commentContext 注释
     */
    public static String tableCommnent(String tableName, String commentContext) {
        // commentContext is inserted without quoting or escaping, so it must already be a SQL
        // string literal.
        return new StringBuilder(String.valueOf(SystemUtil.LINE_SEPARATOR)).append("COMMENT ON TABLE ").append(tableName).append(" IS ")
                .append(commentContext).append(";").append(SystemUtil.LINE_SEPARATOR).toString();
    }

	
	
	/**
	 * 拼写分区部分的语句
	 * @param partition 分区对象
	 * @param partitionCondition 分区对象条件
	 * @return
	 */
	public static String partitionPart(Partition partition,String partitionCondition) {
		StringBuilder partitionClause = new StringBuilder();
		// Without a partition type no clause is produced, and none of the column or partition
		// lists are read.
		if(StringUtil.isEmpty(partition.getPartitionType())) {
			return "";
		}
		// Only the first partition column is used, so getPartColNameList must hold at least one
		// entry or get(0) throws.
		partitionClause.append(new StringBuilder("PARTITION BY ").append(partition.getPartitionType())
                .append("(").append(partition.getPartColNameList().get(0)).append(")").toString());
		partitionClause.append(StringUtil.LINE_SEPARATOR);
		if(!StringUtil.isEmpty(partition.getSubpartitionType())) {
			// The same holds for subpartitions: only the first subpartition column is written.
			partitionClause.append(new StringBuilder("SUBPARTITION BY ").append(partition.getSubpartitionType())
                    .append("(").append(partition.getSubpartColNameList().get(0)).append(")").toString()).append(StringUtil.LINE_SEPARATOR);
			List<SubPartitionInfo> partitionTemplates = partition.getPartitionTemplates();
			// A template is written only for a non-empty list. Names pass through
			// processDoubleQuoteOfName before being wrapped in double quotes.
			if(partitionTemplates!=null&&partitionTemplates.size()>0) {
			    partitionClause.append("SUBPARTITION TEMPLATE (").append(StringUtil.LINE_SEPARATOR);
			    int i = 0;
			    for(SubPartitionInfo partitionTemplate:partitionTemplates) {
			        partitionClause.append("SUBPARTITION \"").append(SQLUtil.processDoubleQuoteOfName(partitionTemplate.getSubpartitionName(false))).append("\"");
		            // The separator goes between items but not after the last one, e.g. A, B, C
		            // gives "A" , "B" , "C".
		            if(i!=partitionTemplates.size()-1) {
		                partitionClause.append(" , ").append(StringUtil.LINE_SEPARATOR);
		            }
		            i++;
				}
				partitionClause.append(")");
			}
			// This line break is written after the subpartition part whether or not a template was
			// emitted.
			partitionClause.append(StringUtil.LINE_SEPARATOR);
		}
		// A non-empty partitionCondition takes precedence and the partition list is ignored. In
		// the else branch getPartitions must be non-null.
		if(StringUtil.isNotEmpty(partitionCondition)) {
		    partitionClause.append(partitionCondition);
		}else if(partition.getPartitions().size()>0) {
		   partitionClause.append("(");
           int i = 0,length = partition.getPartitions().size();
           for(PartitionInfo partitionTemplate:partition.getPartitions()) {
               partitionClause.append("PARTITION \"").append(SQLUtil.processDoubleQuoteOfName(partitionTemplate.getPartitionName(false))).append("\"");
               if(i!=length-1) {
                  partitionClause.append(" , ").append(StringUtil.LINE_SEPARATOR);
               }
               i++;
           }
           partitionClause.append(")");
		}
		return partitionClause.toString();
	}
	/**
	 * 虚拟列的sql - 列名 类型 GENERATED ALWAYS AS (column definition) VIRTUAL NOT NULL
	 * 适用于给表增加generated always列
     * 内部对列名处理双引号
	 * @param column 虚拟列
	 * @return
	 */
	public static String getVirtualColumnSql(Column column) {
		// The name is upper-cased after quote processing, so the quoted identifier always ends up
		// in upper case.
		StringBuilder definitionClause = new StringBuilder();
		//列名
		definitionClause.append("\"").append(SQLUtil.processDoubleQuoteOfName(column.getColumnName()).toUpperCase()).append("\" ");
		//类型
        definitionClause.append(column.getColumnTypeName().toUpperCase()).append(" ");
        //约束 GENERATED ALWAYS
        definitionClause.append("GENERATED ALWAYS AS (");
		//default ,这里的default对应的是表达是column definition,不需要value关键字
		definitionClause.append(column.getDefaultValue());
		// The column is always declared NOT NULL, regardless of the source column's nullability.
		definitionClause.append(") VIRTUAL NOT NULL");
		return definitionClause.toString();
	}


}
