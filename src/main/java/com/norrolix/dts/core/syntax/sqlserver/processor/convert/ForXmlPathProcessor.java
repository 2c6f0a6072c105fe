/*
 * Converts a T-SQL select ending in FOR XML PATH into an xmlagg expression. needProcess first
 * claims the select statement, and doProcess records the path text in forXmlPath, then visits
 * every child but the FOR clause. While that field is set, needProcess also claims the select
 * list, its elements and its commas, and counts query specifications, but only for nodes whose
 * nearest select statement has FOR XML PATH. When more than one query specification was counted,
 * the whole query is wrapped in SELECT XMLAGG(XML_CONTENT) FROM (...). Both fields are reset when
 * the statement ends.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ForXmlPathProcessor extends BaseConvertProcessor {

    /**
     * Number of query specifications seen inside the current FOR XML PATH statement. It is read
     * once the statement's children have been visited and then reset to 0.
     */
    private int forXmlPathQueryCount = 0;
    /**
     * Text of the XML PATH argument of the statement being converted, or null outside one. Every
     * child-node check in needProcess requires it to be set.
     */
    private String forXmlPath;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Commas directly under the select list are claimed so doProcess can drop them, because
        // the elements are joined with || instead.
        if (forXmlPath != null && inForXmlPathStatement(node) && isNode(node, TerminalNodeImpl.class) && ",".equals(node.getText())
                && node.getParent() != null && node.getParent() instanceof Select_listContext) {
            return true;
        }
        if (forXmlPath != null && inForXmlPathStatement(node) && isNode(node, Select_list_elemContext.class)) {
            return true;
        }

        // Entry point: a select statement whose FOR clause has an XML PATH part. It is claimed
        // whether or not forXmlPath is set.
        if (isNode(node, Select_statementContext.class) && ((Select_statementContext) node).for_c != null && ((Select_statementContext) node).for_c.xml_path != null) {
            return true;
        }
        // Query specifications are counted but never claimed. More than one means the statement
        // itself holds several query specifications.
        if (forXmlPath != null && inForXmlPathStatement(node) && isNode(node, Query_specificationContext.class)) {
            //判断一下如果是子查询，用xmlagg(xml_content)
            forXmlPathQueryCount++;
            //直接出去
            return false;
        }
        if (forXmlPath != null && inForXmlPathStatement(node) && isNode(node, Select_listContext.class)) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the nearest enclosing select statement of the node is the FOR XML PATH one,
     * so nodes of ordinary subqueries are left alone.
     */
    private boolean inForXmlPathStatement(ParseTree node) {
        // Walks up to the nearest Select_statementContext ancestor; a node with no such ancestor
        // gives false.
        ParseTree p = node.getParent();
        while (p != null && !(p instanceof Select_statementContext)) {
            p = p.getParent();
        }
        return p != null && ((Select_statementContext) p).for_c != null
                && ((Select_statementContext) p).for_c.xml_path != null;
    }

    /**
     * Does nothing after processing; all state is reset inside doProcess instead.
     */
    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // A claimed comma contributes nothing to the output.
        if (isNode(ctx, TerminalNodeImpl.class)) {
            return "";
        } else if (isNode(ctx, Select_list_elemContext.class)) {
            ParseTree child0 = ctx.getChild(0);
            StringBuilder text = new StringBuilder();
            // Each matched element is prefixed with || so it concatenates onto the opening tag
            // written by the select list branch.
            if (child0 instanceof AsteriskContext) {
                text.append("||");
                text.append(visit(visitor, ctx));
            }
            if (child0 instanceof Udt_elemContext) {
                text.append("||");
                // An aliased column becomes xmlforest(column AS alias), so the alias turns into
                // the element name.
                if (((Udt_elemContext) child0).alias != null) {
                    text.append(converSelectElementToXmlforest(visitor, child0, ((Udt_elemContext) child0).alias));
                } else {
                    text.append(visit(visitor, ctx));
                }
            }
            if (child0 instanceof Expression_elemContext) {
                text.append("||");
                // An alias = expression element is wrapped whole in xmlforest(...). Aliased
                // expressions and plain column references are wrapped too, while any other
                // expression is concatenated as converted, with no element tag.
                if (child0.getChild(0) instanceof Expression_elem_asContext) {
                    text.append("xmlforest(");
                    text.append(visit(visitor, ctx));
                    text.append(")");
                } else if (((Expression_elemContext) child0).alias != null) {
                    text.append(converSelectElementToXmlforest(visitor, child0,
                            ((Expression_elemContext) child0).alias));
                } else if (child0.getChild(0).getChild(0) instanceof Full_column_nameContext) {
                    text.append("xmlforest(");
                    text.append(visit(visitor, ctx));
                    text.append(")");
                } else {
                    text.append(visit(visitor, ctx));
                }
            }
            return text.toString();
        } else if (isNode(ctx, Select_statementContext.class)) {
            // Must be set before the children are visited, because needProcess checks it for every
            // node inside the statement.
            forXmlPath = ((Select_statementContext) ctx).for_c.xml_path.getText();
            StringBuilder query = new StringBuilder();
            for (int i = 0; i < ctx.getChildCount(); i++) {
                // The FOR XML PATH clause itself is left out of the output.
                if (ctx.getChild(i) != ((Select_statementContext) ctx).for_c) {
                    query.append(visitChild(visitor, ctx.getChild(i)));
                }
            }
            StringBuilder text = new StringBuilder();
            text.append(addBlockDtsComment(visitor, "for xml path"));
            text.append(visitor.visitChannel(ctx));
            // Checked only after the loop above, since the count builds up while the children are
            // visited.
            if (forXmlPathQueryCount > 1) {
                text.append("SELECT XMLAGG(XML_CONTENT) FROM (");
                text.append(query);
                text.append(")");
            } else {
                text.append(query);
            }
            //clean
            forXmlPath = null;
            forXmlPathQueryCount = 0;
            return text.toString();
        } else if (isNode(ctx, Select_listContext.class)) {

            StringBuilder text = new StringBuilder();
            // The label is the path text with enclosing single quotes removed; for example, 'row'
            // gives row and the output cast(xmlagg('<row>'||...||'</row>' ) as varchar2) as
            // xml_content. An empty label writes empty literals instead of tags.
            String xmlLabel = forXmlPath;
            text.append(visitor.visitChannel(ctx));

            if (forXmlPath.startsWith("'") && forXmlPath.endsWith("'")) {
                //去掉头尾的单引号
                xmlLabel = forXmlPath.substring(1, forXmlPath.length() - 1);
            }
            if (StringUtil.isEmpty(xmlLabel)) {
                text.append(" cast(xmlagg('").append(xmlLabel).append("'");
            } else {
                text.append(" cast(xmlagg('<").append(xmlLabel).append(">'");
            }
            // A result another processor already produced for this list is reused. Otherwise the
            // list is visited here, which runs the element and comma branches above.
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
        }
        return null;
    }


    /**
     * Copies the element's children in order but replaces the alias child with AS plus only its
     * name part, and wraps everything in xmlforest(...).
     */
    private String converSelectElementToXmlforest(BaseParseTreeVisitor visitor, ParseTree ctx, As_column_aliasContext alias) {
        StringBuilder text = new StringBuilder();
        text.append("xmlforest(");
        for (int i = 0; i < ctx.getChildCount(); i++) {
            if (ctx.getChild(i) == alias) {
                text.append(" AS ").append(visitChild(visitor, alias.name));
            } else {
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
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
    public String doGetDesc() {
        return buildDesc("for xml path", "xmlagg");
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
