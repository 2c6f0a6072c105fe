/*
 * Rewrites a create-application-role statement as a plain create-role statement by emitting the
 * first child and then children 2 through 4, so child 1 is left out.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateApplicationRoleProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_application_roleContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // 跳过 APPLICATION 关键字
        text.append(visitChild(visitor, node.getChild(0)));
        // Only children 2 through 4 are emitted here, so nothing past index 4 in the node reaches
        // the output.
        text.append(visitChild(visitor, node, 2, 4));

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("CREATE APPLICATION ROLE", "CREATE ROLE");
    }
}
