/*
 * Rewrites a DROP INDEX clause of the form index ON table to schema.index, dropping the table
 * name, and turns any WITH options into block comments. One pass over the children collects the
 * index name, the table's schema and the option comments, and the output is then assembled from
 * them in that order after the node's channel text.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class DropIndexRelationalOrXmlOrSpatial extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, TSqlParser.Drop_relational_or_xml_or_spatial_indexContext.class);
    }

    /**
     * index_name ON <object>  [ WITH ( <drop_index_with_option> [ ,...n ] ) ]
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();

        String index_name = null;
        String schema_name = null;
        String withComment = null;

        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i) == ((TSqlParser.Drop_relational_or_xml_or_spatial_indexContext) node).index_name) {
                index_name = visitChild(visitor, node.getChild(i)).trim();
            } else if (node.getChild(i) == ((TSqlParser.Drop_relational_or_xml_or_spatial_indexContext) node).full_table_name()) {
                if (((TSqlParser.Drop_relational_or_xml_or_spatial_indexContext) node).full_table_name().schema != null) {
                    schema_name = visitChild(visitor, ((TSqlParser.Full_table_nameContext) node.getChild(i)).schema).trim();
                }
            } else if (node.getChild(i) instanceof TSqlParser.Drop_index_with_optionContext && StringUtil.isNotEmpty(node.getChild(i).getText())) {
                // Starts from null and grows by one comment per non-empty option, so several
                // options end up as consecutive comments.
                withComment = (withComment == null ? "" : withComment) + addBlockDtsComment(visitor, node.getChild(i).getText());
            }
        }

        text.append(visitor.visitChannel(node));
        // Example: ix_a ON dbo.orders gives dbo.ix_a, while ix_a ON orders gives just ix_a.
        if (StringUtil.isNotEmpty(schema_name)) {
            text.append(schema_name).append(".");
        }
        text.append(index_name);

        if (StringUtil.isNotEmpty(withComment)) {
            text.append(withComment);
        }

        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("index_name ON <object> with drop_index_with_option", "<object>.indexname and remove " + "drop_index_with_option");
    }
}
