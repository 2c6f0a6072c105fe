/*
 * Rewrites a SELECT ... FOR XML PATH query as string concatenation aggregated with xmlagg.
 * Processing the select statement sets forXmlPath to the PATH argument, converts every child
 * except the FOR clause, then clears that state. While the state is set, needProcess claims the
 * select list, its elements and the commas between them, and counts query specifications. Each
 * element gets a '||' prefix and is often wrapped in xmlforest, commas are dropped, and the list
 * becomes cast(xmlagg('<label>' ... ||'</label>') as varchar2) as xml_content. When more than one
 * query specification is met, the query is wrapped in an outer XMLAGG over XML_CONTENT.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class ForXmlPathProcessor extends BaseConvertProcessor {

    /**
     * label: 是否为最外层的for xml path标签
     */
    private String forXmlPath;
    /**
     * Counts query specifications met while forXmlPath is set; needProcess counts them during the
     * child visits, so the count is complete before doProcess decides on the outer wrap.
     */
    private int forXmlPathQueryCount = 0;


    /**
     * 判断是否使用了for ml path
     */
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        // Commas directly under the select list are claimed and written as empty text, because
        // each element brings its own '||'.
        if(forXmlPath!=null && isNode(node, TerminalNodeImpl.class)&&",".equals(node.getText())) {
            if(node.getParent()!=null && node.getParent() instanceof Select_listContext) {
                return true;
            }
        }
        if(forXmlPath!=null && isNode(node, Select_list_elemContext.class)) {
            return true;
        }
        //标识查询语句使用for xml path, 首个查询语句
        if(isNode(node, Select_statementContext.class)&&
                ((Select_statementContext)node).for_c!=null&&
                ((Select_statementContext)node).for_c.xml_path!=null) {
            return true;
        }
        // Query specifications are only counted here, never converted; subqueries visited inside
        // the FOR XML query add to the count too.
        if(forXmlPath!=null && isNode(node, Query_specificationContext.class)) {
            forXmlPathQueryCount ++;
            return false;
        }
        if(forXmlPath!=null && isNode(node, Select_listContext.class)) {
            return true;
        }
        return false;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if(isNode(ctx, TerminalNodeImpl.class)) {
            return "";
        }
        if(isNode(ctx, Select_list_elemContext.class)) {
            ParseTree child0 = ctx.getChild(0);
            StringBuilder text = new StringBuilder();
            // Every branch begins with '||', so the element concatenates onto the opening tag or
            // onto the previous element.
            if(child0 instanceof AsteriskContext) {
                text.append("||");
                text.append(visit(visitor, ctx));
            }
            if(child0 instanceof Udt_elemContext) {
                text.append("||");
                if(((Udt_elemContext) child0).alias!=null) {
                    //教alias换为xmlforest
                    text.append(converSelectElementToXmlforest(visitor, child0, ((Udt_elemContext) child0).alias));
                }else {
                    //其余保持原有
                    text.append(visit(visitor, ctx));
                }
            }
            if(child0 instanceof Expression_elemContext) {
                text.append("||");
                // An alias = expression element is wrapped whole in xmlforest, an element with an
                // AS alias goes through converSelectElementToXmlforest, a plain column name is
                // wrapped, and anything else is written as converted.
                if(child0.getChild(0) instanceof Expression_elem_asContext) {
                    text.append("xmlforest(");
                    text.append(visit(visitor, ctx));
                    text.append(")");
                }else {
                    if(((Expression_elemContext) child0).alias!=null) {
                        //教alias换为xmlforest
                        text.append(converSelectElementToXmlforest(visitor, child0, ((Expression_elemContext) child0).alias));
                    }else {
                        if(child0.getChild(0).getChild(0) instanceof Full_column_nameContext) {
                            text.append("xmlforest(");
                            text.append(visit(visitor, ctx));
                            text.append(")");
                        }else {
                            //其余保持原有
                            text.append(visit(visitor, ctx));
                        }
                    }
                }
            }
            return text.toString();
        }
        if(isNode(ctx, Select_statementContext.class)) {
            //标识for xml path
            forXmlPath = ((Select_statementContext)ctx).for_c.xml_path.getText();

            StringBuilder query = new StringBuilder();
            for(int i=0;i<ctx.getChildCount();i++) {
                if(ctx.getChild(i)!=((Select_statementContext)ctx).for_c) {
                    query.append(visitChild(visitor, ctx.getChild(i)));
                }
            }

            StringBuilder text = new StringBuilder();
            text.append(addBlockDtsComment(visitor, "for xml path"));
            text.append(visitor.visitChannel(ctx));
            // Example: two query specifications, as in a UNION, give "SELECT XMLAGG(XML_CONTENT)
            // FROM (" followed by the query and ")".
            if(forXmlPathQueryCount > 1) {
                text.append("SELECT XMLAGG(XML_CONTENT) FROM (");
                text.append(query);
                text.append(")");
            }else {
                text.append(query);
            }
            //标记结束
            forXmlPath = null;
            forXmlPathQueryCount = 0;
            return text.toString();
        }
        if(isNode(ctx, Select_listContext.class)) {
            StringBuilder text = new StringBuilder();
            String xmlLabel = forXmlPath;
            text.append(visitor.visitChannel(ctx));
            // Surrounding single quotes are stripped, so PATH('row') gives the label row and the
            // list becomes " cast(xmlagg('<row>'", then the elements, then "||'</row>' ) as
            // varchar2) as xml_content ".
            if(forXmlPath.startsWith("'")
                    && forXmlPath.endsWith("'")) {
                xmlLabel = forXmlPath.substring(1, forXmlPath.length() -1);
            }
            // When the label is empty it is written without angle brackets, so no element tags
            // surround each row.
            if(StringUtil.isEmpty(xmlLabel)) {
                text.append(" cast(xmlagg('").append(xmlLabel).append("'");
            }else {
                text.append(" cast(xmlagg('<").append(xmlLabel).append(">'");
            }
            // Text that another processor already produced for the list is wrapped as is;
            // otherwise the list is visited here.
            if(otherProcessorResult != null) {
                text.append(otherProcessorResult);
            }else {
                text.append(visit(visitor, ctx));
            }
            if(StringUtil.isEmpty(xmlLabel)) {
                text.append("||'").append(xmlLabel).append("'");
            }else {
                text.append("||'</").append(xmlLabel).append(">'");
            }

            text.append(" ) as varchar2) as xml_content ");
            return text.toString();
        }
        return null;
    }

    /**
     * Copies the element's children in order inside xmlforest(...), replacing the alias child with
     * " AS " and the converted alias name, so "a AS x" gives "xmlforest(a AS x)".
     */
    private String converSelectElementToXmlforest(BaseParseTreeVisitor visitor, ParseTree ctx, As_column_aliasContext alias) {
        StringBuilder text = new StringBuilder();
        text.append("xmlforest(");
        for(int i=0;i<ctx.getChildCount();i++) {
            if(ctx.getChild(i) == alias) {
                text.append(" AS ").append(visitChild(visitor, alias.name));
            }else {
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
        return buildDesc("for xml path","xmlagg");
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }

}
