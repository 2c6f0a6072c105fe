/*
 * Turns a table option clause into a STORAGE(...) clause. It collects a FILLFACTOR value and a
 * storage location from the node, emits " STORAGE(", then " ON <location>", " FILLFACTOR <n>", or
 * both, and then ")". If neither is found, the clause is removed.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateTableOptionProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		if(isNode(node, TSqlParser.Create_table_optionContext.class)&&node.getChildCount()>0) {
			return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node,String otherProcessorResult) {
		StringBuilder text=new StringBuilder();
		TSqlParser.Create_table_optionContext tableOptionNode=(TSqlParser.Create_table_optionContext)node;
		//storage
		String fillfactor=null;
		//查找fillfactor
		if(tableOptionNode.table_options()!=null) {
			// Every table_options group is scanned and a later match overwrites an earlier one, so
			// the last group holding FILLFACTOR wins. Within one group findAny picks a single
			// match.
			for(TSqlParser.Table_optionsContext optionsNode:tableOptionNode.table_options()){
				TSqlParser.Table_optionContext optionNode=optionsNode.table_option().stream().filter(ctx->ctx.FILLFACTOR()!=null).findAny().orElse(null);
				if(optionNode!=null) {
					fillfactor=visitChild(visitor, optionNode.DECIMAL());
				}
			}
		}
		// The assignments below override each other in order. on_pf without a scheme name wins
		// over DEFAULT, which wins over on.
		String on=null;
		if(tableOptionNode.on!=null) {
			on=visitChild(visitor, tableOptionNode.on);
		}
		if(tableOptionNode.def!=null) {
			// The location text is the first DEFAULT token itself.
			on=visitChild(visitor, tableOptionNode.DEFAULT(0));
		}
		//未指定partition_scheme_name时,取on_pf的第二个子节点作为存储位置
		if(tableOptionNode.on_pf!=null&&tableOptionNode.on_pf.partition_scheme_name==null) {
			on=visitChild(visitor, tableOptionNode.on_pf.getChild(1));
		}

		// For example, a location fg and a fillfactor 80 give " STORAGE( ON fg FILLFACTOR 80)",
		// using the visited texts; either part alone yields a clause with just that part.
		if(StringUtil.isNotEmpty(on)||StringUtil.isNotEmpty(fillfactor)) {
			text.append(" STORAGE(");
			if(StringUtil.isNotEmpty(on)) {
				text.append(" ON ").append(on);
			}
			if(StringUtil.isNotEmpty(fillfactor)) {
				text.append(" FILLFACTOR ").append(fillfactor);
			}
			text.append(")");
		}
		if(text.length()==0) {
			// The text is empty only when neither a location nor a fillfactor was found.
			return removeStatement(visitor, node);
		}
		return text.toString();
	}
	
	@Override
	protected String doGetDesc() {
		return buildDesc("create table option","dm create table option");
	}
}
