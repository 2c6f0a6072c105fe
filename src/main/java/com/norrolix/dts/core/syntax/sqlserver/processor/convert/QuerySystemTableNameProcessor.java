/*
 * Rewrites queries that read SQL Server catalog tables so that they read the mapped DM system
 * tables instead. When one of these queries reads USER_SYSOBJECTS, its catalog columns are renamed
 * as well, and the object-type literals compared with the type column are translated. needProcess
 * chooses these nodes, and the userSysObjects flag carries the context from the query down to its
 * columns and constants. doProcess sets that flag before it visits the query's children and
 * restores it afterwards.
 */
package com.norrolix.dts.core.syntax.sqlserver.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.sqlserver.TSqlParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.tree.ParseTree;

public class QuerySystemTableNameProcessor extends BaseConvertProcessor {
    /**
     * True while the children of a query on USER_SYSOBJECTS are visited; column and constant nodes
     * are converted only while it is set.
     */
    private boolean userSysObjects;
    
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        if (isNode(node, TSqlParser.Query_specificationContext.class)) {
            if (((TSqlParser.Query_specificationContext)node).from!=null) {
                TSqlParser.Table_sourcesContext from = ((TSqlParser.Query_specificationContext)node).from;
                List<ParseTree> fullTableNames = getNodes(from, TSqlParser.Full_table_nameContext.class);
                // Only a FROM clause with exactly one full table name, whose visited text maps to
                // a system table, is converted.
                if (fullTableNames.size()==1 && getDmSystemTable(visit(visitor, fullTableNames.get(0)))!=null) {
                    return true;
                }
            }
            return false;
        } else if(userSysObjects && isNode(node, TSqlParser.Full_column_nameContext.class)) {
            if (getDmSystemColumn(((TSqlParser.Full_column_nameContext)node).column_name.getText())!=null) {
                return true;
            }
            return false;
        } else if(userSysObjects && isNode(node, TSqlParser.Primitive_constantContext.class)) {
            if (getDmObjectType(visit(visitor,node))!=null) {
                ParseTree parent = getParent(node, new Class[]{TSqlParser.PredicateContext.class});
                if(parent == null){
                	return false;
                }
                // The constant is converted only when it sits in a predicate whose left expression
                // is a column that maps to SUBTYPE$, so for example WHERE xtype = 'U' becomes
                // SUBTYPE$ compared with 'UTAB'.
                if (parent.getChild(0) instanceof TSqlParser.ExpressionContext && parent.getChild(0).getChild(0) instanceof TSqlParser.Full_column_nameContext && 
                        "SUBTYPE$".equalsIgnoreCase(getDmSystemColumn(((TSqlParser.Full_column_nameContext)parent.getChild(0).getChild(0)).column_name.getText()))) {
                    return true;
                } 
            }
            return false;
        }
        return false;
    }

    private String getDmSystemTable(String sourceSystem) {
        // The map is rebuilt on each call; getDest matches the name after trimming and lowercasing
        // it.
        Map<String,String> systblNameMapping = new HashMap<String,String>();
        systblNameMapping.put("sys.objects","USER_SYSOBJECTS");
        systblNameMapping.put("sysobjects","USER_SYSOBJECTS");
        systblNameMapping.put("sysindexes","USER_SYSINDEXES");
        systblNameMapping.put("sys.key_constraints","USER_KEY_CONSTRAINTS");
        systblNameMapping.put("information_schema.columns","user_sys_columns");

        return getDest(systblNameMapping, sourceSystem);
    }

    private String getDmSystemColumn(String sourceSystem) {
        Map<String,String> systblNameMapping = new HashMap<String,String>();
        systblNameMapping.put("type","SUBTYPE$");
        systblNameMapping.put("xtype","SUBTYPE$");
        systblNameMapping.put("object_id","id");
       return getDest(systblNameMapping, sourceSystem);
    }
    
    private String getDmObjectType(String source) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("IT","STAB");
        map.put("S","STAB");
        map.put("U","UTAB");
        map.put("P","PROC");
        map.put("PC","PROC");
        map.put("SN","SYNOM");
        map.put("TR","TRIG");
        map.put("UDDT","TYPE");
        map.put("V","VIEW");
        source = source.trim().toUpperCase();
        //支持Unicode字符串，如N'P'
        if(source.startsWith("N'") && source.endsWith("'")) {
            if(map.get(source.substring(2, source.length()-1))!=null) {
                return source.substring(0, 2) + map.get(source.substring(2, source.length()-1)) + "'";
            }else {
                return null;
            }
        }

        if(source.startsWith("'") && source.endsWith("'")) {
            if(map.get(source.substring(1, source.length()-1))!=null) {
                return "'"+map.get(source.substring(1, source.length()-1)) + "'";
            }else {
                return null;
            }
        }
       return map.get(source);
    }

    private String getDest(Map<String,String> map, String source) {
        source = source.trim().toLowerCase();
        // A name quoted with double quotes or brackets is unwrapped for the lookup, and the result
        // is always double-quoted, so [sysobjects] becomes "USER_SYSOBJECTS".
        if(source.startsWith("\"") && source.endsWith("\"") || source.startsWith("[") && source.endsWith("]")) {
            if(map.get(source.substring(1, source.length()-1))!=null) {
                return "\"" + map.get(source.substring(1, source.length()-1)) + "\"";
            }else {
                return null;
            }
        } 
       return map.get(source);
    }
    
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult) {
        StringBuffer text = new StringBuffer();
        if (isNode(node, TSqlParser.Full_column_nameContext.class)) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getChild(i)==((TSqlParser.Full_column_nameContext)node).column_name) {
                    String columnName = visit(visitor, node.getChild(i));
                    String destColumnName = getDmSystemColumn(columnName);
                    if(destColumnName!=null) {
                        // The mapped column name is padded with spaces on both sides; an unmapped
                        // name is kept as visited.
                        text.append(" ").append(destColumnName).append(" ");
                    }else {
                        text.append(columnName);
                    }
                }else {
                    text.append(visit(visitor, node.getChild(i)));
                }
            }
            return text.toString();
        }else if(isNode(node, TSqlParser.Primitive_constantContext.class)) {
            String type = visitChild(visitor,node,0);
            if(getDmObjectType(type)!=null) {
                text.append(getDmObjectType(type));
            }else {
                text.append(type);
            }
            return text.toString();
        }
        // The table name in the FROM clause is replaced by the mapped name. Any alias is kept.
        TSqlParser.Table_sourcesContext from = ((TSqlParser.Query_specificationContext)node).from;
        String fromText = visit(visitor, from);
        // First tries the whole FROM text, which maps when it is just the table name.
        String tableSource = getDmSystemTable(fromText);
        String dmTable = tableSource;
        if (tableSource == null) {
            // Otherwise the single table name is mapped and replaces its first occurrence, so the
            // FROM text sysobjects o becomes USER_SYSOBJECTS o. needProcess has already checked
            // that this visited name maps.
            String tableName = visit(visitor, getNodes(from, TSqlParser.Full_table_nameContext.class).get(0)).trim();
            dmTable = getDmSystemTable(tableName);
            int idx = fromText.indexOf(tableName);
            // Not found when an inner query of the FROM clause has already replaced the name.
            tableSource = idx < 0 ? fromText : fromText.substring(0, idx) + dmTable + fromText.substring(idx + tableName.length());
        }
        boolean outerUserSysObjects = userSysObjects;
        // Set before the children are visited, so that the columns and literals under this query
        // see it. A quoted name maps to "USER_SYSOBJECTS" with its quotes, which does not equal
        // the bare name.
        userSysObjects = dmTable.equals("USER_SYSOBJECTS");
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getChild(i)==((TSqlParser.Query_specificationContext)node).from) {
                // The FROM child is not visited again; the rewritten text takes its place.
                text.append(" ").append(tableSource).append(" ");
            }else {
                text.append(visit(visitor, node.getChild(i)));
            }
        }
        // Restored so that columns and literals outside this query follow the enclosing query.
        userSysObjects = outerUserSysObjects;
        return text.toString();
    }

    @Override
    public boolean existRelatedProcessor() {
        return true;
    }
    
    @Override
    public int getRelatedOrder() {
        return 3;
    }

    @Override
    public String doGetDesc() {
        return buildDesc("query from sqlserver system table", "query from dm system table");
    }

}
