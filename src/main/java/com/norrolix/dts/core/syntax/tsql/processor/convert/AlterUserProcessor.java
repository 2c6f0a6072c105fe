/*
 * Rebuilds a T-SQL ALTER USER statement in the target syntax. The statement head is kept, and each
 * option present in the parse node (password, schema, new name, login) is appended as its own
 * clause in a fixed order, whatever order the source used.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class AlterUserProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Alter_userContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        TSqlParser.Alter_userContext alterUserNode = (TSqlParser.Alter_userContext) node;
        String head = visitChild(visitor, node, 0, 3);
        text.append(head);
        // Each labelled child is null when the source omitted that option, so only given options
        // produce clauses; for example WITH NAME = u2 on user u1 yields the head followed by NAME
        // = u2.
        if (alterUserNode.pwd != null) {
            text.append(" IDENTIFIED  by ").append(visitChild(visitor, alterUserNode.pwd));
        }
        if (alterUserNode.schema_name != null) {
            text.append(" ON SCHEMA ").append(visitChild(visitor, alterUserNode.schema_name));
        }
        if (alterUserNode.newusername != null) {
            text.append(" NAME = ").append(visitChild(visitor, alterUserNode.newusername));
        }
        if (alterUserNode.loginame != null) {
            text.append(" LOGIN = ").append(visitChild(visitor, alterUserNode.loginame));
        }
        if (text.length() == 0) {
            return removeStatement(visitor, node);
        }

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter user", "dm alter user");
    }
}
