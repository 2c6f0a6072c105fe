/*
 * Puts a comma in place of a constraints-comma separator node that matched no text. The node's
 * hidden-channel text is emitted first, then ",".
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 在暂无逗号的Column_def_table_constraints_commaContext上增加逗号
 * 
 */
public class ColumnDefConstraintsCommaProcessor extends BaseConvertProcessor   {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {

    	// Only empty nodes qualify, so a separator that already holds "," is not handled here and
    	// no second comma is added.
    	if (isNode(node, TSqlParser.Column_def_table_constraints_commaContext.class) && StringUtil.isEmpty(node.getText())) {
            return true;
        }

        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx,String otherProcessorResult) {

        // The channel text comes first, so existing whitespace stays in front of the new comma.
        return visitor.visitChannel(ctx) + ",";
    }

	@Override
	public String doGetDesc() {
		return "add \",\" for constraints";
	}
}
