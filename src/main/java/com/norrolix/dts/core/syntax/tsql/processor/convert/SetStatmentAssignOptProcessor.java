/*
 * Rewrites a SET statement whose assignment uses a compound operator into a plain assignment that
 * repeats the variable. needProcess accepts only a Set_statementContext that has an
 * assignment_operator child. doProcess walks the children in order, copying each one through
 * visitChild and expanding the operator where it finds it.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Set_statementContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class SetStatmentAssignOptProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (!isNode(node, Set_statementContext.class)) {
			return false;
		}
		
		if(((Set_statementContext)node).assignment_operator()!=null) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text =new StringBuffer(); 
        for(int i=0;i<node.getChildCount();i++) {
            // The operator child is found by identity, and the child just before it is visited a
            // second time to repeat the variable. The ++i consumes the expression child here, so
            // the loop does not append it again after the bracket.
            if(((Set_statementContext)node).assignment_operator()==node.getChild(i)) {
                // The operator is replaced by "=", the variable and the operator's first character,
                // and the expression is bracketed, so "@v-=1-2" becomes "@v=@v-(1-2)". The
                // trailing "=" of the operator is not kept.
                text.append("=").append(visitChild(visitor, node.getChild(i-1)))
                        .append(node.getChild(i).getText().substring(0,1))
                        .append("(").append(visitChild(visitor, node.getChild(++i))).append(")");
            }else {
                text.append(visitChild(visitor, node.getChild(i)));
            }
        }

        return text.toString();
    }

	@Override
	protected String doGetDesc() {
		return buildDesc("SET @local_variable{+=|-=|*=|/=|%=|&=|^=||=} expression",
				"SET @local_variable=@local_variable {+|-|*|/|%|&|^||} expression");
	}
	
	@Override
	public boolean existRelatedProcessor() {
		return true;
	}
}
