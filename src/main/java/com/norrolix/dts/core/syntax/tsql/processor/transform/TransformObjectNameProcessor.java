/*
 * Rewrites T-SQL identifiers on output. An identifier equal to the configured source schema
 * becomes the destination schema, and a [ ] or " " delimited identifier is re-delimited with
 * double quotes. The whole result is upper-cased when the metadata asks for upper-case object
 * names. The processor runs only when this.item is set or that upper-case option is on, and it
 * builds on an earlier processor's text when one is given.
 */
package com.norrolix.dts.core.syntax.tsql.processor.transform;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class TransformObjectNameProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {
        if (this.isNode(node, TSqlParser.Id_Context.class)
                && (this.item != null || visitor.getMetaData().isDestObjectNameToUpperCase())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
                            String otherProcessorResult) {
        // The earlier processor's output, trimmed, takes precedence over the raw node text.
        String value = otherProcessorResult != null ? otherProcessorResult.trim() : node.getText();
        boolean needQutoe = false;
        // Example with source schema dbo and destination app: [dbo] is unwrapped to dbo, then
        // mapped to app, then rewritten as "app", or "APP" with upper-casing on. Square brackets
        // therefore never survive.
        if ((value.startsWith("\"") && value.endsWith("\"")) || (
                value.startsWith("[") && value.endsWith("]"))) {
            needQutoe = true;
            value = value.substring(1, value.length() - 1);
        }
        if (this.item != null && StringUtil.equals(value, this.item.getSourceSchema())) {
            value = this.item.getDestSchema();
        }
        if (needQutoe) {
            value = new StringBuilder("\"").append(value).append("\"").toString();
        }
        // The text visitChannel returns for the node's interval is prefixed here, and the
        // upper-casing below applies to that prefix too.
        String result = new StringBuilder(visitor.visitChannel(node.getSourceInterval()) + value)
                .toString();
        return visitor.getMetaData().isDestObjectNameToUpperCase() ? result.toUpperCase() : result;
    }

    @Override
    protected String doGetDesc() {
        return "PROCESS OBJECT NAME";
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 2;
    }

}
