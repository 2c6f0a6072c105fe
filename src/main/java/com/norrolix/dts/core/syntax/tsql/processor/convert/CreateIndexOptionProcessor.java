/*
 * Handles index options in two passes that share the online and createOrReplace flags of one
 * instance. For a create-index node, needProcess visits from child 0 onward so that a nested
 * options node met during that visit can set the flags from DROP_EXISTING and ONLINE, and that
 * options clause becomes a block comment. If a flag is set, doProcess on the statement then adds
 * OR REPLACE after the first child and ONLINE at the end, and clears both flags.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateIndexOptionProcessor extends BaseConvertProcessor {
    
    /**
     * Set while an options node is processed and cleared only at the end of the statement branch
     * of doProcess.
     */
    private boolean online = false;
    private boolean createOrReplace = false;

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        if(isNode(node, TSqlParser.Create_index_optionsContext.class)){
            return true;
        }else if(isNode(node, TSqlParser.Create_indexContext.class)){
            /*
             * 先访问第一个子节点以收集选项：
             * DROP_EXISTING、ONLINE 不为 OFF 时才需要转换
             */
            visitChild(visitor, node, 0);
            // The statement is claimed only when the visit above set a flag; otherwise this
            // processor does not rewrite it.
            if(online || createOrReplace){
               return true;
            }        
        }
        return false;
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        /*
         * 索引选项整体被注释掉，其中 DROP_EXISTING 转换为 OR REPLACE，ONLINE 转换为 ONLINE
         */
        
        if(isNode(node, TSqlParser.Create_index_optionsContext.class)){
            for (int i = 0; i < node.getChildCount(); i++) {
                if(node.getChild(i) instanceof TSqlParser.Relational_index_optionContext){
                    ParseTree child = node.getChild(i);
                    // An option wrapped in a single child is unwrapped so that its key is the
                    // first token and its value the last; DROP_EXISTING = ON gives key
                    // DROP_EXISTING and value ON.
                    if(child.getChildCount()== 1){
                        child = child.getChild(0);
                    }
                    String key = child.getChild(0).getText(), value = child.getChild(child.getChildCount() - 1).getText();
                    // Any value other than OFF counts as enabled, ignoring case; an option that
                    // matches neither key leaves the flags unchanged.
                    if(StringUtil.equalsIgnoreCase("DROP_EXISTING", key) && !StringUtil.equalsIgnoreCase(value, "OFF")){
                        this.createOrReplace = true;
                    }else if(StringUtil.equalsIgnoreCase("ONLINE", key) && !StringUtil.equalsIgnoreCase(value, "OFF")){
                        this.online = true;
                    }
                }
            }
            return addBlockDtsComment(visitor, visitChild(visitor, node, 0));
        }else {
            StringBuilder sql = new StringBuilder();
            // create [or replace ]
            sql.append(visit(visitor, node.getChild(0)));
            if(createOrReplace){
                
                sql.append(" OR REPLACE");
            }
            if(online){
                //达梦的 ONLINE 放到分号前
                ParseTree lastChild = node.getChild(node.getChildCount() -1);
                // Example: "... ON t(c);" becomes "... ON t(c) ONLINE;". Without a trailing
                // semicolon, ONLINE is appended at the end.
                if(StringUtil.equals(lastChild.getText(), ";")){
                    sql.append(visitChild(visitor, node, 1, node.getChildCount() - 2))
                       .append(" ONLINE;");
                }else{
                    sql.append(visitChild(visitor, node, 1, node.getChildCount() - 1))
                       .append(" ONLINE");
                }
            }else{
                sql.append(visitChild(visitor, node, 1, node.getChildCount() - 1));  
            }
            // Resetting here keeps flags from one statement from leaking into the next statement
            // this instance handles.
            createOrReplace = false;
            online = false;
            return sql.toString();
        }
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("with <index_option>", "dm index_option");
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }

    @Override
    public int getRelatedOrder() {
        return 1;
    }
}
