/*
 * Expands a query that uses GROUP BY GROUPING SETS into one query per grouping set, joined by
 * UNION ALL. needConvert requires a Grouping_sets_item child whose first child is a Group_by_with.
 * doProcess splits the children into the text before GROUPING SETS, the set items, and the text
 * after the closing parenthesis, then places each item between those two parts. The processor
 * reports related processors with order 1.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class QuerySpecificationGroupingSetsProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		if(isNode(node, TSqlParser.Query_specificationContext.class)&&needConvert(node)){
			return true;
		}
		return false;
	}
	
	private boolean needConvert(ParseTree node){
		for(int i=0;i<node.getChildCount();i++){
			ParseTree child = node.getChild(i);
			if(child instanceof TSqlParser.Grouping_sets_itemContext){
				if(child.getChild(0) instanceof TSqlParser.Group_by_withContext){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder before = new StringBuilder(); // GROUP BY CUBE(A)之前的Statement
		StringBuilder after = new StringBuilder();  // GROUP BY CUBE(A)之后的Statement(排除 into)
		StringBuilder firstBefore = new StringBuilder(); // before, with the INTO clause kept
		List<String> groupByItems = new ArrayList<String>();
		boolean addToBefore = true;
		boolean addToAfter = false;
		// The two flags form three phases: before (addToBefore), inside the set list (both false),
		// and after (addToAfter). Commas between items hit the final else in the middle phase and
		// are dropped.
		for(int i=0;i<node.getChildCount();i++){
			ParseTree child = node.getChild(i);
			// INTO and the child after it (the target) are kept only in the first query, so the UNION
			// ALL branches do not repeat the INTO.
			if(StringUtil.equalsIgnoreCase(node.getChild(i).getText(), "INTO")){
				firstBefore.append(visitChild(visitor, child));
				i++;
				if(i<node.getChildCount()){
					firstBefore.append(visitChild(visitor, node.getChild(i)));
				}
			}
			else if(child instanceof TSqlParser.Grouping_sets_itemContext){
				groupByItems.add(visitChild(visitor, child, 0));
			}
			else if(addToBefore&&StringUtil.equalsIgnoreCase(child.getText(), "GROUPING")
					&&i+1<node.getChildCount()&&StringUtil.equalsIgnoreCase(node.getChild(i+1).getText(), "SETS")){
				addToBefore = false;
				// Skips SETS and the following child, which is the opening parenthesis of the
				// list, before the loop's own increment.
				i+=2;
			}
			else if(!addToBefore&&!addToAfter&&StringUtil.equalsIgnoreCase(child.getText(), ")")){
				addToAfter = true;
			}
			else{
				if(addToBefore){
					String childText = visitChild(visitor, child);
					before.append(childText);
					firstBefore.append(childText);
				}
				if(addToAfter){
					after.append(visit(visitor, child));
				}
			}
		}
		StringBuilder text = new StringBuilder();
		// For SELECT a INTO t FROM x GROUP BY GROUPING SETS(CUBE(a), ROLLUP(b)), this gives
		// roughly SELECT a INTO t FROM x GROUP BY CUBE(a), then UNION ALL, then SELECT a FROM x
		// GROUP BY ROLLUP(b). With no items, the result is an empty string.
		for(String groupByItem:groupByItems){
			boolean first = text.length()==0;
			if(!first){
				text.append(StringUtil.LINE_SEPARATOR).append("UNION ALL").append(StringUtil.LINE_SEPARATOR);
			}
			text.append(first?firstBefore:before).append(" ");
			text.append(groupByItem).append(" ");
			text.append(after);
		}
		return text.toString();
	}
	
	protected String doGetDesc(){
		return buildDesc("GROUPING SETS(CUBE(A),ROLLUP(B))", "GROUP BY CUBE(A) Statement UNION ALL GROUP BY ROLLUP(B) Statement");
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
