/*
 * Translates SELECT ... FOR XML PATH into a string built with xmlagg and "||". The
 * Select_statementContext stage sets forXmlPath and then visits its children. Those visits come
 * back into this processor for query specifications, which are counted, and for the select list,
 * its elements and its commas, which are rewritten. The stage then wraps the collected query and
 * resets both fields. The fields hold their meaning only during that visit, so the order of the
 * stages and the reset at the end must be kept.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ForXmlPathProcessor extends AbstractRuleProcessor {

	/**
	 * The path argument as written, quotes included. It is non-null only while a FOR XML PATH
	 * statement's children are being visited.
	 */
	private String forXmlPath;
	/**
	 * The number of query specifications directly under the current FOR XML PATH statement.
	 */
	private int forXmlPathQueryCount = 0;

	@Override
	public String process(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// select list commas are replaced by string concatenation
		String result = process(node, TerminalNodeImpl.class, ctx -> {
			// Commas directly in the select list become empty, because each element supplies its
			// own leading "||".
			if (forXmlPath == null || !inForXmlPathStatement(ctx))
				return null;

			if (!",".equals(ctx.getText()))
				return null;

			if (ctx.getParent() != null && ctx.getParent() instanceof Select_listContext)
				return "";

			return null;
		});
		if (result != null)
			return result;
		
		// Each element gets a leading "||", so a list of a, b becomes "'<row>'||a||b". Aliased
		// elements, Expression_elem_as forms and plain column names are wrapped in xmlforest.
		// Asterisks and other expressions are kept raw. An element of any other type gives "" and
		// is dropped.
		result = process(node, Select_list_elemContext.class, ctx -> {
			if (forXmlPath == null || !inForXmlPathStatement(ctx))
				return null;

			ParseTree child0 = ctx.getChild(0);
			StringBuilder text = new StringBuilder();

			if (child0 instanceof AsteriskContext) {
				text.append("||");
				text.append(visit(visitor, ctx));
			}
			else if (child0 instanceof Udt_elemContext) {
				text.append("||");
				if (((Udt_elemContext) child0).alias != null) {
					text.append(converSelectElementToXmlforest(visitor, child0, ((Udt_elemContext) child0).alias));
				} else {
					text.append(visit(visitor, ctx));
				}
			}
			else if (child0 instanceof Expression_elemContext) {
				text.append("||");
				if(child0.getChild(0) instanceof Expression_elem_asContext) {
					text.append("xmlforest(");
					text.append(visit(visitor, ctx));
					text.append(")");
				}else if (((Expression_elemContext) child0).alias != null) {
					text.append(converSelectElementToXmlforest(visitor, child0, ((Expression_elemContext) child0).alias));
				}else {
					if(child0.getChild(0).getChild(0) instanceof Full_column_nameContext) {
						text.append("xmlforest(");
						text.append(visit(visitor, ctx));
						text.append(")");
					}else{
						text.append(visit(visitor, ctx));
					}
				}
			}

			return text.toString();
		});
		if (result != null)
			return result;

		result = process(node, Select_statementContext.class, ctx -> {
			if (ctx.for_c == null || ctx.for_c.xml_path == null)
				return null;

			// Must be set before the children are visited below, because the other stages test it.
			forXmlPath = ctx.for_c.xml_path.getText();

			StringBuilder query = new StringBuilder();
			// Every child except the FOR clause is rendered. This visit also fills
			// forXmlPathQueryCount before it is checked.
			for (int i = 0; i < ctx.getChildCount(); i++) {
				if (ctx.getChild(i) != ctx.for_c)
					query.append(visitChild(visitor, ctx.getChild(i)));
			}

			StringBuilder text = new StringBuilder();
			text.append(addBlockDtsComment("for xml path"));
			text.append(visitor.visitChannel(ctx));
			// several query parts (e.g. unions) are aggregated once more
			if (forXmlPathQueryCount > 1) {
				// Aggregates the XML_CONTENT column that the select list stage names xml_content.
				text.append("SELECT XMLAGG(XML_CONTENT) FROM (");
				text.append(query);
				text.append(")");
			}else {
				text.append(query);
			}

			// Clearing both fields keeps later statements from being treated as FOR XML PATH.
			forXmlPath = null;
			forXmlPathQueryCount = 0;
			return text.toString();
		});
		if (result != null)
			return result;
		
		// A query specification is only counted here and never rewritten, so this stage always
		// gives null.
		result = process(node, Query_specificationContext.class, ctx -> {
			if (forXmlPath != null && inForXmlPathStatement(ctx))
				forXmlPathQueryCount++;

			return null;
		});
		if (result != null)
			return result;

		result = process(node, Select_listContext.class, ctx -> {
			if (forXmlPath == null || !inForXmlPathStatement(ctx))
				return null;

			StringBuilder text = new StringBuilder();
			String xmlLabel = forXmlPath;
			text.append(visitor.visitChannel(ctx));

			// "'row'" becomes the label "row". A path written without quotes is used as is.
			if (forXmlPath.startsWith("'") && forXmlPath.endsWith("'")) {
				xmlLabel = forXmlPath.substring(1, forXmlPath.length() - 1);
			}

			// PATH('') gives an empty label, so no tags are produced: " cast(xmlagg(''||a||b||'' )
			// as varchar2) as xml_content ". With 'row', the same list gives "
			// cast(xmlagg('<row>'||a||b||'</row>' ) as varchar2) as xml_content ".
			if (StringUtil.isEmpty(xmlLabel)) {
				text.append(" cast(xmlagg('").append(xmlLabel).append("'");
			} else {
				text.append(" cast(xmlagg('<").append(xmlLabel).append(">'");
			}
			
			if (otherProcessorResult != null) {
				text.append(otherProcessorResult);
			} else {
				text.append(visit(visitor, ctx));
			}

			if (StringUtil.isEmpty(xmlLabel)) {
				text.append("||'").append(xmlLabel).append("'");
			} else {
				text.append("||'</").append(xmlLabel).append(">'");
			}
			text.append(" ) as varchar2) as xml_content ");
			return text.toString();
		});
		return result;
	}

	/**
	 * True when the nearest enclosing select statement is the FOR XML PATH statement itself.
	 */
	private boolean inForXmlPathStatement(ParseTree node) {
		// Only ancestors are searched, so a select list inside a nested subquery finds the
		// subquery first and is not treated as part of the outer FOR XML PATH.
		ParseTree parent = node.getParent();
		while (parent != null && !(parent instanceof Select_statementContext))
			parent = parent.getParent();
		return parent != null && ((Select_statementContext) parent).for_c != null
				&& ((Select_statementContext) parent).for_c.xml_path != null;
	}

	/**
	 * Every child of the element is rendered inside xmlforest(...), with the alias child replaced
	 * by " AS " and alias.name, so "price p" turns into roughly xmlforest(price AS p).
	 */
	private String converSelectElementToXmlforest(BaseParseTreeVisitor visitor, ParseTree ctx,
			As_column_aliasContext alias) {
		StringBuilder text = new StringBuilder();
		text.append("xmlforest(");
		for (int i = 0; i < ctx.getChildCount(); i++) {
			if (ctx.getChild(i) == alias)
				text.append(" AS ").append(visitChild(visitor, alias.name));
			else
				text.append(visitChild(visitor, ctx.getChild(i)));
		}
		text.append(")");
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
	public String getDesc() {
		return "for xml path ->";
	}
}
