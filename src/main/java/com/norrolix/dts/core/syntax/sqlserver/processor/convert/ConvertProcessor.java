/*
 * Cuts a CONVERT call down to its first two arguments, for two parse shapes. In the dedicated
 * CONVERT node, the extra arguments are simply dropped. In the scalar-function form, the extra
 * arguments are moved into a block comment. needProcess and doProcess use the same isNode tests,
 * so doProcess handles exactly the shape that needProcess selected.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * CONVERT(m1,m2,m3...)去掉多余参数，保留为CONVERT(m1,m2)
 */
public class ConvertProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, TSqlParser.CONVERTContext.class)) {
			// A two-argument CONVERT node has six children: CONVERT, "(", the type, ",", the
			// expression and ")". More than six children means an extra argument such as a style.
			if (node.getChildCount() > 6) {
				return true;
			}
		} else if (isNode(node, TSqlParser.SCALAR_FUNCTIONContext.class) && "convert".equalsIgnoreCase(node.getChild(0).getText())) {
			// Child 2 is the argument list. More than three children there means at least three
			// arguments, as in "a , b , c".
			if (node.getChildCount() == 4 && node.getChild(2).getChildCount() > 3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otheProcessorResult) {
		if (isNode(ctx, TSqlParser.CONVERTContext.class)) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ctx.getChildCount(); i++) {
				// Example: CONVERT ( varchar , d , 120 ) has 8 children. Children 0 to 4 and the
				// last one (index 7) are kept, which gives "CONVERT(varchar,d)".
				if ((i > 4) && i != ctx.getChildCount() - 1) {
					continue;
				}
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
			return text.toString();
		}
		if (isNode(ctx, TSqlParser.SCALAR_FUNCTIONContext.class)) {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < ctx.getChildCount(); i++) {
				if (i == 2) {
					StringBuilder remove = new StringBuilder();
					for (int j = 0; j < ctx.getChild(i).getChildCount(); j++) {
						// Example: the list "a , b , c" keeps a, "," and b; the extra ",c" is
						// collected into remove.
						if (j >= 3) {
							remove.append(visitChild(visitor, ctx.getChild(i).getChild(j)));
						} else {
							text.append(visitChild(visitor, ctx.getChild(i).getChild(j)));
						}
					}
					// The comment is written only when something was cut, and it follows the kept
					// arguments.
					if (remove.length() > 0) {
						text.append(addBlockDtsComment(visitor, remove.toString()));
					}
					continue;
				}
				text.append(visitChild(visitor, ctx.getChild(i)));
			}
			return text.toString();
		}

		// Reached only for a node of neither shape.
		return null;
	}

	@Override
	public String doGetDesc() {
		return buildDesc("convert(m1,m2,m3...)", "convert(m1,m2)");
	}
}
