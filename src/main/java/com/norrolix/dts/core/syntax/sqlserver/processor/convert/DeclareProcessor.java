/*
 * Collects local variable and cursor declarations and writes them out again at the head of the
 * enclosing function or procedure body, or of a batch wrapped as DECLARE ... BEGIN ... END.
 * needProcess adds matching nodes to the declares list as the tree is visited. doProcess replaces
 * each of those nodes where it stands, and getDeclaresStr writes out every collected entry and
 * then empties the list. Table-variable declarations are left to DeclareTableProcessor, and a
 * DECLARE of locals is rewritten in place as semicolon-terminated items.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class DeclareProcessor extends BaseConvertProcessor {
	/**
	 * Holds the declarations seen so far and not yet written out; needProcess, doProcess and
	 * getDeclaresStr share it across nodes.
	 */
	private List<ParseTree> declares = new ArrayList<ParseTree>();

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		if (isNode(ctx, Declare_statementContext.class)) {
			if (!ctx.getChild(0).getText().equalsIgnoreCase("declare")) {
				declares.add(ctx);
				return true;
			}
			boolean tableType = ((Declare_statementContext) ctx).tabletype != null;

			if (!tableType) {
				declares.add(ctx);
				return true;
			}
		}
		if (isNode(ctx, Declare_localsContext.class)) {
			if (ctx.getChildCount() >= 2) {
				return true;
			}
		}

		if (isNode(ctx, Declare_cursorContext.class)) {
			// A cursor is collected only when it has no SELECT, either directly or under
			// declare_set_cursor.
			if (((Declare_cursorContext) ctx).select == null && (((Declare_cursorContext) ctx).declare_set_cursor == null
					|| ((Declare_cursorContext) ctx).declare_set_cursor.select== null)) {
				declares.add(ctx);
				return true;
			}
		}
		// Body nodes are claimed only when something has been collected.
		if (declares.size() > 0 && isNode(ctx, new Class[]{Func_body_returns_scalar_bodyContext.class,
				Func_body_returns_table_bodyContext.class, Create_or_alter_procedure_bodyContext.class})) {
			return true;
		}

		if (isNode(ctx, Batch_sqlsContext.class)) {
			// Child 0 is visited before the list size is checked, so the answer depends on what
			// that visit leaves in declares.
			visitChild(visitor, ctx, 0);
			if (declares.size() > 0) {
				return true;
			}
		}

		return false;
	}

	private String processDeclare(BaseParseTreeVisitor visitor, ParseTree ctx, String comment) {
		// When removeAndAddToParent returns text, that text is the result; on null the declaration
		// becomes a block comment through addBlockDtsComment.
		String declare = removeAndAddToParent(visitor, ctx, new Class[]{Create_or_alter_procedure_bodyContext.class},
				(parent) -> getDeclaresStr(visitor, ctx));
		if (declare != null) {
			return declare;
		} else {
			return addBlockDtsComment(visitor, comment);
		}
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
		if (isNode(ctx, Declare_statementContext.class)) {
			if (!ctx.getChild(0).getText().equalsIgnoreCase("declare")) {
				return processDeclare(visitor, ctx, visit(visitor, ctx));
			}
			boolean tableType = ((Declare_statementContext) ctx).tabletype != null;

			if (!tableType) {
				return processDeclare(visitor, ctx, visitChild(visitor, ctx, 1));
			}
			return null;
		}
		if (isNode(ctx, Declare_localsContext.class)) {
			StringBuilder text = new StringBuilder();
			// Only Declare_local children are kept, each followed by ";", so two locals give two
			// terminated items and every other child is dropped.
			for (int i = 0; i < ctx.getChildCount(); i++) {
				if (ctx.getChild(i) instanceof Declare_localContext) {
					text.append(visitChild(visitor, ctx.getChild(i))).append(";");
				}
			}
			return text.toString();
		}
		if (isNode(ctx, Declare_cursorContext.class)) {			
			return processDeclare(visitor, ctx, ctx.getText());
		}
		if (isNode(ctx, new Class[]{Func_body_returns_scalar_bodyContext.class, Func_body_returns_table_bodyContext.class,
				Create_or_alter_procedure_bodyContext.class})) {
			StringBuffer text = new StringBuffer();
			text.append(getDeclaresStr(visitor, ctx));
			// Text that another processor already produced for this node is used in place of a
			// fresh visit of child 0.
			if (otherProcessorResult != null) {
				text.append(otherProcessorResult);
			} else {
				text.append(visitChild(visitor, ctx, 0));
			}
			return text.toString();
		}
		if (isNode(ctx, Batch_sqlsContext.class)) {
			StringBuffer text = new StringBuffer();
			text.append("DECLARE").append(StringUtil.LINE_SEPARATOR);
			text.append(getDeclaresStr(visitor, ctx));
			if (otherProcessorResult != null) {
				text.append(otherProcessorResult);
			} else {
				text.append("BEGIN").append(StringUtil.LINE_SEPARATOR);
				text.append(visitChild(visitor, ctx, 0));
				// Anything added to declares during this second visit of child 0 is discarded,
				// because getDeclaresStr has already written out the earlier entries.
				declares.clear();
				text.append("END").append(StringUtil.LINE_SEPARATOR);
			}
			return text.toString();
		}
		return null;
	}

	@Override
	protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

	}

	private String getDeclaresStr(BaseParseTreeVisitor visitor, ParseTree ctx) {
		StringBuilder text = new StringBuilder();
		// The output starts with a space, and each declaration ends with a line separator.
		text.append(" ");
		for (ParseTree declare : declares) {
			if (isNode(declare, Declare_statementContext.class)) {
				if (!declare.getChild(0).getText().equalsIgnoreCase("declare")) {
					text.append(addEndSemi(visit(visitor, declare)));
					continue;
				}
				boolean tableType = ((Declare_statementContext) declare).tabletype != null;
				if (!tableType) {
					text.append(addEndSemi(visitChild(visitor, declare, 1)));
				}
			}
			if (isNode(declare, Declare_cursorContext.class)) {
				StringBuilder text1 = new StringBuilder();
				text1.append(visitor.visitChannel(declare.getSourceInterval()));
				// With three or more children, child 2 is written before child 1 and the rest
				// follow in order, so the first two children after child 0 swap places. With fewer
				// children, child 1 is followed by " CURSOR;".
				if(declare.getChildCount() >= 3){
					text1.append(visitChild(visitor, declare.getChild(2)));
					text1.append(visitChild(visitor, declare.getChild(1)));
					for(int i = 3; i < declare.getChildCount(); i++){
						text1.append(visitChild(visitor, declare.getChild(i)));
					}
				}else{
					text1.append(visitChild(visitor, declare.getChild(1)));
					text1.append(" CURSOR;");
				}
				
				
				// A trailing ";" is added only when it is missing, so it is never doubled.
				if(!text1.toString().trim().endsWith(";")){
					text1.append(";");
				}
				text.append(addEndSemi(text1.toString()));
			}
			text.append(StringUtil.LINE_SEPARATOR);
		}
		declares.clear();
		return text.toString();
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 1;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("SQLSERVER DECLARE", "DM DECLARE(LOCATION AND FORMAT)");
	}
	
	@Override
	public boolean isFullStatement(){
		return true;
	}

}
