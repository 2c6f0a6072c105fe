/*
 * Rewrites a MySQL column definition so its constraints come out in a fixed order. The first child
 * is emitted as is, and other non-constraint children keep their place. All constraints are
 * gathered at the position of the first one and emitted sorted by their index in
 * constraintClasses. A column with COMMENT, DEFAULT and NULL constraints in that order is written
 * as NULL, then DEFAULT, then COMMENT.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

public class ColumnDefinitionProcessor extends BaseConvertProcessor {

	MySqlParser.CommentColumnConstraintContext commentNode;

	// 构造一个数组和map，根据constraint类型获取对应的顺序
	private static Class<?>[] constraintClasses = {
            MySqlParser.GeneratedColumnConstraintContext.class, // VIRTUAL
            MySqlParser.NullColumnConstraintContext.class, // NULL
            MySqlParser.UniqueKeyColumnConstraintContext.class, // UNIQUE
            MySqlParser.PrimaryKeyColumnConstraintContext.class, // PRIMARY KEY
            MySqlParser.ReferenceColumnConstraintContext.class, // REFERENCE
            MySqlParser.DefaultColumnConstraintContext.class, // DEFAULT
            MySqlParser.CheckColumnConstraintContext.class, // CHECK
            MySqlParser.VisibilityColumnConstraintContext.class, // VISIBLE
            MySqlParser.InvisibilityColumnConstraintContext.class, // INVISIBLE
            MySqlParser.AutoIncrementColumnConstraintContext.class, // AUTO_INCREMENT
            MySqlParser.CommentColumnConstraintContext.class, // COMMENT
    };
	/**
	 * Maps each constraint class to its position in constraintClasses; it is built once when the
	 * class loads, and the sort looks up each node's exact runtime class.
	 */
	private static Map<Class<?>, Integer> classOrderMap = new HashMap<>();
    static {
        for (int i = 0; i < constraintClasses.length; i++) {
            classOrderMap.put(constraintClasses[i], i);
        }
    }

    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        return isNode(node, MySqlParser.ColumnDefinitionContext.class); // Only handle columnDefinition context
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();

        // 首先处理子节点列名
        text.append(visitChild(visitor, ctx.getChild(0)));

        // 使用列表来存储约束项
        List<ParseTree> constraintNodes = new ArrayList<>();

        // 按原顺序添加非约束项，并收集约束节点
        for (int i = 1; i < ctx.getChildCount(); i++) {
            // 忽略 "NOT"、"ENFORCED" 关键字
            if (ctx.getChild(i).getText().equalsIgnoreCase("NOT") || ctx.getChild(i).getText().equalsIgnoreCase("ENFORCED")) { 
            	continue; 
            }

            // 忽略重复的约束项
            if (constraintNodes.contains(ctx.getChild(i))) {
                continue;
            }

            // The first constraint child starts collecting every constraint from here to the end.
            // Later constraint children are then skipped by the check above, so the group is
            // written once. Non-constraint children that follow it are still written, after the
            // whole group.
            if (isConstraintNode(ctx.getChild(i))) {
                // Collect all remaining constraints at once
                for (int j = i; j < ctx.getChildCount(); j++) {
                    if (isConstraintNode(ctx.getChild(j))) {
                        constraintNodes.add(ctx.getChild(j));
                    }
                }

                // Sort the constraintNodes list based on the classOrderMap
                constraintNodes.sort(Comparator.comparingInt(o -> classOrderMap.getOrDefault(o.getClass(), Integer.MAX_VALUE)));

                // Process constraints in order
                for (ParseTree node : constraintNodes) {
                    // List.sort is stable, so constraints of the same class keep their source
                    // order; a class missing from the map sorts last with Integer.MAX_VALUE.
                    text.append(visitChild(visitor, node));
                }
            } else {
                // Process non-constraint nodes immediately
                text.append(visitChild(visitor, ctx.getChild(i)));
            }
        }

        return text.toString();
    }

	// 判断当前子节点是否是要排序的约束类型
	private boolean isConstraintNode(ParseTree ctx) {
		// True for any class listed in constraintClasses, the same set that fixes the sort order.
		return isNode(ctx, constraintClasses);
	}

	@Override
	public String doGetDesc() {
		return buildDesc("COLUMN DEFINITION ORDER", "");
	}
	
	@Override
	public boolean isFullStatement() {
	    return true;
	}
}
