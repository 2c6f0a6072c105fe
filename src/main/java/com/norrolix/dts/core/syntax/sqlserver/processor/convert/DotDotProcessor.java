/*
 * Collapses ".." in a full table name to ".", so a name like db..tab becomes db.tab.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class DotDotProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, Full_table_nameContext.class)&&node.getText().indexOf("..")!=-1){
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		// Text from a processor that already ran on this node is used when present, so its change
		// is kept; otherwise the node is visited afresh.
		String text = otherProcessorResult;
		if(otherProcessorResult==null){
			text = visit(visitor, ctx);
		}
		// The regex replaces each non-overlapping pair of dots, so "a...b" becomes "a..b".
		return text.replaceAll("\\.\\.", ".");
	}
	
	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 2;
	}


	@Override
	public String doGetDesc() {
		return buildDesc("..", ".");
	}

}
