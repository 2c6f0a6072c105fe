/*
 * Reorders the parts of a column definition that is computed or has more than one element.
 * Children other than elements are copied in place, and a computed expression is wrapped in
 * parentheses after AS. Element texts are collected into four lists and appended after everything
 * else, in the order identity, default, other constraints, encryption.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definitionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Column_definition_elementContext;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionProcessor extends BaseConvertProcessor{
	
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Column_definitionContext.class) && 
				( (((Column_definitionContext)node).expression() != null) || 
				 (  ((Column_definitionContext)node).column_definition_element() != null && ((Column_definitionContext)node).column_definition_element().size() > 1)
				)
				){
			return true;
		}
		return false;
	}
	
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		List<String> defaults = new ArrayList<>();
		List<String> autos = new ArrayList<>();
		List<String> constraints = new ArrayList<>();
		List<String> encrypts = new ArrayList<>();
		for(int i=0; i<node.getChildCount(); i++) {
			// The AS token is found by identity comparison. The expression after it is consumed
			// here, so i is advanced past it.
			if(node.getChild(i) == ((Column_definitionContext)node).AS()) {
				text.append(visitChild(visitor, node.getChild(i)));
				text.append("(");
				text.append(visitChild(visitor, node.getChild(i+1)));
				i++;
				text.append(")");
				
				// With PERSISTED present, one more child is skipped, so the keyword is assumed to
				// follow the expression directly. For example, c AS a+b PERSISTED yields c
				// AS(a+b).
				if(((Column_definitionContext)node).PERSISTED() != null) {
					//tsql:column_name AS computed_column_expression [ column_constraint ] [ ,...n ]
					i++;
				}
			}else if(node.getChild(i) instanceof Column_definition_elementContext) {
				// elements turned into block comments are dropped
				String value = visitChild(visitor, node.getChild(i));
				if(!isBlockComment(value)) {
					// DEFAULT is tested before IDENTITY and ENCRYPTED, so an element holding more
					// than one of these tokens goes to the first list that matches.
					if(((Column_definition_elementContext)node.getChild(i)).DEFAULT() != null) {
						defaults.add(value);
					}else if(((Column_definition_elementContext)node.getChild(i)).IDENTITY() != null) {
						autos.add(value);
					}else if(((Column_definition_elementContext)node.getChild(i)).ENCRYPTED() != null) {
						encrypts.add(value);
					}else {
						constraints.add(value);
					}
				}
			}else {
				text.append(visitChild(visitor, node.getChild(i)));
			}
		}
		
		// Identity text always precedes default text, whatever the source order. For example,
		// DEFAULT 0 then IDENTITY(1,1) then NOT NULL is emitted as identity, default, NOT NULL.
		for(String auto: autos) {
			text.append(auto);
		}
		
		for(String _default: defaults) {
			text.append(_default);
		}
		
		for(String _constraint: constraints) {
			text.append(_constraint);
		}
		
		
		for(String _encrypt: encrypts) {
			text.append(_encrypt);
		}
		
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("column as expression persisted", "column as expression");
	}

}
