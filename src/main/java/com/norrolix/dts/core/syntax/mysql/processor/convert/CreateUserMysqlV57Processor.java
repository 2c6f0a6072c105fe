/*
 * Rewrites a MySQL 5.7 style CREATE USER node by passing its CreateUserMysqlV57 context to the
 * inherited splitParamsToString helper. UserAuthOptionContext children are the split points. The
 * processor reports related processors at order 1 and applies only to CREATE_USER statements.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.model.convert.SyntaxStmtType;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateUserMysqlV57Processor extends BaseConvertProcessor {

    @Override
    public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // The predicate selects each UserAuthOptionContext child for the helper; the two trailing
        // nulls are passed through unchanged.
        return process(node, MySqlParser.CreateUserMysqlV57Context.class,
                ctx -> splitParamsToString(ctx, visitor, t -> t instanceof MySqlParser.UserAuthOptionContext, null, null));
    }

    @Override
    public String doGetDesc() {
        return buildDesc("SPLIT CREATE USER MYSQLV57", null);
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    /**
     * Order 1 goes with existRelatedProcessor returning true just above.
     */
    @Override
    public int getRelatedOrder() {
        return 1;
    }

    @Override
    public SyntaxStmtType[] getStmtTypes() {
        return new SyntaxStmtType[] { SyntaxStmtType.CREATE_USER };
    }

}
