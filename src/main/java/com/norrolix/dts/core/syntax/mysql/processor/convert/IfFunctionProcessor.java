/*
 * Rewrites the MySQL IF(cond, a, b) scalar function call into CASE WHEN cond THEN a ELSE b END.
 * doProcess takes the argument list at child 2 and reads expressions from its children 0, 2 and 4,
 * with the commas at 1 and 3. The second and third expressions go through visitExpressionNode.
 * When an argument's predicate wraps a three-child expression atom, that method converts only the
 * atom's child 2 instead of the whole argument.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * <pre>
 * IF(IF_FUNC_EXP1,IF_FUNC_EXP2,IF_FUNC_EXP3) ::= CASE WHEN <IF_FUNC_EXP1> THEN
 * <IF_FUNC_EXP2> ELSE <IF_FUNC_EXP3> END 
 * </pre>
 *
 */
public class IfFunctionProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The function name is matched without regard to case, so IF and if both qualify; other
		// scalar function calls are declined.
		if (isNode(node, MySqlParser.ScalarFunctionCallContext.class)
				&& "if".equalsIgnoreCase(node.getChild(0).getText())) {
			return true;
		}
		return false;
	}

	/**
	 * 会有括号问题 <pre>
	 *   <FunctionName> <UDF_ARGs>  '(' <UDF_ARGC> ')'
	 * | <FunctionName> <UDF_ARGv> '(' [ STRING_LITERAL {',' STRING_LITERAL }] ')'
	 * </pre>
	 */
	private String visitExpressionNode(BaseParseTreeVisitor visitor, ParseTree node) {
		// Three nested tests must all pass: a PredicateExpressionContext first child, an
		// ExpressionAtomPredicateContext inside it, and exactly three children in that atom. Only
		// then is child 2 of the atom used alone.
		if(isNode(node.getChild(0), MySqlParser.PredicateExpressionContext.class) && 
				isNode(node.getChild(0).getChild(0), MySqlParser.ExpressionAtomPredicateContext.class) &&
				node.getChild(0).getChild(0).getChildCount() == 3) {
			/**
			 * 以控制括号问题
			 */
			return visitor.visit(node.getChild(0).getChild(0).getChild(2));
		}
		// Every other shape is converted whole.
		return visitor.visit(node);
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		//<UDF_ARG> ::= <Expression1> { ',' <Expression2> ',' <Expression3>}`...`
		ParseTree argsNode = ctx.getChild(2);
		
		//ctx.getChild(2) ->UDF_ARGC
		String exp1 = visitor.visit(argsNode.getChild(0));   //<Expression1>
		//argsNode.getChild(1) ->,
		String exp2 = visitExpressionNode(visitor, argsNode.getChild(2)); //<Expression2>
		
		//argsNode.getChild(3) ->,
		String exp3 = visitExpressionNode(visitor, argsNode.getChild(4)); //<Expression3>
		
		// The CASE text is assembled from the three converted arguments; nothing else of the
		// original call is written.
		StringBuffer text = new StringBuffer();
		// The channel text comes from the whole call node, not from its first child.
		text.append(visitor.visitChannel(ctx));
		
		 // The condition is converted directly and never goes through the atom unwrapping used for
		 // the two branches.
		 text.append("CASE WHEN ").append(exp1);
		 text.append(" THEN ").append(exp2);
		 text.append(" ELSE ").append(exp3);
		 
		 // The trailing space after END keeps it apart from whatever token follows the call.
		 text.append(" END ");
		 
		return text.toString();
	}


	@Override
	protected String doGetDesc() {
		return buildDesc("IF(EXP1,EXP2,EXP3)", "CASE WHEN");
	}

}
