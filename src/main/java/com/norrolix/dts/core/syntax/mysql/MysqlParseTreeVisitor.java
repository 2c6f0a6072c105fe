/*
 * Conversion-mode visitor that checks LOAD XML row tags, decides whether an ALTER TABLE still
 * needs its original text, and assembles each node's output from that text plus the replacement
 * text queued in the node's add-text map. addText asks needTextWhenAddText, which may also drop
 * the following semicolon, then writes queued entries with comment-on-column entries last and
 * reports each one to the conversion listener.
 */
package com.norrolix.dts.core.syntax.mysql;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.RuleNode;

public class MysqlParseTreeVisitor extends BaseParseTreeVisitor {
    @Override
    public String visitChildren(RuleNode node) {
        if(node instanceof MySqlParser.LoadXmlStatementContext){
            if(((MySqlParser.LoadXmlStatementContext) node).tag != null){
                String tag = ((MySqlParser.LoadXmlStatementContext) node).tag.getText();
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
			if(node.getChildCount() > 5 && node.getChild(5) instanceof MySqlParser.AlterTableDefinitionsContext){
				definitionsNode = (MySqlParser.AlterTableDefinitionsContext)node.getChild(5);
			}

			if(definitionsNode == null){
				return true;
			}
			boolean hasNotRemove = false;
			for(int i = 0; i < definitionsNode.getChildCount(); i++){
				// An add-text map entry marks a definition as replaced, so only unmapped
				// definitions whose visited output is not a comment and whose text is neither a
				// comma nor empty keep the statement.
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
	
    @Override
    protected String addText(ParseTree node,String before){
    	StringBuffer text = new StringBuffer();
    	boolean commented = false;
    	if(before != null){
			// Unneeded original text is kept as a block comment rather than dropped, and commented
			// is set so no separating semicolon follows it.
			if(!needTextWhenAddText(node)){
				commented = true;
				text.append(AbstractRuleProcessor.addBlockDtsComment(this, before));
			}
    		else{
    			text.append(before);
    		}
    	}

    	if(node.getAddTextMap() != null && node.getAddTextMap().size() > 0){
			String tempStr = removeBlockComment(before);
    		// Example: before "ALTER TABLE t ADD c INT" with one queued entry and the semicolon
    		// flag set gives that text, then ";", a line separator and the entry; if before
    		// already ends with ";" no extra one is added.
    		if(!commented && node.isAddSemiBeforeAddText() && StringUtil.isNotEmpty(tempStr) && !tempStr.endsWith(";")){
    			text.append(";");//防止before和addtext首尾相连，发生解析错误
    		}
    		
    		text.append(StringUtil.LINE_SEPARATOR);
    		
    		List<Map.Entry<ParseTree, String>> commentAddList = new ArrayList<Map.Entry<ParseTree, String>>();
    		// Entries are written in the map's iteration order, except comment-on-column entries,
    		// which are held back and written after all the others.
    		node.getAddTextMap().entrySet().forEach(entry1 -> {
				if (isCommentOnStatementEntry(entry1)) {
					commentAddList.add(entry1);
				} else {
					doAddtext(text, entry1);
				}
    		});
    		
    		for (Map.Entry<ParseTree, String> entry : commentAddList) {
    			doAddtext(text, entry);
    		}

    		// Clearing the map stops a later call from writing the same queued text again, and an
    		// empty map makes needTextWhenAddText treat every definition as unreplaced.
    		node.getAddTextMap().clear();
    	}
    	return text.toString();
    }
    
	protected boolean isCommentOnStatementEntry(Map.Entry<ParseTree, String> entry){
		ParseTree ctx = entry.getKey();
		Class<?>[] classes = new Class[] {
			MySqlParser.CommentColumnConstraintContext.class,
		};
		for(Class<?> clazz : classes){
			// Compares exact runtime classes, so a subclass of CommentColumnConstraintContext
			// would not be deferred.
			if(ctx.getClass().equals(clazz)){
				return true;
			}
		}
		return false;
	}
	
	protected void doAddtext(StringBuffer text,Map.Entry<ParseTree, String> entry){
		String add = entry.getValue();
		text.append(add);

		ParseTree ctx = entry.getKey();
		if(syntaxConvertLister != null){
			// The listener receives the position of the replaced node's source interval, the
			// node's full original text and the added text, with null as the second argument.
			syntaxConvertLister.afterRuleProcessor(getPosition(ctx.getSourceInterval()), null, getFullText(ctx), add);
		}
	}
}
