/*
 * Converts SQL Server procedure options and carries a WITH ENCRYPTION flag from an option node to
 * its enclosing procedure. When an option node is processed, doProcess records whether ENCRYPTION
 * appears and returns the option text through addBlockDtsComment. The procedure node then appends
 * WITH ENCRYPTION to its head. The withEncryption field is the state these two calls share, so it
 * works only when the option node is processed before the procedure node reads the flag.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateOrAlterProcedureProcessor extends BaseConvertProcessor {

    /**
     * Instance state that lasts across calls: an option node sets it, and the procedure node reads
     * and clears it.
     */
    private boolean withEncryption = false;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if(isNode(node, TSqlParser.Create_or_alter_procedure_optionContext.class)){
            return true;
        }else if(isNode(node, TSqlParser.Create_or_alter_procedureContext.class) && hasNode(node)){
            return true;
        }
        return false;
    }

    private boolean hasNode(ParseTree node) {
        for(int i=0; i<node.getChildCount(); i++){
            if(isNode(node.getChild(i), TSqlParser.Create_or_alter_procedure_optionContext.class)){
                return true;
            }
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {

        // Child texts are compared case-insensitively, so encryption in any case sets the flag.
        // The loop stops at the first match.
        if(isNode(node, TSqlParser.Create_or_alter_procedure_optionContext.class)){
            for(int i =0; i<node.getChildCount(); i++){
                if(StringUtil.equalsIgnoreCase(node.getChild(i).getText(), "ENCRYPTION")){
                    withEncryption =true;
                    break;
                }
            }
            return addBlockDtsComment(visitor,  visitChild(visitor, node, 0));
        }
        String head = visitChild(visitor, node.getChild(0));
        String body = visitChild(visitor, node, 1);
        // The flag is read only after both visits above, so an option node reached during them has
        // already set it. Clearing it afterwards keeps the next procedure from inheriting WITH
        // ENCRYPTION.
        if(withEncryption){
            head =  new StringBuilder(String.valueOf(head)).append(" WITH ENCRYPTION").toString();
            withEncryption = false;
        }
        return new StringBuilder(String.valueOf(head)).append(body).toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("SQLServer procedure option","DM procedure option");
    }
}
