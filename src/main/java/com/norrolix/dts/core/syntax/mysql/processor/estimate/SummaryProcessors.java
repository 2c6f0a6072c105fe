/*
 * Classifies MySQL parse-tree nodes into EstimateSqlType categories. Each BaseSummaryProcessor
 * pairs a parser context class with either a fixed type or a lambda that inspects the node, and a
 * lambda returning null adds no category. This class never matches a node itself: its needProcess
 * always returns false, and the rules come from getRuleProcessors. The root rule delegates to
 * getSqlTypes, which reports the kind of the first recognised statement in the script.
 */
package com.norrolix.dts.core.syntax.mysql.processor.estimate;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.estimate.EstimateSqlType;
import com.norrolix.dts.core.syntax.AbstractRuleProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.BaseSummaryProcessor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class SummaryProcessors extends AbstractRuleProcessor{

	@Override
	public List<AbstractRuleProcessor> getRuleProcessors() {
		List<AbstractRuleProcessor> summaryProcessors = new ArrayList<AbstractRuleProcessor>();
		//索引提示，等于JOIN时，应该返回JOIN语句
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.IndexHintTypeContext.class,null,
				(visitor,ctx) -> {
			// getText joins the tokens without whitespace, so ORDER BY is compared as "ORDERBY";
			// any text other than JOIN or ORDERBY falls through to GROUP_BY.
			String text = ctx.getText();
			if(StringUtil.equalsIgnoreCase(text, "JOIN")) {
				return EstimateSqlType.JOIN;
			}
			if(StringUtil.equalsIgnoreCase(text, "ORDERBY")) {
				return EstimateSqlType.ORDER_BY;
			}
			return EstimateSqlType.GROUP_BY;
		}));
		//GROUP BY
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.GroupByClauseContext.class,
				EstimateSqlType.GROUP_BY,null));
		//ORDER BY
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.OrderByClauseContext.class,
				EstimateSqlType.ORDER_BY,null));
		//ALTER TABLE 选项——ORDER BY uid
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.AlterByOrderContext.class,
				EstimateSqlType.ORDER_BY,null));
		//内连接
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.InnerJoinContext.class,
				EstimateSqlType.JOIN,null));
		//外连接
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.OuterJoinContext.class,
				EstimateSqlType.JOIN,null));
		//自然连接
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.NaturalJoinContext.class,
				EstimateSqlType.JOIN,null));

		//直接连接
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.SelectSpecContext.class, null,
				(visitor, ctx) -> {
					// The whole select-spec text is compared, so only a spec that is exactly
					// STRAIGHT_JOIN yields JOIN; any other spec returns null and adds nothing.
					String text = ctx.getText();
					if (StringUtil.equalsIgnoreCase(text, "STRAIGHT_JOIN")) {
						return EstimateSqlType.JOIN;
					}
					return null;
				}));
		
		//直接连接，不好处理关键字，不属于关联获取
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.StraightJoinKeyContext.class,
				EstimateSqlType.JOIN,null));
		//函数调用
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.FunctionCallContext.class,
				EstimateSqlType.FUNCTION,null));
		//外连接
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.OuterJoinContext.class,
				EstimateSqlType.OUTER_JOIN,null));
		//FOR UPDATE
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.LockClauseContext.class,null,
				(visitor, ctx ) ->{
					 // The text has no spaces, so FOR UPDATE matches as "FORUPDATE"; another lock
					 // clause, e.g. LOCK IN SHARE MODE read as "LOCKINSHAREMODE", returns null.
					 String text = ctx.getText();
					if (StringUtil.equalsIgnoreCase(text, "FORUPDATE")) {
						return EstimateSqlType.FOR_UPDATE;
					}
					return null;
				}));
		//替换
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.ReplaceStatementContext.class,
				EstimateSqlType.REPLACE,null));
		//SELECT INTO
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.SelectIntoVariablesContext.class,
				EstimateSqlType.SELECT_INTO,null));
		// The dump-file and text-file forms report the same SELECT_INTO type as the into-variables
		// form.
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.SelectIntoDumpFileContext.class,
				EstimateSqlType.SELECT_INTO,null));
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.SelectIntoTextFileContext.class,
				EstimateSqlType.SELECT_INTO,null));
		//最顶层的只获取一个类型
		summaryProcessors.add(new BaseSummaryProcessor(MySqlParser.RootContext.class,null,
				(visitor, ctx ) -> getSqlTypes(ctx)));
		// A new list is built on each call.
		return summaryProcessors;
	}

	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The container matches no node itself; only the processors from getRuleProcessors take
		// part.
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return null;
	}

	/**
	 * Walks Root, then SqlStatements, then each SqlStatement's first child, and returns the type
	 * of the first statement that maps. A statement that fits no branch, such as a DDL node whose
	 * class name holds none of the keywords, is passed over and the loop moves on. It returns null
	 * when the root's first child is not SqlStatements or when no statement maps.
	 */
	private EstimateSqlType getSqlTypes(ParseTree node) {
		//只取第一个类型
		if(!(node.getChild(0) instanceof MySqlParser.SqlStatementsContext)) {
			return null;
		}
		ParseTree sqlsNodes = node.getChild(0);
		for(int i=0;i<sqlsNodes.getChildCount();i++) {
			// Skips children that are not SqlStatementContext.
			if(!(sqlsNodes.getChild(i) instanceof MySqlParser.SqlStatementContext)) {
				continue;
			}
			// The statement's first child is its category node: DDL, DML or one of the others
			// checked below.
			ParseTree sqlNode = sqlsNodes.getChild(i).getChild(0);
			if(sqlNode instanceof MySqlParser.DdlStatementContext) {
				//按具体语句节点的类名判断
				String type = sqlNode.getChild(0).getClass().getSimpleName();
				//Create --->包括Create的处理
				if(type.contains("Create")) {
					return EstimateSqlType.CREATE_STATEMENT;
				}
				//alter
				if(type.contains("Alter") || type.startsWith("Rename")) {
					return EstimateSqlType.ALTER_STATEMENT;
				}
				//drop
				if(type.contains("Drop")) {
					return EstimateSqlType.DROP_STATEMENT;
				}
				//TRUNCATE
				if(type.startsWith("Truncate")) {
					return EstimateSqlType.TRUNCATE_TABLE;
				}	
			} else if(sqlNode instanceof MySqlParser.DmlStatementContext) {
				// The concrete DML statement is the DML node's first child, and it is matched by
				// instanceof.
				ParseTree dmlNode = sqlNode.getChild(0);
				if(dmlNode instanceof MySqlParser.SelectStatementContext) {
					return EstimateSqlType.SELECT_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.InsertStatementContext) {
					return EstimateSqlType.INSERT_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.UpdateStatementContext) {
					return EstimateSqlType.UPDATE_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.DeleteStatementContext) {
					return EstimateSqlType.DELETE_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.ReplaceStatementContext) {
					return EstimateSqlType.REPLACE_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.CallStatementContext) {
					return EstimateSqlType.CALL_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.LoadDataStatementContext) {
					return EstimateSqlType.LOAD_DATA_STATEMENT;
				}
				if(dmlNode instanceof MySqlParser.LoadXmlStatementContext) {
					return EstimateSqlType.LOAD_XML_STATEMENT;
				}
				//DO
				if(dmlNode instanceof MySqlParser.DoStatementContext) {
					return EstimateSqlType.DO_STATEMENT;
				}
				//HANDLER
				if(dmlNode instanceof MySqlParser.HandlerStatementContext) {
					return EstimateSqlType.HANDLER_STATEMENT;
				}
			} else {
				// Non-DDL, non-DML categories are matched directly on the category node.
				if(sqlNode instanceof MySqlParser.TransactionStatementContext) {
					return EstimateSqlType.TRANSACTION_STATEMTENT;
				}
				if(sqlNode instanceof MySqlParser.ReplicationStatementContext) {
					return EstimateSqlType.PREPARED_STATEMENT;
				}
				if(sqlNode instanceof MySqlParser.PreparedStatementContext) {
					return EstimateSqlType.PREPARED_STATEMENT;
				}
				if(sqlNode instanceof MySqlParser.AdministrationStatementContext) {
					return EstimateSqlType.ADMINISTRATION_USER;
				}
				if(sqlNode instanceof MySqlParser.UtilityStatementContext) {
					return EstimateSqlType.UTILITY_STATEMENT;
				}
			}
		}
		
		// No statement in the script mapped to a type.
		return null;
	}

}
