/*
 * Moves the OUTPUT clause of an INSERT to a trailing RETURN clause. needProcess accepts only
 * INSERT statements that have an OUTPUT clause. doProcess copies the other children in order,
 * holds back the output clause and any semicolon, then appends RETURN with the output list and
 * finally one ';' if any terminator was found. For example, 'INSERT INTO t(a) OUTPUT inserted.a
 * VALUES (1);' comes out as the insert and values text, then ' RETURN ' with the output list, then
 * ';'.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class InsertStatementProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Insert_statementContext.class) && ((TSqlParser.Insert_statementContext) node).output_clause() != null) {
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text = new StringBuffer();
        // Set either by a separate ';' child or by a value child whose own text ended in ';'. In
        // both cases the terminator is written once, after RETURN.
        boolean hasSemi = false;
        TSqlParser.Output_clauseContext output = null;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (";".equals(node.getChild(i).getText())) {
                hasSemi = true;
            } else if (node.getChild(i) instanceof TSqlParser.Output_clauseContext) {
                // Held back so the RETURN part lands after the values; the clause produces no text
                // at this position.
                output = (TSqlParser.Output_clauseContext) node.getChild(i);
            } else {

                String nodeText = visitChild(visitor, node.getChild(i));
                // A derived-table or EXECUTE value source can carry the statement's ';' inside its
                // own text. The last character of its converted text is cut off so that ';' does
                // not end up before RETURN.
                if (node.getChild(i).getText().endsWith(";") && node.getChild(i) instanceof TSqlParser.Insert_statement_valueContext && (node.getChild(i).getChild(0) instanceof TSqlParser.Derived_tableContext || node.getChild(i).getChild(0) instanceof TSqlParser.Execute_statementContext)) {
                    text.append(nodeText.substring(0, nodeText.length() - 1));
                    hasSemi = true;
                } else {
                    text.append(nodeText);
                }
            }
        }
        if (output != null) {
            text.append(convertOutputToReturn(visitor, output));
        }
        if (hasSemi) {
            text.append(";");
        }
        return text.toString();
    }

    /**
     * Writes only child 1 of the output clause, prefixed by ' RETURN '. Any children after child 1
     * are not written.
     */
    private String convertOutputToReturn(BaseParseTreeVisitor visitor, TSqlParser.Output_clauseContext output) {
        StringBuffer text = new StringBuffer();
        text.append(" RETURN ").append(visitChild(visitor, output, 1));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("INSERT STATEMENT OUTPUT", "DM RETURN");
    }

}
