package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Removes ON UPDATE from a column and emits a trigger that sets the column in each row the table
 * updates, unless the update sets the column itself.
 */
public class ColumnDefinitionOnUpdateProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (!isNode(node, MySqlParser.OnUpdateCurrentTimestampContext.class)) {
            return false;
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {

        // Child 2 is the timestamp expression after ON UPDATE. It is assigned to the column in each
        // updated row.
        String currentTimeStamp = visitChild(visitor, ctx.getChild(2));
        // Built fresh on each call, so the trigger lists only the column that owns this clause.
        Map<ParseTree,String> colNameMapList = new LinkedHashMap<>();

        ParseTree context;
        // Three levels up is the column definition. The level above that decides where the column
        // name comes from. For any other shape the map stays empty and no column names are listed.
        if(ctx.getParent().getParent().getParent() instanceof MySqlParser.ColumnDefinitionContext) {
            context = ctx.getParent().getParent().getParent().getParent();
            if(context instanceof MySqlParser.ColumnDeclarationContext){
                if(!colNameMapList.containsKey(context)){
                    colNameMapList.put(context,visitor.visit(((MySqlParser.ColumnDeclarationContext) context).fullColumnName()));
                }
            }
            else if(context instanceof MySqlParser.AlterByAddColumnContext){
                if(!colNameMapList.containsKey(context)){
                    colNameMapList.put(context,visitor.visit(((MySqlParser.AlterByAddColumnContext) context).uid()));
                }
            }
        }

        // 同表中包含多个onUpdate
        // create table aa (id int, SNAP_TIME DATETIME  ON UPDATE CURRENT_TIMESTAMP, Foo_Time DATETIME ON UPDATE CURRENT_TIMESTAMP);
        // =>
        // create table aa (id int ,SNAP_TIME DATETIME,Foo_Time DATETIME);
        // CREATE OR REPLACE TRIGGER "TABLE_UPD_AA_SNAP_TIME" BEFORE UPDATE ON aa FOR EACH ROW
        // BEGIN
        //     IF NOT UPDATING(SNAP_TIME) THEN :NEW.SNAP_TIME := SYSDATE; END IF;
        // END;
        // and the same for Foo_Time
	
        return removeAndAddToParent(visitor, ctx, new Class[] { MySqlParser.ColumnCreateTableContext.class, MySqlParser.QueryCreateTableContext.class, MySqlParser.AlterTableContext.class }, parent -> {
            StringBuffer text = new StringBuffer();
            String tableName = getTableName(parent,visitor);
            // The trigger fires on an update of any column, as MySQL refreshes the column when
            // another column of the row changes. Its name holds the table and column, e.g.
            // "TABLE_UPD_AA_SNAP_TIME", so that the trigger of one column does not replace another's.
            text.append("CREATE OR REPLACE TRIGGER \"").append(("TABLE_UPD_" + tableName + "_" + String.join("_", colNameMapList.values()))
                    .replaceAll("[\"\\s]", "").replace('.', '_').toUpperCase()).append("\" BEFORE UPDATE ON ");
            text.append(tableName);
            text.append(" FOR EACH ROW");
            text.append(StringUtil.LINE_SEPARATOR).append("BEGIN").append(StringUtil.LINE_SEPARATOR);
            // The column is set in each updated row before it is written, unless the statement sets
            // it itself. For column SNAP_TIME this gives
            // "IF NOT UPDATING(SNAP_TIME) THEN :NEW.SNAP_TIME := <ts>; END IF;".
            for(String colName : colNameMapList.values()) {
                text.append("   IF NOT UPDATING(").append(colName.trim()).append(") THEN :NEW.").append(colName.trim())
                        .append(" := ").append(currentTimeStamp).append("; END IF;");
            }
            text.append(StringUtil.LINE_SEPARATOR).append("END").append(";");
            text.append(StringUtil.LINE_SEPARATOR);

            return text.toString();
        });
    }

    /**
     * Returns an empty string for any node type other than the three handled here.
     */
    private String getTableName(ParseTree node, BaseParseTreeVisitor visitor) {
        String tableName = "";

        if(node instanceof MySqlParser.ColumnCreateTableContext) {
            tableName = visitor.visit(((MySqlParser.ColumnCreateTableContext) node).name) ;
        }else if (node instanceof MySqlParser.QueryCreateTableContext) {
            tableName = visitor.visit(((MySqlParser.QueryCreateTableContext) node).name) ;
        }else if(node instanceof MySqlParser.AlterTableContext) {
            tableName = visitor.visit(((MySqlParser.AlterTableContext) node).name);
        }
        return tableName;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("ON UPDATE", "DELETE AND CREATE A TRIGGER");
    }
    
    @Override
    public int getRelatedOrder() {
    	return 5;
    }
    
    @Override
    public boolean existRelatedProcessor() {
    	return true;
    }
}
