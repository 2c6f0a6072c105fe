/*
 * Rewrites an EXECUTE statement in one of three ways: as EXECUTE IMMEDIATE when its body is a
 * string, as CALL for a procedure call, and as EXECUTE IMMEDIATE of its argument for
 * sp_executesql. needProcess turns down calls to sp_xml_preparedocument and sp_xml_removedocument,
 * so they are never rewritten here. Child 1 is the execute body: its child 0 tells a string body
 * apart from a return form, and its child 1 holds the procedure name.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

public class ExecuteStatementProcessor extends BaseConvertProcessor {

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		boolean need = isNode(node, Execute_statementContext.class);
		if (!need)
			return need;
		if((node.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext) && node.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {
			return false;
		}
		
		if((node.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext) && node.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
			return false;
		}
		
		return true;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		
		text.append(visitor.visitChannel(ctx));
		if (ctx.getChild(1).getChild(0) instanceof Execute_body_stringContext) {
			text.append(" EXECUTE IMMEDIATE ");
			text.append(visitChild(visitor, ctx, 1));

		} else if (ctx.getChild(1).getChild(0) instanceof Execute_body_returnContext
				&& StringUtil.isNotEmpty(ctx.getChild(1).getChild(0).getText())) {
			// This branch is reached only for a return form with non-empty text; an empty one
			// falls through to CALL.
			text.append(visitChild(visitor, ctx, 1));
		} else {
			text.append(" CALL ");
			
			if((ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext) && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_executesql")) {
				// The argument text loses one pair of enclosing parentheses, so "(x)" becomes "x".
				// The method then returns early and drops the " CALL " already appended.
				String param=visitChild(visitor, ctx.getChild(1).getChild(2)).trim();
				if(param.startsWith("(") && param.endsWith(")")) {
					param=param.substring(1, param.length()-1);
				}
				
				return visitor.visitChannel(ctx) + " EXECUTE IMMEDIATE " + param;
			}
			if((ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext) && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_preparedocument")) {
				return null;
			}
			
			if((ctx.getChild(1).getChild(1) instanceof Func_proc_name_server_database_schemaContext) && ctx.getChild(1).getChild(1).getText().trim().equalsIgnoreCase("sp_xml_removedocument")) {
				return null;
			}
			
			// Child 0 is not converted; every later child follows " CALL ".
			for (int i = 1; i < ctx.getChildCount(); ++i)
			{
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
		}
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("execute string|execute function", "execute immediate string|call function");
	}

}
