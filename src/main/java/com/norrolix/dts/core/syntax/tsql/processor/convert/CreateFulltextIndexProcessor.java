/*
 * Converts a full-text index statement into one or more context-index statements. It prefixes the
 * index name, builds a shared head from the first child and the ON clause, collects WITH options
 * into a shared tail and column names into a list, then emits one statement per column, with that
 * column in parentheses between head and tail.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateFulltextIndexProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_fulltext_indexContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder headSql = new StringBuilder();
        StringBuilder tailSql = new StringBuilder();
        List<String> columnList = new ArrayList<>();
        
        //CREATE CONTEXT INDEX DM_CONTEXT_index_name ON(column_name)
        String indexName = visitChild(visitor, ((TSqlParser.Create_fulltext_indexContext)node).index_name).trim();
        // The prefix goes inside a quoted name: "idx" becomes "DM_CONTEXT_idx", while an unquoted
        // idx becomes DM_CONTEXT_idx.
        if(indexName.startsWith("\"") && indexName.endsWith("\"")){
            indexName = new StringBuilder("\"DM_CONTEXT_").append(indexName.substring(1)).toString();
        }else{
            indexName = new StringBuilder("DM_CONTEXT_").append(indexName).toString();
        }
        
        headSql.append(visitChild(visitor, node.getChild(0)));
        headSql.append(" CONTEXT INDEX ").append(indexName);
        // ON 子句
        headSql.append(visitChild(visitor, node, 3, 5));
        // 从第 5 个子节点起收集索引列和 with 选项
        for (int i = 5; i < node.getChildCount(); i++) {
            ParseTree child = node.getChild(i);
            // Options are kept verbatim for the tail, while for a column only the text of its
            // first child is kept, so anything after the column name in that node is not emitted.
            if(child instanceof TSqlParser.Fulltext_index_with_optionContext){
                tailSql.append(visitChild(visitor, child));
            }else if(child instanceof TSqlParser.Fulltext_index_columnContext){
                //索引字段
                columnList.add(child.getChild(0).getText()); 
            }
        }
        
        //没有指定列时，只输出一条语句
        if(columnList.size() == 0){
            return new StringBuilder(headSql.toString()).append(tailSql.toString()).toString();
        }
        
        StringBuilder sql = new StringBuilder();
        //每个索引列生成一条语句
        for (String column : columnList) {
            if(sql.length() > 0){
                sql.append(";").append(StringUtil.LINE_SEPARATOR);
            }
            // With columns a and b the result is head(a)tail, then a semicolon and line separator,
            // then head(b)tail; no semicolon follows the last statement.
            sql.append(headSql).append("(").append(column).append(")").append(tailSql);
        }        
        return sql.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("CREATEA FULLTEXT INDEX", "CREATE CONTEXT INDEX");
    }
}
