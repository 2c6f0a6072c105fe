/*
 * Rewrites a T-SQL TRUNCATE TABLE that has a PARTITIONS list into one truncate statement per
 * partition. needProcess accepts only truncate nodes with PARTITIONS. doProcess collects the
 * single partition numbers first, then expands each range. It repeats a shared head for each
 * number and joins the statements with semicolons.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Partition_numContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Partition_num_rangeContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Truncate_tableContext;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class TruncateTableProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		if (isNode(node, Truncate_tableContext.class)) {
			Truncate_tableContext truncate = (Truncate_tableContext) node;

			if (truncate.PARTITIONS() != null)
				return true;
		}
		return false;
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		// The first children, rendered through the visitor, form the head text repeated before
		// every partition. The partition lists themselves are rebuilt below rather than copied.
		String head = visitChild(visitor, node, 0, 3);

		List<String> partitionNums = new ArrayList<>();

		Truncate_tableContext truncateTableNode = (Truncate_tableContext) node;

		// 当前node包含了所有的partition_num节点
		List<Partition_numContext> partitionNumNodes = truncateTableNode.partition_num();
		if (partitionNumNodes != null) {
			for (Partition_numContext partitionNumNode : partitionNumNodes) {
				partitionNums.add(visitChild(visitor, partitionNumNode).trim());
			}
		}

		// 当前node包含了所有的partition_num_range节点
		List<Partition_num_rangeContext> partitionNumRangeNodes = truncateTableNode.partition_num_range();
		if (partitionNumRangeNodes != null) {
			// Child 0 of a range node is its start and child 2 its end. Both are parsed as long
			// values and the loop includes the end, so a range from 2 to 4 adds 2, 3 and 4.
			for (Partition_num_rangeContext partitionNumRangeNode : partitionNumRangeNodes) {
				// 分别是开始和结束
				long start = Long.valueOf(visitChild(visitor, partitionNumRangeNode.getChild(0)).trim());
				long end = Long.valueOf(visitChild(visitor, partitionNumRangeNode.getChild(2)).trim());

				for (long i = start; i <= end; i++) {
					partitionNums.add(String.valueOf(i));
				}
			}
		}

		StringBuilder text = new StringBuilder();

		for (String partitionNum : partitionNums) {
			text.append(head);
			text.append(" PARTITION ");
			// Each number is quoted and followed by a semicolon. For partitions 1 and 3 this
			// builds head PARTITION "1";head PARTITION "3";
			text.append("\"").append(partitionNum).append("\";");
		}

		// Drops the last semicolon, so the text ends with the final partition's closing quote.
		text = text.deleteCharAt(text.length() - 1);
		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("truncate table...with partitions...", "truncate table...partition...");
	}
}
