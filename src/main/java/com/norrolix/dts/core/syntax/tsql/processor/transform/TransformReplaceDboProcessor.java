/*
 * Drops the dbo schema qualifier from T-SQL object names, so dbo.Orders becomes Orders and
 * db.[dbo].Orders becomes db.Orders. needProcess matches the table, simple and function/procedure
 * name node types and reads their schema field by reflection. doProcess either edits an earlier
 * processor's text or rebuilds the node from its children without the schema.
 */
package com.norrolix.dts.core.syntax.tsql.processor.transform;

import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class TransformReplaceDboProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
                               String otherProcessorResult) {
        if (this.isNode(node, new Class[]{TSqlParser.Full_table_nameContext.class,
                TSqlParser.Table_nameContext.class, TSqlParser.Simple_nameContext.class,
                TSqlParser.Func_proc_name_schemaContext.class,
                TSqlParser.Func_proc_name_database_schemaContext.class,
                TSqlParser.Func_proc_name_server_database_schemaContext.class})
                && hasDbo(node)) {
            return true;
        }
        return false;
    }

    private boolean hasDbo(ParseTree node) {
        // Each matched type is read through its field named schema, and a null value means no
        // match.
        ParseTree schema = (ParseTree) ReflectUtil.getFieldValue(node, "schema");
        if (schema == null) {
            return false;
        }
        // The comparison ignores case, so DBO, "Dbo" and [dbo] all match.
        if ("dbo".equalsIgnoreCase(schema.getText()) || "\"dbo\"".equalsIgnoreCase(schema.getText())
                || "[dbo]".equalsIgnoreCase(schema.getText())) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
                            String otherProcessorResult) {
        ParseTree schema = (ParseTree) ReflectUtil.getFieldValue(node, "schema");
        // With earlier output, the schema text plus its dot is removed wherever it occurs in that
        // string; for example, [dbo].T becomes T.
        if (StringUtil.isNotEmpty(otherProcessorResult)) {
            return otherProcessorResult.replace(schema.getText() + ".", "");
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < node.getChildCount(); i++) {
            // The schema child is replaced by the text visitChannel returns for its interval, and
            // i++ also skips the child right after it.
            if (node.getChild(i) == schema) {
                text.append(visitor.visitChannel(node.getChild(i).getSourceInterval()));
                i++;
            } else {
                text.append(this.visitChild(visitor, node.getChild(i)));
            }
        }
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return this.buildDesc("[<DATABASE>.]dbo.<OBJECT>", "[<DATABASE>.]<OBJECT>");
    }
}
