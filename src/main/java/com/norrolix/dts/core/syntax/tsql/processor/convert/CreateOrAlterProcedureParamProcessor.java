/*
 * Adds parentheses around a procedure parameter list that was written without them.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterProcedureParamProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Lists that already start with "(" fail this test, which keeps the rewrite from doubling
        // the brackets.
        if(isNode(node, TSqlParser.Create_or_alter_procedure_paramContext.class) &&
                !StringUtil.equalsIgnoreCase("(", node.getChild(0).getText())){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // For example, "@a INT, @b INT" comes out as "(@a INT, @b INT)", with the visited text
        // placed between the brackets.
        return new StringBuilder("(").append(visitChild(visitor, node, 0)).append(")").toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("param,param", "(param,param)");
    }
}
