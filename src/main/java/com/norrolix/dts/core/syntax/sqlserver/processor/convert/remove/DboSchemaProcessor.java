/*
 * Removes a dbo schema qualifier, written plain, double-quoted or bracketed, from table, function,
 * procedure, user-defined-type and simple names. getRemoveNode checks one field of whichever of
 * seven name node types the context is, and returns that child when its text is dbo. needProcess
 * and doProcess both call getRemoveNode, so the lookup runs twice for each handled node.
 * removeDaoSchema then rebuilds the node child by child, sending the dbo child and a directly
 * following dot through visitChannel instead of visitChild.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert.remove;

import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseRemoveProcessor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser.*;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 
 * @ClassName: DboSchemaProcessor
 * @Description: 去除dbo.
 */
public class DboSchemaProcessor extends BaseRemoveProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // 去除dbo.
        if (getRemoveNode(visitor, ctx) != null) {
            return true;
        }

        return false;
    }

    /**
     * 获取要移除的节点(后续直接移除即可)
     */
    private ParseTree getRemoveNode(BaseParseTreeVisitor visitor, ParseTree ctx) {
        ParseTree removeSchemaNode = null;
        ParseTree tempNode = null;

        if (isNode(ctx, Table_nameContext.class)) {
            // [[db_name.]schema.]tab
            if (((Table_nameContext) ctx).table == null) {
                return null;
            }
            tempNode = ((Table_nameContext) ctx).schema;
            // Each block tests one node type. The result stays null unless the tested child's text
            // is one of the forms isDbo accepts.
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Func_proc_name_server_database_schemaContext.class)) {
            tempNode = ((Func_proc_name_server_database_schemaContext) ctx).schema;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Func_proc_name_database_schemaContext.class)) {
            tempNode = ((Func_proc_name_database_schemaContext) ctx).schema;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Udt_elemContext.class)) {
            // For user-defined type elements, the udt_column_name field is the one tested, and a
            // dbo there is removed in the same way as a schema.
            tempNode = ((Udt_elemContext) ctx).udt_column_name;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Func_proc_name_schemaContext.class)) {
            tempNode = ((Func_proc_name_schemaContext) ctx).schema;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Simple_nameContext.class)) {
            tempNode = ((Simple_nameContext) ctx).schema;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        if (isNode(ctx, Full_table_nameContext.class)) {
            tempNode = ((Full_table_nameContext) ctx).schema;
            if (tempNode != null && isDbo(tempNode.getText())) {
                removeSchemaNode = tempNode;
            }
        }

        // Null here means the node has no dbo part to remove.
        return removeSchemaNode;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        // The dbo child is looked up again, because needProcess does not pass its result on; null
        // means there is nothing to strip.
        ParseTree removeSchemaNode = getRemoveNode(visitor, ctx);
        if (removeSchemaNode == null) {
            return null;
        }

        return removeDaoSchema(visitor, ctx, removeSchemaNode);
    }

    /**
     * An empty override, so this processor runs no end-of-processing step.
     */
    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String processResult) {

    }

    /**
     * 判断是否为dbo、"dbo"、[dbo]（可带末尾的.）
     */
    private boolean isDbo(String text) {
        // The comparison is exact apart from letter case: "DBO", "[dbo]" and "dbo." match, while
        // "dbo2" or "[ dbo ]" do not.
        if ("dbo".equalsIgnoreCase(text) //
                || "\"dbo\"".equalsIgnoreCase(text) //
                || "[dbo]".equalsIgnoreCase(text)//
                || "dbo.".equalsIgnoreCase(text) //
                || "\"dbo\".".equalsIgnoreCase(text)//
                || "[dbo].".equalsIgnoreCase(text)) {

            return true;
        }

        return false;
    }

    private String removeDaoSchema(BaseParseTreeVisitor visitor, ParseTree ctx, ParseTree removeSchema) {
        StringBuffer text = new StringBuffer();
        int removeSchemaIndex = -1;
        for (int i = 0; i < ctx.getChildCount(); i++) {
            // Identity comparison finds the exact child returned by getRemoveNode, not some other
            // child with the same text. That child goes through visitChannel instead of
            // visitChild.
            if (ctx.getChild(i) == removeSchema) {
                // 去除结点和.
                text.append(visitor.visitChannel(ctx.getChild(i)));
                // Recording the index lets the next child be checked for the separating dot. For
                // example, with children [dbo], ., T at indexes 0, 1 and 2, index 0 is recorded,
                // the dot at index 0+1 also goes through visitChannel, and T is visited normally.
                removeSchemaIndex = i;
            } else if (removeSchemaIndex != -1 && i - 1 == removeSchemaIndex && ".".equals(ctx.getChild(i).getText())) {
                // 已经去除了dbo,后面的.也去除
                text.append(visitor.visitChannel(ctx.getChild(i)));
            } else {
                // Every other child, including a dot that does not directly follow dbo, is visited
                // normally.
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }

        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        // Marks this processor as related to others on the same node, with order value 2;
        // TriggerBodyProcessor returns 1.
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 2;
    }

    @Override
    public String doGetDesc() {
        return "remove dbo.";
    }

}
