/*
 * Turns a SET whose assignment operator is += into a plain assignment. It replaces the operator
 * slot with =, the variable name and +. needProcess requires at least three children and an
 * Assignment_operatorContext at index 2. doProcess renders every other child through visitChild.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * +=转换 example:set a+=b->a=a+b 
 */
public class SetStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if(!isNode(node, TSqlParser.Set_statementContext.class)) {
			return false;
		}
		if(node.getChildCount()<3) {
			return false;
		}
		ParseTree assOp = node.getChild(2);
		if(assOp instanceof TSqlParser.Assignment_operatorContext && ((TSqlParser.Assignment_operatorContext)assOp).getChild(0).getText().equalsIgnoreCase("+=")) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {		
		StringBuffer text = new StringBuffer();
		for(int i=0;i<ctx.getChildCount();i++) {
			if(i==2) {
				// The name comes from child 1's raw text, not from its visitChild rendering, so it
				// gets its own processAt call here. A name for which isDmKeyWordReserved is true
				// is also wrapped in double quotes.
				String id = ctx.getChild(1).getText();
				if(id.startsWith("@")) {//去掉@
					id = processAt(visitor, id);
				}
				if(isDmKeyWordReserved(id)) {
					id = new StringBuilder("\"").append(id).append("\"").toString();
				}
				text.append("=").append(id).append("+");//替换为等于
			}else {
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("set a+=b", "a=a+b");
	}
	
	

}
