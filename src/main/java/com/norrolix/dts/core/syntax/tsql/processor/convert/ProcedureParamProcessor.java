/*
 * Reorders one procedure parameter so that its name comes first, then the mode, then the type and
 * default; for example @p INT OUTPUT becomes roughly @p OUT INT. The mode is recognised only from
 * the last child's text. OUTPUT maps to " OUT", while OUT and READONLY are emitted as visited. AS
 * and VARYING words are dropped.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class ProcedureParamProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		return isNode(node, TSqlParser.Procedure_paramContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		String localId = null;
		int count = node.getChildCount();
		String endText = node.getChild(count - 1).getText();
		boolean hasMode = StringUtil.equalsIgnoreCase(endText, "OUT") 
				|| StringUtil.equalsIgnoreCase(endText, "OUTPUT")
				|| StringUtil.equalsIgnoreCase(endText,"READONLY");
		String modeText = "";
		if(hasMode){
			if(StringUtil.equalsIgnoreCase(endText, "OUTPUT")){
				modeText = " OUT";
			}else{
				modeText = visitChild(visitor, node.getChild(count-1));
			}
		}
		// Shrinking count keeps the loop from emitting the trailing mode word a second time, since
		// modeText already holds it.
		if(hasMode){
			count --;
		}
		for(int i=0;i<count;i++){
			ParseTree child = node.getChild(i);
			// The Local_id text is held aside and prepended in the final result, whatever its
			// position among the children.
			if(child instanceof TSqlParser.Local_idContext){
				localId = visitChild(visitor,child);
				continue;
			}else if(StringUtil.equalsIgnoreCase(child.getText(), "AS")
					|| StringUtil.equalsIgnoreCase(child.getText(), "VARYING")){
			}else{
				text.append(visitChild(visitor,child));
			}
		}
		return new StringBuilder()
				.append(localId).append(modeText).append(text.toString()).toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("procedure param","dm param format");
	}
}
