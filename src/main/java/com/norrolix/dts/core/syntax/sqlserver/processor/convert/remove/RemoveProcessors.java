/*
 * Gathers simple removal rules, each a BaseRemoveProcessor built from a node class, a description
 * and, for two of them, a predicate on the visitor and node. The container itself selects no node
 * and its doProcess returns null. The work is done by the eight processors that getRuleProcessors
 * returns in a new list on each call.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: RemoveProcessors
 * @Description: remove处理器
 * 
 */
public class RemoveProcessors extends AbstractRuleProcessor {

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        return null;
    }

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // Returns false for every node, so this container does no rewriting of its own.
        return false;
    }

    @Override
    public List<AbstractRuleProcessor> getRuleProcessors() {
        List<AbstractRuleProcessor> processors = new ArrayList<AbstractRuleProcessor>();

        // 原样删除
        processors.add(new BaseRemoveProcessor(Declare_set_cursor_common_partialContext.class,
                "declare_set_cursor_common_partial"));
        // 与源库名相同时删除
        processors.add(new BaseRemoveProcessor(Db_name1Context.class, "dbName", (visitor, ctx) -> {
            // The database name is read from the node's first child and compared with the source
            // catalog name in three spellings.
            String dbName = ctx.getChild(0).getText();
            TransformObject source = visitor.getSource();
            // The name matches when it equals the catalog name as is, or after stripping one pair
            // of double quotes or square brackets. For example, with catalog sales, the names
            // sales, "sales" and [sales] match, but SALES does not, because equals is
            // case-sensitive. When there is no source object, nothing is removed.
            if (source != null && (dbName.equals(source.getCatalogName()) //
                    || (dbName.startsWith("\"") && dbName.endsWith("\"") //
                            && dbName.substring(1, dbName.length() - 1).equals(source.getCatalogName()))
                    || (dbName.startsWith("[") && dbName.endsWith("]") //
                            && dbName.substring(1, dbName.length() - 1).equals(source.getCatalogName())))) {
                // 和源名字相同的可以删除
                return true;
            }
            return false;
        }));
        // deallocate cursor处理
        processors.add(new BaseRemoveProcessor(Cursor_statementContext.class, "deallocate cursor", (visitor, ctx) ->{
            // deallocate cursor
            if (ctx.getChild(0).getText().equalsIgnoreCase("DEALLOCATE")) {
                // Only cursor statements whose first child is DEALLOCATE, in any letter case, are
                // removed; all other cursor statements stay.
                return true;
            }
            return false;
        }));
        // deprecated_table_hintContext
        processors.add(new BaseRemoveProcessor(Deprecated_table_hintContext.class, "deprecated_table_hintContext"));
        // set special id
        processors.add(new BaseRemoveProcessor(Set_special_idContext.class, "set special id"));
        // set special list
        processors.add(new BaseRemoveProcessor(Set_special_listContext.class, "set special list"));
        // 事务开始
        processors.add(new BaseRemoveProcessor(Transaction_statement_beginContext.class, "transation begin"));
        // go
        processors.add(new BaseRemoveProcessor(Go_statementContext.class, "go statement"));
        
        return processors;
    }

}
