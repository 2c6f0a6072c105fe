/*
 * Inlines the common table expressions of an INSERT ... SELECT that starts with a WITH clause.
 * Each reference to a CTE name in the statement is replaced by its converted query in parentheses.
 * The instance keeps two fields across calls. The insert step sets the flag, then visits the WITH
 * clause so the CTE step fills the map. It then converts the rest of the statement, where
 * table-name nodes are looked up in the map, and finally resets both fields.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * 语法说明：
 *   with t as(value)...insert into select..from t -> insert into select from (value)
 * 注意事项：
 *    传递的value 后续类型不确定，待观察是否存在问题
 *
 * 示例：
 *  with t as(value)...insert into select..from t ->insert into select from (value)
 * </pre>
 */
public class WithInsertSelectProcessor extends AbstractRuleProcessor {
    /**
     * True only while the rest of a matching insert statement is being converted. It gates both
     * the recording of CTEs and the substitution of table names.
     */
    private boolean withInsertSelect ;
    /**
     * Maps each CTE name to the converted text of its query. It is filled during the WITH clause
     * and cleared at the end of each matching insert. A repeated name keeps the last query.
     */
    private Map<String,String> withMap=new HashMap<String,String>();
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The return value is discarded. This step only records the CTE and yields null, so the
        // CTE node itself is still converted elsewhere.
        process(node, TSqlParser.Common_table_expressionContext.class, ctx->{
            if(withInsertSelect){
                withMap.put(ctx.expression_name.getText(), visitChild(visitor,ctx.cte_query));
            }
            return null;
        });
        String result = process(node, TSqlParser.Insert_statementContext.class, ctx -> {
            if (ctx.with!=null && ctx.value.getChild(0) instanceof TSqlParser.Derived_tableContext) {
                withInsertSelect = true;
                StringBuilder str = new StringBuilder();
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    if (i == 0) {
                        // Child 0 is the WITH clause. It is visited only to fill withMap, and its
                        // output is thrown away, which drops the WITH clause from the result.
                        visitChild(visitor, ctx.getChild(i));
                    } else {
                        str.append(visitChild(visitor,ctx.getChild(i)));
                    }
                }
                withInsertSelect = false;
                withMap.clear();
                return str.toString();
            }
           return null ;
        });
        // A null here means the node was not an insert with a WITH clause and a derived-table
        // source, so it is next tried as a table name.
        if(result!=null){
            return result ;
        }
        result = process(node, TSqlParser.Full_table_nameContext.class, ctx->{
            String str = otherProcessorResult;
            if(str == null){
                str = visit(visitor, ctx);
            }
            // Lookup uses the trimmed name text and is case-sensitive. For WITH t AS (SELECT 1 a)
            // INSERT INTO x SELECT a FROM t, the name t is replaced by " (" plus the converted
            // SELECT 1 a plus ")".
            if(withInsertSelect && withMap.get(str.trim())!=null){
                return new StringBuilder(" (").append(withMap.get(str.trim())).append(")").toString();
            }else{
                return str ;
            }

        });
        return result ;
    }

    @Override
    public boolean existRelatedProcessor() {
        return true ;
    }

    @Override
    public int getRelatedOrder() {
        return 2;
    }

    @Override
    public String getDesc() {
        return "with t as(value)...insert into select..from t -> insert into select from (value)";
    }

}
