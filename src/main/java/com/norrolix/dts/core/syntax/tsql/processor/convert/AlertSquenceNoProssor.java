/*
 * Rewrites ALTER SEQUENCE options that are written as NO plus a keyword into a single joined word.
 * needProcess fires only when the statement has at least one NO token, and doProcess copies the
 * children in order, fusing each NO with the child after it.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/** alter sequence: NO MINVALUE/NO MAXVALUE/NO CYCLE/NO CACHE -> NOMINVALUE/NOMAXVALUE/NOCYCLE/NOCACHE */
public class AlertSquenceNoProssor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(isNode(node,TSqlParser.Alter_sequenceContext.class)) {
			if(((TSqlParser.Alter_sequenceContext)node).NO()!=null&&((TSqlParser.Alter_sequenceContext)node).NO().size()>0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder stringBuilder = new StringBuilder();
		 for (int i = 0; i < node.getChildCount(); i++) { //NO与其后的关键字合并
			 // The NO child keeps its own visited text, the next child is trimmed and appended
			 // right after it, and i skips past that child; for example NO CACHE becomes NOCACHE.
			 // This relies on every NO being followed by another child.
			 if("no".equalsIgnoreCase(node.getChild(i).getText())) {
				 stringBuilder.append(visitChild(visitor, node.getChild(i)));
				 stringBuilder.append(visitChild(visitor, node.getChild(i+1)).trim());
				 i++;
			 }else {
				 stringBuilder.append(visitChild(visitor, node.getChild(i)));
			 }
		 }
		return stringBuilder.toString();
	}
	@Override
	protected String doGetDesc() {
		return buildDesc("alter sequence...restart with...", "alter sequence...current value");
	}
}
