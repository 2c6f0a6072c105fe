/*
 * Turns an ALTER SEQUENCE restart clause that carries a number into a CURRENT VALUE clause. Only
 * restart nodes with a DECIMAL child are taken, and all other restart nodes are left to other
 * handling.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/** sqlserver: ALTER SEQUENCE SEQ1 ... RESTART WITH 30;
 *  dm : ALTER SEQUENCE SEQ1 ... CURRENT VALUE 30; */

public class AlertSquenceRestartProssor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node,TSqlParser.Alter_sequence_restartContext.class)) {
			if(((TSqlParser.Alter_sequence_restartContext)node).DECIMAL()!=null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder stringBuilder = new StringBuilder();
		 // Only the node's channel text is kept, and the RESTART and WITH tokens are never
		 // visited, so RESTART WITH 30 comes out as CURRENT VALUE 30 after that text.
		 stringBuilder.append(visitor.visitChannel(node));
		 stringBuilder.append(" CURRENT VALUE ");
		 stringBuilder.append(visitChild(visitor, ((TSqlParser.Alter_sequence_restartContext)node).DECIMAL()));
		 return stringBuilder.toString();
	}
	@Override
	protected String doGetDesc() {
		return buildDesc("NO MINVALUE,NO MAXVALUE,NO CYCLE,NO CACHE", "NOMINVALUE,NOMAXVALUE,NOCYCLE,NOCACHE");
	}
}
