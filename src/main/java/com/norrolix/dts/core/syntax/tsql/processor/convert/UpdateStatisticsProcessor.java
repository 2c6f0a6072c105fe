/*
 * Converts T-SQL UPDATE STATISTICS into statistics commands. When index or statistic names are
 * listed, it emits one STAT <percent> ON INDEX statement per name. Otherwise the options choose
 * among a whole-table STAT ON, a column-statistics procedure call, an index-statistics procedure
 * call, or both calls. A SAMPLE n PERCENT option supplies the percentage in the index forms.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Id_Context;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_statisticsContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_statistics_optionContext;
import com.norrolix.dts.core.syntax.tsql.TSqlParser.Update_statistics_optionsContext;

import org.antlr.v4.runtime.tree.ParseTree;

public class UpdateStatisticsProcessor extends BaseConvertProcessor {
	@Override
	public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		return isNode(node, Update_statisticsContext.class);
	}

	@Override
	public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
		Update_statisticsContext updateNode = (Update_statisticsContext) node;

		StringBuilder text = new StringBuilder();

		Update_statistics_optionsContext options = updateNode.update_statistics_options();

		// update statistics table index (stat_name)
		if (updateNode.id_() != null && updateNode.id_().size() > 0) {
			// stat百分比，如果有sample根据设定进行输出，否则都按照工具指定来
			String sample = "100";
			if (options != null) {
				for (Update_statistics_optionContext option : options.update_statistics_option()) {
					// Only the first option with both SAMPLE and PERCENT counts. Its DECIMAL text
					// is used as written, so SAMPLE 30 PERCENT gives 30 instead of the default
					// 100.
					if (option.SAMPLE() != null && option.PERCENT() != null) {
						sample = visitChild(visitor, option.DECIMAL());
						break;
					}
				}
			}

			// 为每一个索引设置了一个收集语句
			for (Id_Context id_ : updateNode.id_()) {
				text.append(" STAT ");
				text.append(sample);
				text.append(" ON INDEX ");
				// A schema on the table qualifies the index name, so table dbo.t with index ix
				// gives STAT 100 ON INDEX dbo.ix.
				if (updateNode.full_table_name().schema != null) {
					text.append(visitChild(visitor, updateNode.full_table_name().schema)).append(".");
				}
				text.append(visitChild(visitor, id_));
				text.append(";");
			}

			// Removes the last semicolon, so names a and b give " STAT 100 ON INDEX a; STAT 100 ON
			// INDEX b".
			text = text.deleteCharAt(text.length() - 1);

			return text.toString();
		}

		// update statistics table
		boolean hasAll = false;
		boolean hasColumns = false;
		boolean hasIndex = false;

		if (options != null) {
			for (Update_statistics_optionContext option : options.update_statistics_option()) {
				// 如果有ALL选项，直接跳出
				if (option.ALL() != null) {
					// ALL wins over any COLUMNS or INDEX flag: the loop stops here and the check
					// below returns the whole-table form first.
					hasAll = true;
					break;
				}

				// 只反映仅有“COLUMNS”还是仅我“INDEX”
				if (option.COLUMNS() != null)
					hasColumns = true;

				if (option.INDEX() != null)
					hasIndex = true;
			}
		}

		// With ALL, or with neither COLUMNS nor INDEX, the whole table is collected in one STAT ON
		// statement with no trailing semicolon.
		if (hasAll || (!hasColumns && !hasIndex)) {
			text.append(" STAT ON ").append(visitChild(visitor, updateNode.full_table_name()));
			return text.toString();
		}

		// 单独的columns选项
		if (hasColumns) {
			// If both COLUMNS and INDEX were seen, this call and the index call below are both
			// emitted, each ending in a semicolon.
			text.append(" SP_TAB_COL_STAT_INIT(");
			// A missing schema is passed as the literal NULL.
			text.append(updateNode.full_table_name().schema == null ? "NULL"
					: visitChild(visitor, updateNode.full_table_name().schema));
			text.append(",");
			text.append(visitChild(visitor, updateNode.full_table_name().table));
			text.append(");");
		}

		// 单独的INDEX选项
		if (hasIndex) {
			// Here the default is the text null, which is not empty. Without SAMPLE the call still
			// gets a third argument, as in SP_TAB_INDEX_STAT_INIT(NULL,t,null).
			String sample = "null";
			if (options != null) {
				for (Update_statistics_optionContext option : options.update_statistics_option()) {
					if (option.SAMPLE() != null && option.PERCENT() != null) {
						sample = visitChild(visitor, option.DECIMAL());
						break;
					}
				}
			}

			text.append(" SP_TAB_INDEX_STAT_INIT(");
			text.append(updateNode.full_table_name().schema == null ? "NULL"
					: visitChild(visitor, updateNode.full_table_name().schema));
			text.append(",");
			text.append(visitChild(visitor, updateNode.full_table_name().table));

			if (StringUtil.isNotEmpty(sample)) {
				text.append(",").append(sample);
			}

			text.append(");");
		}

		// Removes the semicolon after whichever call came last.
		text = text.deleteCharAt(text.length() - 1);

		return text.toString();
	}

	@Override
	protected String doGetDesc() {
		return buildDesc("update statistics", "dm stat on");
	}
}
