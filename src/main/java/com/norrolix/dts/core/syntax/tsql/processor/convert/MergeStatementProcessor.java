/*
 * Rewrites a T-SQL MERGE parse tree for the dm target. needProcess selects the MERGE node when
 * INTO is absent or hasWhenMatch reports false, plus the WHEN branches that carry a condition, BY
 * TARGET, or NOT MATCHED BY SOURCE. doProcess then does one of several things: it drops the whole
 * statement, inserts INTO after MERGE, or moves a branch's AND condition into a trailing WHERE. A
 * NOT MATCHED BY SOURCE branch becomes either a separate DELETE attached to the parent MERGE or a
 * WHEN MATCHED branch that never fires. The processor reports related processors with order 2.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Merge_statementContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.When_matchesContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.When_matches_matchedContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.When_matches_not_matched_by_sourceContext;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class MergeStatementProcessor extends BaseConvertProcessor{

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		if(isNode(node, Merge_statementContext.class)
				&&(((Merge_statementContext)node).INTO()==null||!hasWhenMatch(((Merge_statementContext)node)))){
			return true;
		}
		if(isNode(node, When_matchesContext.class)&&(((When_matchesContext)node).search_condition()!=null||((When_matchesContext)node).TARGET()!=null)){
			return true;
		}
		
		if(isNode(node, When_matches_matchedContext.class)&&((When_matches_matchedContext)node).search_condition()!=null){
			return true;
		}
		
		if(isNode(node, When_matches_not_matched_by_sourceContext.class)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true as soon as one WHEN branch has no NOT MATCHED BY SOURCE part, or has one whose
	 * action text is not "delete". It returns false when there are no branches at all or every
	 * branch is a BY SOURCE delete. For example, a MERGE whose only branch is WHEN NOT MATCHED BY
	 * SOURCE THEN DELETE yields false. The inner break leaves only the inner loop, but the flag
	 * stays true once set.
	 */
	private boolean hasWhenMatch(Merge_statementContext node){
		List<When_matchesContext> matchsContexts = node.when_matches();
		boolean hasWhenMatch = false;
		for(When_matchesContext matchsContext:matchsContexts){
			if(matchsContext.when_matches_not_matched_by_source().isEmpty()){
				hasWhenMatch = true;
				break;
			}
			for(When_matches_not_matched_by_sourceContext whenMatchesNotMatchedBySource:matchsContext.when_matches_not_matched_by_source()){
				// getText joins tokens without whitespace, so the action matches only when it is
				// the bare DELETE keyword, in any case.
				if(!"delete".equalsIgnoreCase(whenMatchesNotMatchedBySource.merge_matched().getText())){
					hasWhenMatch = true;
					break;
				}
			}
		}
		return hasWhenMatch;
	}
	
	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,
			String otherProcessorResult) {
		StringBuilder text = new StringBuilder();
		if(isNode(node, Merge_statementContext.class)){
			// With no remaining branch the statement itself is removed; child 0 is visited first
			// and its text discarded.
			if(!hasWhenMatch((Merge_statementContext)node)){
				visitChild(visitor, node,0);
				return removeStatement(visitor, node);
			}
			else{
				// Children are copied in order, and " INTO " is inserted right after the MERGE
				// keyword when the source omitted it.
				for(int i=0;i<node.getChildCount();i++){
					text.append(visitChild(visitor, node.getChild(i)));
					if("merge".equalsIgnoreCase(node.getChild(i).getText())
							&&((Merge_statementContext)node).INTO()==null){
						text.append(" INTO ");
					}
				}
			}
		}
		if(isNode(node, When_matchesContext.class)){
			When_matchesContext matchNode = (When_matchesContext)node;
			String search_condition = null;
			for(int i=0;i<node.getChildCount();i++){
				// BY, TARGET and AND are dropped, and the condition is held back, so WHEN NOT
				// MATCHED BY TARGET AND c THEN INSERT ... becomes WHEN NOT MATCHED THEN INSERT ...
				// WHERE c.
				if(node.getChild(i)==matchNode.BY()
						||node.getChild(i)==matchNode.TARGET()
						||node.getChild(i)==matchNode.AND()){
					continue;
				}
				if(node.getChild(i)==matchNode.search_condition()){
					search_condition = visitChild(visitor, node.getChild(i));
				}
				else{
					text.append(visitChild(visitor, node.getChild(i)));
				}
			}
			if(StringUtil.isNotEmpty(search_condition)){
				text.append(" WHERE ").append(search_condition);
			}
		}
		if(isNode(node, When_matches_matchedContext.class)){
			When_matches_matchedContext matchNode = (When_matches_matchedContext)node;
			String search_condition = null;
			for(int i=0;i<node.getChildCount();i++){
				// Same move as above for WHEN MATCHED AND c THEN ...: the AND token is dropped and
				// c is appended after the action as WHERE c.
				if(node.getChild(i)==matchNode.AND()){
					continue;
				}
				if(node.getChild(i)==matchNode.search_condition()){
					search_condition = visitChild(visitor, node.getChild(i));
				}
				else{
					text.append(visitChild(visitor, node.getChild(i)));
				}
			}
			if(StringUtil.isNotEmpty(search_condition)){
				text.append(" WHERE ").append(search_condition);
			}
		}
		if(isNode(node, When_matches_not_matched_by_sourceContext.class)){
			final When_matches_not_matched_by_sourceContext matchNode = (When_matches_not_matched_by_sourceContext)node;
			// A delete branch contributes no text here; removeAndAddToParent attaches a standalone
			// statement to the enclosing MERGE instead. For MERGE INTO t USING s ON t.id=s.id, it
			// is roughly DELETE FROM t WHERE NOT EXISTS (SELECT * FROM s WHERE t.id=s.id), with
			// the branch's own condition ANDed inside the subquery.
			if("delete".equalsIgnoreCase(matchNode.merge_matched().getText())){
				 removeAndAddToParent(visitor, node, new Class<?>[]{Merge_statementContext.class}, new AppendToNodeGetStatementAction() {
					
					@Override
					public String getNodeString(ParseTree parent) {
						Merge_statementContext mergeNode = (Merge_statementContext)parent;
						StringBuilder addText = new StringBuilder();
						addText.append(" DELETE FROM ");
						addText.append(visitChild(visitor, mergeNode.ddl_object()));
						if(mergeNode.as_table_alias()!=null){
							addText.append(visitChild(visitor, mergeNode.as_table_alias()));
						}
						addText.append(" WHERE NOT EXISTS (SELECT * FROM ");
						addText.append(visitChild(visitor, mergeNode.table_sources()));
						addText.append(" WHERE ");
						addText.append(visitChild(visitor, mergeNode.search_condition()));
						if(matchNode.search_condition()!=null){
							addText.append(" AND ").append(visitChild(visitor, matchNode.search_condition()));
						}
						addText.append(");");
						return addText.toString();
					}
				});
			}
			else{
				// Any other BY SOURCE action is emitted as WHEN MATCHED guarded by 1!=1, which is
				// never true, so the action text survives but applies to no row.
				text.append(visitor.visitChannel(node));
				text.append(" WHEN MATCHED THEN ");
				text.append(visitChild(visitor, matchNode.merge_matched()));
				text.append(" WHERE 1!=1 ");
				if(matchNode.search_condition()!=null){
					text.append(" AND ").append(visitChild(visitor, matchNode.search_condition()));
				}
			}
		}
		return text.toString();
	}

	protected String doGetDesc(){
		return buildDesc("merge into", "dm merge into");
	}

	@Override
	public boolean existRelatedProcessor() {
		return true;
	}

	@Override
	public int getRelatedOrder() {
		return 2;
	}
}
