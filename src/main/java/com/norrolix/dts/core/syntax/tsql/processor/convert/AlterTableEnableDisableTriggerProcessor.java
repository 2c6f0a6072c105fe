/*
 * Rewrites ALTER TABLE ... ENABLE or DISABLE TRIGGER ALL into the target form ENABLE or DISABLE
 * ALL TRIGGERS. Only the ALL case is claimed; a statement naming a specific trigger returns false
 * from needProcess.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * alter table table_name (enable|disable) trigger all
 * ===>
 * alter table table_name (enable|disable) all triggers
 */
public class AlterTableEnableDisableTriggerProcessor extends BaseConvertProcessor {
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Alter_table_enable_disable_triggerContext.class)) {
            // The comparison ignores case, so ALL, all and All match; the id text is compared as
            // written, so a quoted or bracketed form does not.
            if ("all".equalsIgnoreCase(((TSqlParser.Alter_table_enable_disable_triggerContext) node).id_().getText())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        // Keeps the head through the ENABLE or DISABLE keyword and replaces TRIGGER ALL with a
        // fixed suffix, so ALTER TABLE t DISABLE TRIGGER ALL becomes ALTER TABLE t DISABLE ALL
        // TRIGGERS.
        text.append(visitChild(visitor, node, 0, 4));
        text.append(" ALL TRIGGERS");
        if(((TSqlParser.Alter_table_enable_disable_triggerContext) node).SEMI() != null) {
            text.append(";");
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("alter table table_name (enable|disable) trigger all",
                "alter table table_name (enable|disable) all triggers");
    }
}
