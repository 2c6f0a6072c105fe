/*
 * Handles two node kinds that share one flag. For a CREATE SPATIAL INDEX node, needProcess first
 * visits from child 0. That visit reaches the tessellation subtree, and the tessellation branch of
 * doProcess sets createOrReplace when DROP_EXISTING is not OFF. The CREATE node is claimed only if
 * the flag is then true, and doProcess inserts " OR REPLACE" after child 0 and clears the flag.
 * Tessellation nodes are always turned into a block comment.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateSpatialIndexOptionProcessor extends BaseConvertProcessor {
	/**
	 * Written only by the tessellation branch and read and cleared only by the CREATE branch, so
	 * it carries a result from one node visit to a later one.
	 */
	private boolean createOrReplace=false;
	
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		// A tessellation node with no children is not claimed, so the comment-out branch below
		// never sees an empty node.
		if(isNode(node, TSqlParser.Geo_gra_tessellationContext.class)&&node.getChildCount()>0) {
			return true;
		}
		if(isNode(node, TSqlParser.Create_spatial_indexContext.class)) {
			//为了设置createOrReplace信息
			visitChild(visitor, node, 0);
			// Without a DROP_EXISTING request the CREATE node is not claimed and is left to other
			// processors.
			if(createOrReplace) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		if(isNode(node, TSqlParser.Geo_gra_tessellationContext.class)) {
			//查找index_option
			ParseTree indexNode=null;
			// Only the first Spatial_index_optionsContext child is searched for options; any later
			// one is ignored.
			for(int i=0;i<node.getChildCount();i++) {
				if(node.getChild(i) instanceof TSqlParser.Spatial_index_optionsContext) {
					indexNode=node.getChild(i);
					break;
				}
			}
			if(indexNode==null) {
				// With no option list the clause is still commented out, and createOrReplace keeps
				// whatever value it already had.
				return addBlockDtsComment(visitor,visitChild(visitor, node, 0));
			}
			//spatial_aux_options是不支持的,因此过滤掉
			for(int i=0;i<indexNode.getChildCount();i++) {
				if(indexNode.getChild(i) instanceof TSqlParser.Spatial_index_optionContext) {
					ParseTree child=indexNode.getChild(i);
					// The option name is the first token and its setting is the last. For
					// DROP_EXISTING = ON these are DROP_EXISTING and ON, which sets the flag; any
					// last token other than OFF, in any case, also sets it.
					String value=child.getChild(0).getText();
					String onOff=child.getChild(child.getChildCount()-1).getText();
					if(StringUtil.equalsIgnoreCase("DROP_EXISTING", value)) {
						if(!StringUtil.equalsIgnoreCase(onOff, "OFF")) {
							createOrReplace=true;
						}
					}
				}
			}
			// Even when options are present the whole tessellation clause becomes a block comment;
			// only the flag carries over.
			return addBlockDtsComment(visitor,visitChild(visitor, node, 0));
		}
		//必须在CREATE和ON之间添加OR REPLACE
		StringBuilder text=new StringBuilder();
		text.append(visit(visitor, node.getChild(0)));
		if(createOrReplace) {
			text.append(" OR REPLACE");
		}
		text.append(visitChild(visitor, node, 1));
		// Cleared here so the next spatial index does not inherit OR REPLACE.
		createOrReplace=false;
		return text.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("with <index_option>","dm index_option");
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
