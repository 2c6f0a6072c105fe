/*
 * Converts the WITH options of a create-external-table statement into a FROM DATAFILE clause. It
 * walks the node's children, takes the value of the LOCATION item as the file location and the
 * value of any other item as the directory, then writes both into a fixed template.
 */
package com.norrolix.dts.core.syntax.tsql.processor.convert;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.tsql.TSqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class CreateExternalTableWithProcessor extends BaseConvertProcessor {


    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor,ParseTree node,String otherProcessorResult){
        return isNode(node, TSqlParser.Create_external_table_withContext.class);
    }

    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuilder text = new StringBuilder();
        
        /*
         * Dm FROM DATAFILE DEFAULT DIRECTORY test_path LOCATION (test.csv)
         * 1、LOCATION 项的值转移为 FROM DATAFILE后的LOCATION，并去掉 N 前缀
         * 2、其他项的值转移为 DEFAULT DIRECTORY
         */
        String fileLocation = ""; // LOCATION 的值 -> test.csv
        String directory = ""; // DEFAULT DIRECTORY 的值 -> test_path
        // Each non-LOCATION item overwrites directory, so with several such items the last one
        // wins; with no items both values stay empty and the template is emitted with blanks.
        for (int i = 0; i < node.getChildCount(); i++) {
            if(node.getChild(i) instanceof TSqlParser.Create_external_table_with_itemContext){
                if(StringUtil.equals(node.getChild(i).getChild(0).getText(), "LOCATION")){
                    fileLocation = visitChild(visitor, node.getChild(i).getChild(2)).trim();
                    // Drops a leading N, so a value such as N'test.csv' becomes 'test.csv'; the
                    // trim above makes the N the first character.
                    if(fileLocation.startsWith("N")){
                        fileLocation = fileLocation.substring(1, fileLocation.length());
                    }
                }else{
                    directory = visitChild(visitor, node.getChild(i).getChild(2));
                }
            }
        }        
        
        text.append(visitor.visitChannel(node.getSourceInterval()));
        text.append("FROM DATAFILE DEFAULT DIRECTORY ");
        text.append(directory).append(" LOCATION (");
        text.append(fileLocation).append(")");
        return text.toString();
    }

    @Override
    protected String doGetDesc() {
        return buildDesc("WITH <FILE_CLAUSE>", "FROM DATAFILE <FILE_CLAUSE>");
    }
}
