/*
 * Groups several BaseRemoveProcessor instances, each built for one parse rule with a description
 * and, for some, a condition deciding whether the node is removed. The group's own process and
 * getDesc both return null, so the conversion work is done by the returned processors.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.remove;

import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class RemoveProcessors extends AbstractRuleProcessor {

    @Override
    public List<AbstractRuleProcessor> getRuleProcessors(){
        List<AbstractRuleProcessor> processors = new ArrayList<>();
        processors.add(new BaseRemoveProcessor(TSqlParser.Declare_set_cursor_common_partialContext.class,"declare_set_cursor_common_partial"));
        // A database-name prefix is removed only when it equals the source's catalog name, either
        // bare or wrapped in double quotes or square brackets. With catalog sales, the text
        // [sales] is cut to sales, matches, and is removed. A null source removes nothing.
        processors.add(new BaseRemoveProcessor(TSqlParser.Db_name1Context.class,"dbName", null,(visitor,ctx)->{
            String dbName=ctx.getChild(0).getText();
            TransformObject source = visitor.getSource();
            if(source!=null && (dbName.equals(source.getCatalogName())
                                || (dbName.startsWith("\"") && dbName.endsWith("\"") && dbName.substring(1,dbName.length()-1).equals(source.getCatalogName()))
                                || (dbName.startsWith("[")  && dbName.endsWith("]")  && dbName.substring(1,dbName.length()-1).equals(source.getCatalogName()))
            )){
                return true ;
            }
            return false;
        }));
        // Cursor statements are removed only when their first keyword is DEALLOCATE, in any case.
        // Other cursor statements are kept.
        processors.add(new BaseRemoveProcessor(TSqlParser.Cursor_statementContext.class,"deallocate cursor",null,(visitor,ctx)->ctx.getChild(0).getText().equalsIgnoreCase("DEALLOCATE")));
        processors.add(new BaseRemoveProcessor(TSqlParser.Deprecated_table_hintContext.class,"deprecated_table_hintContext"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Set_special_idContext.class,"set special id"));
        processors.add(new BaseRemoveProcessor(TSqlParser.Set_special_listContext.class,"set special list"));
        // The remaining processors have no condition. Their rule nodes, including the
        // begin-transaction statement, are removed whenever they occur.
        processors.add(new BaseRemoveProcessor(TSqlParser.Transaction_statement_beginContext.class,"transation begin"));
        return processors ;
    }
    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

}
