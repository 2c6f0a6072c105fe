/*
 * Rebuilds SQL text from a PostgreSQL parse tree by joining each token's text, with the
 * hidden-channel text (whitespace, comments) before it, while rewriting selected constructs on the
 * way. Identifiers are double-quoted and optionally upper-cased, one-part table names get the
 * schema prefix, `::` casts keep only their operand, `= ANY(ARRAY[...])` becomes `IN (...)`, a
 * VARIADIC array argument loses its keyword and brackets, and date_part becomes DATEPART. The
 * hasAny, hasVariadic and hasArray fields pass state between nested visits: an outer method sets
 * hasAny or hasVariadic, visitC_expr_expr sets hasArray when it meets ARRAY[...], and the outer
 * method reads and clears it.
 */
package com.norrolix.dts.core.syntax.postgresql;

import com.norrolix.common.util.StringUtil;

import java.util.List;
import java.util.function.Function;

import org.antlr.v4.runtime.BufferedTokenStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

public class PostgreSQLVisitor extends PostgreSQLParserBaseVisitor<String> {
	/**
	 * Read by visitChannel to recover the hidden tokens that the tree itself does not hold, so
	 * layout and comments survive in the output.
	 */
	private BufferedTokenStream tokens;

	/**
	 * Prefixed only to one-part qualified names, and only when not empty.
	 */
	private String schemaName;

	private boolean isToUpperCase;

	private boolean hasAny = false;
	private boolean hasArray = false;
	private boolean hasVariadic = false;

	/**
	 * Called with every qualified_name node before it is rewritten; its Boolean result is ignored.
	 */
	private Function<ParseTree, Boolean> func;

	/**
	 * Checked only by visitColid and visitAttr_name; visitQualified_name quotes one-part names
	 * whatever this is set to.
	 */
	private boolean addQuote = true;

	public PostgreSQLVisitor(BufferedTokenStream tokens) {
		this.tokens = tokens;
	}

	public PostgreSQLVisitor(BufferedTokenStream tokens, String schemaName, boolean isToUpperCase) {
		this(tokens);
		this.schemaName = schemaName;
		this.isToUpperCase = isToUpperCase;
	}

	public void setAddQuote(boolean addQuote) {
		this.addQuote = addQuote;
	}

	/**
	 * An EOF token contributes only the hidden text before it, so comments at the end of the input
	 * are kept.
	 */
	@Override
	public String visitTerminal(TerminalNode node) {
		Interval interval = node.getSourceInterval();
		String channelMessage = visitChannel(interval);
		if (channelMessage == null || channelMessage == "") {
			if (node.getText().equals("<EOF>")) {
				return "";
			}
			return node.getText();
		} else {
			if (node.getText().equals("<EOF>")) {
				return channelMessage;
			}
			return channelMessage + node.getText();
		}
	}

	/**
	 * Child results are concatenated with null treated as absent; two nulls give "" so callers
	 * never receive null.
	 */
	@Override
	protected String aggregateResult(String aggregate, String nextResult) {
		if (aggregate == null && nextResult == null) {
			return "";
		}
		if (aggregate == null) {
			return nextResult;
		}

		if (nextResult == null) {
			return aggregate;
		}

		return aggregate + nextResult;
	}

	/**
	 * Gathers the hidden tokens just before the interval's last token; for a single-token node
	 * this is the whitespace or comment right before it. ANTLR returns null when there are none,
	 * which gives "".
	 */
	private String visitChannel(Interval interval) {
		int stop = interval.b;
		StringBuilder sb = null;
		List<Token> cmtChannel = this.tokens.getHiddenTokensToLeft(stop);
		if (cmtChannel != null) {
			sb = new StringBuilder();
			Token cmt;
			for (int i = 0; i < cmtChannel.size(); i++) {
				cmt = cmtChannel.get(i);
				if (cmt != null) {
					sb.append(cmt.getText());
				}
			}
			return sb.toString();
		}
		return "";
	}



	@Override
	public String visitColid(PostgreSQLParser.ColidContext ctx) {
		String name = ctx.getText();
		if (addQuote) {
			// A name that starts or ends with a quote is left alone; for example `abc` becomes
			// `"abc"`.
			if(!name.startsWith("\"") && !name.endsWith("\"")) {
				name = "\"" + name + "\"";
			}
		}
		// Upper-casing runs after quoting, so `abc` becomes `"ABC"`.
		if (isToUpperCase) {
			return visitChannel(ctx.getSourceInterval()) + name.toUpperCase();
		} else {
			return visitChannel(ctx.getSourceInterval()) + name;
		}

	}

	@Override
	public String visitAttr_name(PostgreSQLParser.Attr_nameContext ctx) {
		String name = ctx.getText();
		if (addQuote) {
			if(!name.startsWith("\"") && !name.endsWith("\"")) {
				name = "\"" + name + "\"";
			}
		}
		if (isToUpperCase) {
			return visitChannel(ctx.getSourceInterval()) + name.toUpperCase();
		} else {
			return visitChannel(ctx.getSourceInterval()) + name;
		}
	}

	@Override
	public String visitQualified_name(PostgreSQLParser.Qualified_nameContext ctx) {
		if (func != null) {
			func.apply(ctx);
		}
		// One child means an unqualified name; with schema "dbo" it becomes `"dbo"."t"` for t.
		// Multi-part names are visited normally, so their parts are quoted by the identifier
		// methods.
		if (ctx.getChildCount() == 1) {
			String name = ctx.getText();
			if (!name.startsWith("\"") && !name.endsWith("\"")) {
				name = "\"" + name + "\"";
			}
			if (isToUpperCase) {
				return visitChannel(ctx.getSourceInterval())
						+ (StringUtil.isNotEmpty(schemaName) ? "\"" + schemaName.toUpperCase() + "\"." : "")
						+ name.toUpperCase();
			} else {
				return visitChannel(ctx.getSourceInterval())
						+ (StringUtil.isNotEmpty(schemaName) ? ("\"" + schemaName + "\".") : "") + name;
			}
		}
		return super.visitQualified_name(ctx);
	}

	/**
	 * Drops the node's text completely, including the hidden text before it.
	 */
	@Override
	public String visitCharacter_c(PostgreSQLParser.Character_cContext ctx) {
		return "";
	}

	@Override
	public String visitA_expr_typecast(PostgreSQLParser.A_expr_typecastContext ctx) {
		if (ctx.getChildCount() > 1) {
			// trim also removes the hidden text that visiting prepended; it is added back from the
			// token stream below.
			String sql = super.visit(ctx.getChild(0)).trim();
			// The hidden text before the operand's first token is kept; a parenthesized operand
			// gets a space in place of the parentheses instead.
			int start = ctx.getChild(0).getSourceInterval().a;

			// For example `(a+b)::int` yields ` a+b `; the cast type is never visited.
			if (sql.startsWith("(") && sql.endsWith(")")) {
				sql =  " " + sql.substring(1, sql.length() - 1) + " ";
				start = ctx.getChild(0).getSourceInterval().b;
			}

			return visitChannel(Interval.of(start, start))
					+ sql;
		} else {
			return super.visitA_expr_typecast(ctx);
		}
	}

	@Override
	public String visitB_expr(PostgreSQLParser.B_exprContext ctx) {
		// For `x::type` only the left operand is emitted, so `1::int` becomes `1`.
		if (ctx.getChildCount() == 3) {
			String op = ctx.getChild(1).getText();
			if ("::".equals(op)) {
				return visit(ctx.getChild(0));
			}
		}
		return super.visitB_expr(ctx);
	}


	@Override
	public String visitSub_type(PostgreSQLParser.Sub_typeContext ctx) {
		return super.visitSub_type(ctx);
	}

	@Override
	public String visitA_expr_subtype_compare(PostgreSQLParser.A_expr_subtype_compareContext ctx) {
		// `= ANY ( expr )` has five children, and child 3 is the operand. If that operand was
		// ARRAY[...], the result is ` IN (1,2)` for ARRAY[1,2]. Otherwise the first visit's text
		// is discarded and the node is visited again unchanged.
		if (ctx.getChildCount() == 5) {
			if (ctx.getChild(0).getText().equals("=")&& ctx.getChild(1).getText().toUpperCase().equals("ANY")) {
				hasAny = true;
				String array = super.visit(ctx.getChild(3));
				hasAny = false;
				if (hasArray) {
					hasArray = false;
					return " IN (" + array + ")";
				}
			}
		}
		return super.visitA_expr_subtype_compare(ctx);
	}

	@Override
	public String visitC_expr_expr(PostgreSQLParser.C_expr_exprContext ctx) {
		// Only inside `= ANY` or VARIADIC is the ARRAY keyword dropped; hasArray tells the
		// enclosing method that the rewrite happened.
		if ((hasAny || hasVariadic) && ctx.getChild(0).getText().toUpperCase().equals("ARRAY") && ctx.getChild(1) instanceof PostgreSQLParser.Array_exprContext) {
			hasArray = true;

			return visitArray_expr((PostgreSQLParser.Array_exprContext) ctx.getChild(1));
		}
		return super.visitC_expr_expr(ctx);
	}

	@Override
	public String visitArray_expr(PostgreSQLParser.Array_exprContext ctx) {
		if (this.hasArray && (hasVariadic || hasAny)) {
			// Child 0 is the opening bracket and child 1 the element list, so the brackets are
			// dropped but the hidden text before `[` is kept.
			return visitChannel(ctx.getChild(0).getSourceInterval()) + super.visit(ctx.getChild(1));
		}
		return super.visitArray_expr(ctx);
	}

	/**
	 * Child 0 is the VARIADIC keyword and child 1 the argument. When the argument was ARRAY[...],
	 * the keyword is replaced by the hidden text before it.
	 */
	@Override
	public String visitVariadicFunc_arg_expr(PostgreSQLParser.VariadicFunc_arg_exprContext ctx) {

		this.hasVariadic = true;
		String args = super.visit(ctx.getChild(1));
		this.hasVariadic = false;
		if (hasArray) {
			this.hasArray = false;
			return visitChannel(ctx.getChild(0).getSourceInterval()) + args;
		}
		return super.visit(ctx.getChild(0)) + args;
	}

	public void setFunc(Function<ParseTree, Boolean> func) {
		this.func = func;
	}


	@Override
	public String visitFunc_application(PostgreSQLParser.Func_applicationContext ctx) {
		if (!"date_part".equalsIgnoreCase(ctx.func_name().getText())) {
			return super.visitFunc_application(ctx);
		}
		StringBuilder text = new StringBuilder();
		text.append(visitChannel(Interval.of(ctx.getSourceInterval().a, ctx.getSourceInterval().a)));
		text.append("DATEPART");
		text.append("(");
		// Child 0 of the argument list is the field and child 2 the source value, with child 1 the
		// comma. Trimming and then cutting the first and last character strips the quotes, so
		// `'dow'` becomes DW, and an unmapped field such as `'year'` is copied as year.
		String field = visit(ctx.func_arg_list().getChild(0));
		field = field.trim();
		field = field.substring(1, field.length() - 1);
		if ("dow".equalsIgnoreCase(field) || "isodow".equalsIgnoreCase(field)) {
			text.append("DW");
		} else if ("doy".equalsIgnoreCase(field)) {
			text.append("DAYOFYEAR");
		} else if ("isoyear".equalsIgnoreCase(field)) {
			text.append("YEAR");
		} else if ("microseconds".equalsIgnoreCase(field)) {
			text.append("MICROSECOND");
		} else if ("milliseconds".equalsIgnoreCase(field)) {
			text.append("millisecond");
		} else {
			text.append(field);
		}
		
		text.append(",");
		text.append(visit( ctx.func_arg_list().getChild(2)));
		text.append(")");
		return text.toString();
	}
}
