/*
 * Rewrites REVOKE statements for the dm target, reusing isObject from GrantStatementProcessor. A
 * statement is selected when it has an option, AS, ON or TO part. doProcess drops the AS principal
 * and turns TO into FROM. It keeps the ON clause only for object privileges, replacing an OBJECT
 * class word with a space. For non-object privileges it also rewrites GRANT as ADMIN and drops
 * CASCADE.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Privilege_onContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Revoke_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class RevokeStatementProcessor extends GrantStatementProcessor{
	
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(isNode(node, TSqlParser.Revoke_statementContext.class)){
			if(((Revoke_statementContext)node).OPTION()!=null
					||((Revoke_statementContext)node).AS()!=null
					||((Revoke_statementContext)node).privilege_on()!=null
					||((Revoke_statementContext)node).TO()!=null){
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		for(int i=0;i<node.getChildCount();i++){
			// When isObject is false, the whole ON clause is omitted from the output.
			if(node.getChild(i)==((Revoke_statementContext)node).privilege_on()){
				Privilege_onContext onNode = (Privilege_onContext)node.getChild(i);
				if(isObject(onNode)){
					for(int j=0;j<onNode.getChildCount();j++){
						if(onNode.getChild(j)==onNode.class_type_for_grant()){
							if("object".equalsIgnoreCase(onNode.getChild(j).getText())){
								text.append(" ");
							}
							else{
								text.append(visitChild(visitor, onNode.getChild(j)));
							}
							// Skips the one child that follows the class type, so only the
							// securable name after it is visited.
							j++;
						}
						else{
							text.append(visitChild(visitor, onNode.getChild(j)));
						}
					}
				}
			}
			else if(node.getChild(i)==((Revoke_statementContext)node).AS()){				
				i++; // skip principal
				continue;
			}
			else if(node.getChild(i)==((Revoke_statementContext)node).TO()){
				text.append(" FROM ");
			}
			else{
				// GRANT here comes from the GRANT OPTION FOR form; only that word becomes ADMIN,
				// and OPTION and FOR are still copied.
				if("grant".equalsIgnoreCase(node.getChild(i).getText())){
					boolean object = isObject((((Revoke_statementContext)node).privilege_on()));
					if(!object){
						text.append(" ADMIN ");
						continue;
					}
				}
				// CASCADE is replaced by a space for non-object privileges and kept as visited
				// otherwise.
				if("cascade".equalsIgnoreCase(node.getChild(i).getText())){
					boolean object = isObject((((Revoke_statementContext)node).privilege_on()));
					if(!object){
						text.append(" ");
						continue;
					}
				}
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}
		return text.toString();
	}
	
	protected String doGetDesc(){
		return buildDesc("revoke statement", "dm revoke statement");
	}
}
