/*
 * Rewrites SQL Server statements that use local temp tables into dynamic SQL of the form EXECUTE
 * IMMEDIATE '...', and puts a '#' into each temp table name. needProcess claims statement nodes
 * and temp table names, and as it meets full table names it records whether the current statement
 * touches a temp table. processTempTable visits the statement, reads and clears that flag, and
 * wraps the text. When processAt has seen variables, the statement is visited a second time with
 * statmentAddExecute set, so each variable is concatenated outside the string literal, and
 * processQuoteOfName then doubles the remaining quotes.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * 含本地临时表(#xxx)的语句转换为 EXECUTE IMMEDIATE 动态sql<br>
 */
public class LocalTempTableProcessor extends BaseConvertProcessor {
    /**
     * Cleared after each statement is handled and set while the statement's table names are
     * visited. It describes the current statement only after its children have been visited.
     */
    private boolean statmentHasTempTable=false;
    /**
     * Set only during processTempTable's second visit: processAt then splices variables out of the
     * string, and any nested statement is returned unwrapped, so the text is wrapped once.
     */
    private boolean statmentAddExecute=false;
    /**
     * True after a DECLARE statement or cursor declaration and until the next wrappable statement;
     * while it is set, processAt keeps variables inside the string.
     */
    private boolean declare=false;
    /**
     * Set by processAt whenever a variable is converted; processTempTable uses it to choose
     * between a second visit that splices variables out and escaping the quotes of the whole text.
     */
    protected boolean statmentHasLocalId=false;
    
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node, String otherProcessorResult) {
        //declare语句不是一条完整的sql语句，不需要进行动态转换处理
        if(isNode(node, TSqlParser.Declare_statementContext.class)){
            // Stays true until the next statement that can be wrapped, so processAt does not move
            // variables out of the string meanwhile.
            declare=true;
            return false;
        }else if(isNode(node, TSqlParser.Declare_cursorContext.class)){
            declare=true;
            return false;
        }
        if(isNode(node,TSqlParser.Table_nameContext.class)){
            // Only a table part that starts with a temp id counts; a missing table part means no
            // temp table.
            if(((TSqlParser.Table_nameContext)node).table != null && ((TSqlParser.Table_nameContext)node).table.getChild(0) instanceof TSqlParser.Temp_idContext){
                return true;
            }
        }else if(isNode(node,TSqlParser.Full_table_nameContext.class)){
            boolean tempTable = ((TSqlParser.Full_table_nameContext)node).table != null && ((TSqlParser.Full_table_nameContext)node).table.getChild(0) instanceof TSqlParser.Temp_idContext;
            // ORed, so a single temp table among the statement's table names marks the whole
            // statement.
            statmentHasTempTable = statmentHasTempTable || tempTable;
            // Another processor already rewrote the name. A temp table's name is only handled when
            // it has a dot, because the # goes after the last dot.
            if(otherProcessorResult != null){
                int lastDot=otherProcessorResult.lastIndexOf(".");
                if(lastDot != -1){
                    return tempTable;
                }
                return false;
            }else{
                return tempTable;
            }
        }else if(isNode(node, new Class[]{TSqlParser.Delete_statementContext.class,TSqlParser.Insert_statementContext.class,
                TSqlParser.Select_statement_standaloneContext.class,TSqlParser.Update_statementContext.class,TSqlParser.Create_tableContext.class,
                TSqlParser.Truncate_tableContext.class,TSqlParser.Drop_tableContext.class})){
            declare=false;
            return true;
        }
        return false;
    }

    @Override
    protected void endProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        if (isNode(ctx, TSqlParser.Table_nameContext.class)) {
            statmentHasTempTable = ((TSqlParser.Table_nameContext)ctx).table.getChild(0) instanceof TSqlParser.Temp_idContext;
            StringBuffer text = new StringBuffer();
            // Children before the last are visited normally; '#' is inserted between the last
            // child's channel text and its raw text.
            for (int i = 0; i < ctx.getChildCount(); i++) {
                if(i==ctx.getChildCount()-1){
                    text.append(visitor.visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
                }else{
                    text.append(visitChild(visitor,ctx.getChild(i)));
                }
            }
            return text.toString();
        }else if(isNode(ctx,TSqlParser.Full_table_nameContext.class)){
            if(otherProcessorResult != null){
                String text=otherProcessorResult;
                int lastDot = otherProcessorResult.lastIndexOf(".");
                if (lastDot != -1) {
                    // Puts '#' after the last dot of the other processor's result, so dbo.t
                    // becomes dbo.#t.
                    text = otherProcessorResult.substring(0, lastDot) + ".#" + otherProcessorResult.substring(lastDot + 1);
                }
                return text;
            }else{
                StringBuffer text = new StringBuffer();
                for (int i = 0; i < ctx.getChildCount(); i++) {
                    if(i==ctx.getChildCount()-1){
                        text.append(visitor.visitChannel(ctx.getChild(i))).append("#").append(ctx.getChild(i).getText());
                    }else{
                        text.append(visitChild(visitor,ctx.getChild(i)));
                    }
                }
                return text.toString();
            }
        }else if(isNode(ctx, new Class[]{TSqlParser.Delete_statementContext.class,TSqlParser.Insert_statementContext.class,
                TSqlParser.Select_statement_standaloneContext.class,TSqlParser.Update_statementContext.class,TSqlParser.Create_tableContext.class,
                TSqlParser.Truncate_tableContext.class,TSqlParser.Drop_tableContext.class})){
            // A standalone SELECT is flagged so that processQuoteOfName does not add quotes around
            // spliced variables.
            return processTempTable(visitor,ctx,otherProcessorResult,isNode(ctx, TSqlParser.Select_statement_standaloneContext.class));
        }
        return null;
    }
    
    private String processTempTable(BaseParseTreeVisitor visitor,ParseTree ctx,String otheProcessorResult,boolean select){
        String text = otheProcessorResult;
        // Clearing the flag before the visit lets this statement's own table names decide it; when
        // another processor supplied the text, the children are not visited here, and the flag is
        // whatever earlier visits left.
        if(text == null){
            statmentHasTempTable = false;
            text = visit(visitor,ctx);
        }
        boolean hasTempTable = statmentHasTempTable;
        statmentHasTempTable = false;
        if(hasTempTable && !statmentAddExecute){
            StringBuffer newText = new StringBuffer();
            newText.append(addBlockDtsComment(visitor,"execute immediate")).append(StringUtil.LINE_SEPARATOR);
            newText.append(" EXECUTE IMMEDIATE '");
            // The second visit re-renders the statement with variables spliced out; afterwards
            // both flags are reset, because that visit sets the temp flag again.
            if(statmentHasLocalId){
                statmentAddExecute = true;
                newText.append(processQuoteOfName(visit(visitor,ctx),"'",select));
                statmentAddExecute = false;
                statmentHasTempTable = false;
            }else{
                // Without variables, SQLUtil escapes the single quotes of the already built text
                // as a whole.
                newText.append(SQLUtil.processSingleQuoteOfName(text.toString()));
            }
            newText.append("'");
            return newText.toString();
        }else{
            return text;
        }
    }
    
    private String processQuoteOfName(String name,String quote,boolean select){
        if(StringUtil.isEmpty(quote) || name == null){
            return name;
        }
        String temp=name;
        StringBuilder result = new StringBuilder();
        int index = -1;
        int quetoLength = quote.length();
        // A quote next to || is one that processAt placed around a variable. For a non-SELECT
        // statement, two more quotes follow it, so WHERE c='||@v||' becomes WHERE c='''||@v||'''
        // and the value ends up quoted inside the dynamic SQL; a SELECT keeps it as it is. Any
        // other quote is doubled, so 'a' becomes ''a''. The length and index checks keep each
        // substring in bounds.
        while((index=temp.indexOf(quote))!=-1){
            if((temp.length() >= index+3
                    && temp.substring(index+1,index+3).equals("||"))
                    || (index>=2 && temp.substring(index-2,index).equals("||"))){
                result.append(temp.substring(0,index+quetoLength));
                if(!select){
                    result.append(quote).append(quote);
                }
                temp = temp.substring(index+quetoLength);
            }else{
                result.append(temp.substring(0,index+quetoLength)).append(quote);
                temp = temp.substring(index+quetoLength);
            }
        }
        result.append(temp);
        return result.toString();
    }
    
    @Override
    protected String processAt(BaseParseTreeVisitor visitor,String id) {
        statmentHasLocalId = true;
        String text=super.processAt(visitor,id);
        //动态sql中的变量拼接到字符串外，declare中不拼接
        if(statmentAddExecute && !declare){
            // Returns '||X||', where X is the converted variable, which closes the EXECUTE
            // IMMEDIATE literal, concatenates the variable and reopens the literal.
            return new StringBuilder("'||").append(text).append("||'").toString();
        }else{
            return text;
        }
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
        return buildDesc("local temp table" ,"execute immediate");
    }

    @Override
    public boolean isFullStatement() {
        return true;
    }
}
