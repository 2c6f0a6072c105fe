/*
 * Normalises a procedure head to CREATE OR REPLACE PROCEDURE <name>. needProcess accepts a
 * procedure head only while item is null, and only when it has an ALTER token, a DECIMAL token, or
 * a proc keyword spelled PROC in any case. doProcess then emits the visitor's channel output, the
 * fixed keywords and the visited procedure name.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterProcedureHeadProcessor extends BaseConvertProcessor {

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(item!=null){
            return false;
        }
        // A plain CREATE PROCEDURE head fails all three tests and is not processed. CREATE PROC x
        // is processed and comes out as CREATE OR REPLACE PROCEDURE x.
        if(isNode(node, TSqlParser.Create_or_alter_procedure_headContext.class) &&
                (((TSqlParser.Create_or_alter_procedure_headContext) node).ALTER()!=null ||
                        ((TSqlParser.Create_or_alter_procedure_headContext) node).DECIMAL() != null ||
                        "proc".equalsIgnoreCase((((TSqlParser.Create_or_alter_procedure_headContext) node).proc.getText())))){
            return true;
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        text.append(visitor.visitChannel(node));
        // Everything in the head except procName is dropped, so the original keyword spelling
        // never reaches the output.
        text.append(" CREATE OR REPLACE PROCEDURE ");
        text.append(visitChild(visitor, ((TSqlParser.Create_or_alter_procedure_headContext) node).procName));
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("create or alter|alter procedure","create or replace procedure");
    }
}
