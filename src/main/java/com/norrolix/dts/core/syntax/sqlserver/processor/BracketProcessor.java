package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class BracketProcessor extends AbstractRuleProcessor{

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		String result = process(node, TSqlParser.Id_Context.class, (TSqlParser.Id_Context ctx) -> {
			String str = ctx.getText();
			// Only ids wrapped in both brackets change, e.g. [Order] becomes "Order". Inside, "]]"
			// becomes "]" and each double quote is doubled; other ids return null.
			if(str.startsWith("[")&&str.endsWith("]")){
				str = "\""+str.substring(1, str.length()-1).replace("]]", "]").replace("\"", "\"\"")+"\"";
				return str;
			}
			return null;
		});
		return result;
	}
	
	@Override
	public String getDesc() {
		return "[] -> \"\"";
	}
}
