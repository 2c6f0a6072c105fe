/*
 * Turns a MySQL EXECUTE of a prepared statement into EXECUTE IMMEDIATE. When a PREPARE with the
 * same name exists in the enclosing statement list, its statement text is inlined. doProcess
 * climbs to the nearest SqlStatementsContext ancestor and maps each PrepareStatementContext found
 * there from its child 1 text to the converted child 3. It then writes EXECUTE IMMEDIATE, followed
 * by the mapped text or the converted name, and then the children from index 2.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * <ExecuteStatement> ::= EXECUTE <UserVariable> [ EXP1,EXP2,EXP3...]; 
 * 转换为
 * <ExecuteStatement> ::= EXECUTE [IMMEDIATE] <STR> [USING EXP1,EXP2,EXP3...]; <STR> :=
 * <SqlStatement>
 */

public class ExecuteProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, MySqlParser.ExecuteStatementContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		Map<String,String> prepareStmtMap = new HashMap<>();
		ParseTree parent = ctx.getParent();
		// When no SqlStatementsContext ancestor exists, parent ends as null, no PREPARE is
		// searched and the name is written through conversion.
		while(parent != null && !(parent instanceof MySqlParser.SqlStatementsContext)) {
			parent = parent.getParent();
		}
		
		if(parent != null) {
			List<ParseTree> nodes = getNodes(parent, MySqlParser.PrepareStatementContext.class);
			for(ParseTree node : nodes) {
				// Entries are keyed by raw name text. A later PREPARE in the order getNodes
				// returns overwrites an earlier one with the same name, whether or not it comes
				// before this EXECUTE.
				prepareStmtMap.put(node.getChild(1).getText(), visitChild(visitor, node.getChild(3)));
			}
		}
		
		StringBuilder text = new StringBuilder();
		text.append(visitChild(visitor, ctx.getChild(0)));
		text.append(" IMMEDIATE ");
		
		String uid = ctx.getChild(1).getText();
		// Lookup is by the exact text of child 1, so the names must match in case.
		if(prepareStmtMap.get(uid) != null) {
			text.append(prepareStmtMap.get(uid));
		}else {
			text.append(visitChild(visitor, ctx.getChild(1)));
		}
		
		// Appends everything after the name, starting at child 2.
		text.append(visitChild(visitor, ctx,2));
		
		return text.toString();
	}

	@Override
	public String doGetDesc() {
		return buildDesc("EXECUTE", "EXECUTE IMMEDIATE");
	}

}
