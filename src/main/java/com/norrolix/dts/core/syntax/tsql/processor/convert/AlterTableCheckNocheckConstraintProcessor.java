/*
 * Rewrites a T-SQL ALTER TABLE ... CHECK or NOCHECK CONSTRAINT statement into the target form
 * MODIFY CONSTRAINT name ENABLE VALIDATE or NOVALIDATE. needProcess claims every node of that
 * parse rule, and doProcess rebuilds the text from the node's children with fixed keywords in
 * between.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * alter table table_name (nocheck|check) constraint id_
 * ===>
 * alter table table_name modify constraint id_ enable (validate|novalidate)
 */
public class AlterTableCheckNocheckConstraintProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Alter_table_check_nocheck_constraintContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Copies the leading children in the range 0 to 3, the statement head before the CHECK or
        // NOCHECK keyword; that keyword and CONSTRAINT are replaced by the literal text appended
        // next.
        text.append(visitChild(visitor, node, 0, 3));
        text.append(" MODIFY CONSTRAINT ");
        text.append(visitChild(visitor, ((TSqlParser.Alter_table_check_nocheck_constraintContext) node).id_()));
        text.append(" ENABLE ");
        // Example: ALTER TABLE t NOCHECK CONSTRAINT ck1 becomes the head followed by MODIFY
        // CONSTRAINT ck1 ENABLE NOVALIDATE, while CHECK gives VALIDATE.
        if (((TSqlParser.Alter_table_check_nocheck_constraintContext) node).NOCHECK() != null) {
            text.append(" NOVALIDATE ");
        } else {
            text.append(" VALIDATE ");
        }
        // The terminating semicolon is written only if the source statement had one.
        if (((TSqlParser.Alter_table_check_nocheck_constraintContext) node).SEMI() != null) {
            text.append(";");
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table table_name (nocheck|check) constraint id_",
                "alter table table_name modify constraint id_ enable (validate|novalidate)");
    }
}
