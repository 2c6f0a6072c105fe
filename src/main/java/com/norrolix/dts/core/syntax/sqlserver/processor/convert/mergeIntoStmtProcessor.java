/*
 * Removes from a MERGE's WHEN MATCHED UPDATE branch every SET element whose column is a left
 * operand of the ON condition. needProcess fills leftExpressions just before doProcess reads it,
 * so both must run in that order on the same node. Dropped elements become block comments with
 * their commas removed; if nothing remains, the clause is removed.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;

public class mergeIntoStmtProcessor extends BaseConvertProcessor {

	protected List<String> leftExpressions = new ArrayList<String>();

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, TSqlParser.When_matchesContext.class)) {
			// The parent is cast to the merge statement, whose ON condition getFullColList walks.
			leftExpressions = getFullColList((TSqlParser.Merge_statementContext)(node.getParent()));
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		
		StringBuilder sb = new StringBuilder();
		// Counts kept SET elements, plus one when the clause's last child is not an UPDATE branch;
		// zero means the clause has no effect left.
		int count = 0;
		for(int i = 0; i < node.getChildCount(); i++) {
			// Child index of the comma after a dropped element, so that comma is skipped.
			int commaPos = -1;
			if(node.getChild(i) instanceof TSqlParser.Merge_matchedContext && node.getChild(i).getChild(0).getText().equalsIgnoreCase("UPDATE")) {
				StringBuilder sb1 = new StringBuilder();
				int lastCommaStart = -1;
				for(int j = 0; j < node.getChild(i).getChildCount(); j++) {
					if(node.getChild(i).getChild(j) instanceof TSqlParser.Update_elem_mergeContext) {
						String setColName = ((TSqlParser.Update_elem_mergeContext)(node.getChild(i).getChild(j))).full_column_name().getText().toUpperCase();
						// The match is a case-insensitive whole-name test. For example, SET id
						// matches the ON operand "T.ID".
						if(leftExpressions.stream().filter(e -> e.toUpperCase().equals(setColName) || e.toUpperCase().endsWith("." + setColName)).findAny().isPresent()) {
							boolean isLastElem = j + 1 >= node.getChild(i).getChildCount() || !node.getChild(i).getChild(j + 1).getText().equals(",");
							// A dropped last element has no comma after it, so the one before it
							// is deleted instead; with ON T.ID = S.ID, SET a = 1, id = 2 becomes a
							// = 1 followed by the commented id element.
							if(isLastElem && lastCommaStart >= 0) {
								sb1.deleteCharAt(sb1.indexOf(",", lastCommaStart));
							}
							sb1.append(addBlockDtsComment(visitor, node.getChild(i).getChild(j).getText()));
							commaPos = j + 1;
							continue;
						}else {
							count++;
						}
						
					}
					
					if(node.getChild(i).getChild(j) instanceof TerminalNodeImpl) {
						if(node.getChild(i).getChild(j).getText().equals(",") && j == commaPos) {
							continue;
						}
						if(node.getChild(i).getChild(j).getText().equals(",")) {
							lastCommaStart = sb1.length();
						}
					}
					
					sb1.append(visitChild(visitor,node.getChild(i).getChild(j)));
				}
				
				sb.append(sb1.toString());
				
			}else {
				sb.append(visitChild(visitor,node.getChild(i)));
				if(i == node.getChildCount() - 1) {
					count++;
				}
			}
		}
	    // With ON t.id = s.id, an UPDATE branch that is the clause's last child and has only SET
	    // id = s.id leaves count at 0.
	    if(count == 0) {
	    	return removeStatement(visitor,node);
	    }
		return sb.toString();
	}
	
	protected List<String> getFullColList(ParseTree node){
		List<String> fullColNameList = new ArrayList<String>();
		
		boolean existSearchCondition = false;
		
		// Search_condition children are walked recursively; only nodes with none contribute a left
		// operand.
		for(int i = 0; i < node.getChildCount(); i++) {
			if(node.getChild(i) instanceof TSqlParser.Search_conditionContext) {
				existSearchCondition = true;
				fullColNameList.addAll(getFullColList(node.getChild(i)));
			}
		}
		if(!existSearchCondition) {
			String leftExpression = null;
			// A leaf's left operand is its predicate's first expression; nodes that aren't search
			// conditions or lack a predicate throw and are skipped.
			try {
				leftExpression = ((TSqlParser.Search_conditionContext)(node)).predicate().expression(0).getText();
			}catch (Exception e) {
			}
			if(StringUtil.isNotEmpty(leftExpression)) {
				fullColNameList.add(leftExpression.toUpperCase());
			}
		}
		return fullColNameList;
	}
	
	@Override
	public String doGetDesc() {
		return buildDesc("MERGE INTO", "REMOVE UPDATE ELEMENTS IN ON EXPRESSION");
	}
}
