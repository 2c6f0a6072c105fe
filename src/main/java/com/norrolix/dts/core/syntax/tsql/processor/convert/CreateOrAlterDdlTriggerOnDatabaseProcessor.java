/*
 * Rewrites the ON clause of a DDL trigger whose text mentions SERVER so that it targets the
 * database instead. needProcess checks the node type and does a case-insensitive SERVER test, then
 * doProcess keeps the visited first child and appends " DATABASE".
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterDdlTriggerOnDatabaseProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // getText joins tokens without spaces, so "ON ALL SERVER" arrives as "ONALLSERVER" and the
        // substring check still matches.
        if (isNode(node, TSqlParser.Create_or_alter_ddl_trigger_on_databaseContext.class)
                && StringUtil.containsIgnoreCase(node.getText(), "SERVER")) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Every child after the first, such as ALL SERVER, is dropped. String.valueOf turns a null
        // visit result into the text "null" instead of throwing.
        return new StringBuilder(String.valueOf(visitChild(visitor, node.getChild(0)))).append(" DATABASE").toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("ON ALL SERVER", "ON DATABASE");
    }
}
