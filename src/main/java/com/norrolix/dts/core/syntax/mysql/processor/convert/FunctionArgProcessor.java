package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * <pre>
 * <DatatypeArg> ::= elementary_comment <DatatypeArg>!
 * 					
 * <DatatypeArg> ::= <IDENTIFIERorDigitOnly> (<IdentifierOnly>
 * 					|<DIGITS> <DataTypeArgSub>
 * 					|((<DatatypeArg> )!)) ) 
 * </pre>
 *
 */
public class FunctionArgProcessor extends BaseConvertProcessor {

	/**
	 * Matches a FunctionArgContext with at least two children whose trimmed child 1 text meets
	 * both bracket checks.
	 */
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

		/**
		 * <pre>
		 * select cast(c_cus_city as integer(10)) from t1;         这种写法本应报错，但mysql不报错 ，改写会导致sql语法错误
		 * select cast(c_cus_city as integer(10,5)) from t1;       会报错
		 * select cast(c_cus_credit as unsigned(10)) from t1;      不支持signed  unsigned写法
		 * select cast(c_cus_city as decimal(n)) from t1;          会报错
		 * </pre>
		 */
		if(isNode(node, MySqlParser.FunctionArgContext.class) && node.getChildCount()>1
				&& node.getChild(1).getText().trim().startsWith("(") && node.getChild(1).getText().trim().endsWith(")")) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Only the last child is visited. All earlier children of the argument are dropped from
		// the output.
		return visit(visitor, node.getChild(node.getChildCount()-1));
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("DATATYPE FUNCTIONARG", "FUNCTIONARG");
	}

}
