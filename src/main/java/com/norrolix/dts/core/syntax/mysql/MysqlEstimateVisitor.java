/*
 * Estimate-mode visitor that rejects malformed LOAD XML row tags and decides whether an ALTER
 * TABLE keeps its original text once all of its definitions have been replaced or commented out.
 */
package com.norrolix.dts.core.syntax.mysql;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseEstimateVisitor;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;

public class MysqlEstimateVisitor extends BaseEstimateVisitor {
    @Override
    public String visitChildren(RuleNode node) {
        if(node instanceof MySqlParser.LoadXmlStatementContext){
            if(((MySqlParser.LoadXmlStatementContext) node).tag != null){
                String tag = ((MySqlParser.LoadXmlStatementContext) node).tag.getText();
                // The tag must be a quoted angle-bracket literal: '<row>' passes, while 'row' or
                // <row> throw the localized syntax error.
                if(!( tag.startsWith("'<") && tag.endsWith(">'") )){
                    throw new RuntimeException(Messages.getMessage("dts.runtime.exception.sysnax.error"));
                }
            }
        }
        return super.visitChildren(node);        
    }

	@Override
	protected boolean needTextWhenAddText(ParseTree node) {
	    // alter table中的定义若均已被移除或注释，则不需要原文本，并移除其后的分号
		if(node instanceof MySqlParser.AlterTableContext){
			MySqlParser.AlterTableDefinitionsContext definitionsNode = null;
			// The definitions are looked for only at child index 5; with fewer children or another
			// node type there, the original text is kept.
			if(node.getChildCount() > 5 && node.getChild(5) instanceof MySqlParser.AlterTableDefinitionsContext){
				definitionsNode = (MySqlParser.AlterTableDefinitionsContext)node.getChild(5);
			}

			if(definitionsNode == null){
				return true;
			}
			boolean hasNotRemove = false;
			for(int i = 0; i < definitionsNode.getChildCount(); i++){
				// Definitions with an entry in the add-text map count as replaced and are skipped;
				// any other definition keeps the statement unless its visited output is a comment,
				// or its text is a comma or empty.
				if(!(node.getAddTextMap() != null && node.getAddTextMap().size() > 0) || node.getAddTextMap().get(definitionsNode.getChild(i)) == null){
					if(!isComment(visit(definitionsNode.getChild(i))) && !",".equals(definitionsNode.getChild(i).getText()) && !StringUtil.isEmpty(definitionsNode.getChild(i).getText())){
						hasNotRemove = true;
						break;
					}
				}
				
			}
			
			if(!hasNotRemove){
				 removeNextSemi(node, str->  false);
			}
			return hasNotRemove;
		}
		return true;
	}


}
