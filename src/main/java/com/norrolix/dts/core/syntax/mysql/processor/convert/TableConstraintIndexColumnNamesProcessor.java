/*
 * Strips the ASC or DESC sort keyword from index columns in a table constraint's column list, so
 * PRIMARY KEY (c1 DESC) becomes PRIMARY KEY (c1). needProcess requires the node's grandparent to
 * be a TableConstraintIndexColumnNamesContext and sortType to be set.
 */
package com.norrolix.dts.core.syntax.mysql.processor.convert;

import com.norrolix.dts.core.syntax.BaseConvertProcessor;
import com.norrolix.dts.core.syntax.BaseParseTreeVisitor;
import com.norrolix.dts.core.syntax.mysql.MySqlParser;

import org.antlr.v4.runtime.tree.ParseTree;

public class TableConstraintIndexColumnNamesProcessor extends BaseConvertProcessor{
    
    @Override
    public boolean needProcess(BaseParseTreeVisitor visitor, ParseTree node, String otherProcessorResult)
    {
        boolean need = isNode(node, MySqlParser.IndexColumnNameContext.class);
        if (!need) {
            return need;
        }
        
        //设置在TABLE CONSTRAINT有效范围内
        need = node.getParent() != null && 
                node.getParent().getParent() != null &&
                node.getParent().getParent() instanceof MySqlParser.TableConstraintIndexColumnNamesContext;
        if (!need) {
            return need;
        }
        
        // Columns without a sort keyword are left to the default rendering.
        if (((MySqlParser.IndexColumnNameContext)node).sortType != null) {
            return true;
        }
        
        return false;
    }

    /**
     * doProcess blanks the sortType token's text in the shared parse tree before rendering through
     * visitChild. The keyword therefore disappears from this output, and any later visit of the
     * same tree also sees the blank token.
     */
    @Override
    public String doProcess(BaseParseTreeVisitor visitor, ParseTree ctx, String otherProcessorResult)
    {
        ((MySqlParser.IndexColumnNameContext)ctx).sortType.setText("");
        return visitChild(visitor, ctx, 0);
    }

    @Override
    public String doGetDesc()
    {
        return buildDesc("CREATE TABLE.. CONSTRAINT ...(C1 DESC|ASC) ...", "CREATE TABLE.. CONSTRAINT ...(C1) ...");
    }
    
}
