/*
 * Wraps T-SQL procedure parameter lists and EXECUTE argument lists in parentheses when the source
 * wrote them without any. needProcess filters on node type and existing brackets, and doProcess
 * passes the visited text to addBrace.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert.add;

import com.norrolix.dts.core.syntax.BaseAddProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ParamsProcessor extends BaseAddProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {
        boolean need = this.isNode(node, new Class[]{TSqlParser.Create_or_alter_procedure_paramContext.class,
                TSqlParser.Execute_statement_argsContext.class});
        if (!need) {
            return need;
        }
        String text = node.getText();
        // The test runs on the raw token text, so @a INT, @b INT is processed while (@a INT) is
        // left alone. Text such as (1),(2), which merely starts with ( and ends with ), is also
        // skipped.
        if (text.trim().startsWith("(") && text.trim().endsWith(")")) {
            return false;
        }
        return true;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,
                            String otherProcessorResult) {
        return addBrace(visit(visitor, ctx));
    }

    @Override
    public String doGetDesc() {
        return "add () for params";
    }

}
