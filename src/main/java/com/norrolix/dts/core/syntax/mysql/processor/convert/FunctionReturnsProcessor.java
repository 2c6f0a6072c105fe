package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * <pre>
 * <CreateFunction> ::= CREATE [DEFINER = {user | CURRENT_USER | role | CURRENT_ROLE}] FUNCTION <FullId> FUNCTION_PARAMS !' RETURN {<RDatatypeName>|[DETERMINISTIC|NOT DETERMEINISTIC] ROutine } [AS] [BEGIN] <ProcedureBody> [END] [;]
 * ::= \n RETURN 
 * </pre>
 */
public class FunctionReturnsProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.CreateFunctionReturnsContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// Nothing under the node is visited, so everything it spans is replaced. The leading space
		// keeps RETURN apart from the previous token.
		return " RETURN";
	}

	@Override
	protected String doGetDesc() {
		return "FUNCTION RETURN STATEMENT ADD AS BEGIN...END";
	}
}
