/*
 * Converts the CLUSTERED or NONCLUSTERED keyword of an index type clause into CLUSTER or NOT
 * PARTIAL. A keyword node is taken only when its parent is an index type clause. The node's first
 * child is upper-cased and then rewritten.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.ClusteredContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Create_index_typeContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class ClusteredProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node, ClusteredContext.class) && isNode(node.getParent(), Create_index_typeContext.class)) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Upper-casing first makes the replacements below case-insensitive, so "nonclustered" also
		// matches.
		String result = visitChild(visitor, node, 0).toUpperCase();
		// NONCLUSTERED must be tested first because it contains CLUSTERED. Replacing CLUSTERED
		// alone would turn NONCLUSTERED into "NONCLUSTER".
		if(result.contains("NONCLUSTERED")) {
			result = result.replace("NONCLUSTERED", "NOT PARTIAL");
		}else {
			result = result.replace("CLUSTERED", "CLUSTER");
		}
		
		return result;
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("CLUSTERED|NONCLUSTERED", "CLUSTER | NOT PARTIAL");
	}

}
