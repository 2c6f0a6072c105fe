/*
 * Moves the SQL destination-file settings between the saved XML page and the SqlTransformFile held
 * in the transformer's metadata. The fill reads the attributes from the node the base fill
 * returns. The write adds six attributes to the node the base write returns, always in the
 * dataType form. The object-page fill sets the destination catalog after the base fill.
 */
package com.norrolix.dts.plugin.dm7.sql.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.SqlTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

public class TransformerConfiguration extends BaseTransformerConfiguration
{
    /**
     * Supplies SqlTransformFile, the type the page methods below cast the destination file to.
     */
    @Override
    protected TransformFile createTransformFile()
    {
        return new SqlTransformFile();
    }

    /**
     * 填写文件的配置信息到目标对象当中去
     */
    @Override
    protected Object doFillDestFilePage(ITransformer transformer, Object doc, Object pageNode, String pageName, boolean runtime)
    {
        // Attributes are read from the node this base call returns, not from pageNode.
        Object pageNode2 = super.doFillDestFilePage(transformer, doc, pageNode, pageName, runtime);

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        SqlTransformFile sqlTransformFile = (SqlTransformFile) metaData.getDestFile();
        
        //数据类型
        String value = xmlReader.getAttributeValue(pageNode2, "dataType");
        int intValue = -1;
        //兼容处理：没有dataType属性时按旧的type属性换算
        if (value == null)
        {
        	// Legacy values are swapped: type 1 becomes dataType 0, type 0 becomes 1, and any
        	// other value leaves -1. If neither attribute is present, Integer.parseInt(null)
        	// throws NumberFormatException.
        	value = xmlReader.getAttributeValue(pageNode2, "type");
            int type = Integer.parseInt(value);
            if (type == 1)
            {
            	intValue = 0;
            }
            else if (type == 0)
            {
            	intValue = 1;
            }
        }
        else 
        {
        	intValue = Integer.parseInt(value);
        }
        sqlTransformFile.setDataType(intValue);
        
        //定义生成类型
        value = xmlReader.getAttributeValue(pageNode2, "definitionType");
        // definitionType, split and splitSize are optional; when one is absent, the file keeps the
        // value it already had.
        if (value != null)
        {
            sqlTransformFile.setDefinitionType(Integer.parseInt(value));
        }

        //操作类型
        value = xmlReader.getAttributeValue(pageNode2, "option");
        // There is no null check on option, so a missing attribute throws NumberFormatException.
        sqlTransformFile.setOption(Integer.parseInt(value));

        //是否定义执行
        value = xmlReader.getAttributeValue(pageNode2, "defineExed");
        // Boolean.parseBoolean returns false for a missing attribute or any text other than "true"
        // in any case, so defineExed defaults to false.
        sqlTransformFile.setDefineExed(Boolean.parseBoolean(value));

        //是否拆分
        value = xmlReader.getAttributeValue(pageNode2, "split");
        if (value != null)
        {
            sqlTransformFile.setSplit(Boolean.parseBoolean(value));
        }

        //拆分大小
        value = xmlReader.getAttributeValue(pageNode2, "splitSize");
        if (value != null)
        {
            sqlTransformFile.setSplitSize(Long.parseLong(value));
        }

        return pageNode2;
    }

    /**
     * At run time the destination objects take the destination catalog, as the object page gives
     * them, so the per-object files are laid out as in the wizard's run.
     */
    @Override
    protected void fillObjectPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime)
    {
        super.fillObjectPage(transformer, document, pageNode, pageName, runtime);
        fillDestCatalog(transformer, runtime, false);
    }

    @Override
    protected Object doWriteDestFilePage(ITransformer transformer, Object doc, Object pageNode, String pageName)
    {
        Object fileNode = super.doWriteDestFilePage(transformer, doc, pageNode, pageName);
        // If the base write returns no node, nothing is written and null is returned.
        if (fileNode == null)
        {
            return (fileNode);
        }

        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        SqlTransformFile sqlTransformFile = (SqlTransformFile) metaData.getDestFile();
        // All six settings are written, with dataType instead of the legacy type, so a later fill
        // takes the dataType path and no swap happens.
        if (sqlTransformFile != null)
        {
        	//定义生成类型
        	xmlWriter.setAttribute(fileNode, "definitionType", String.valueOf(sqlTransformFile.getDefinitionType()));

        	//数据类型
        	xmlWriter.setAttribute(fileNode, "dataType", String.valueOf(sqlTransformFile.getDataType()));

        	//操作类型
            xmlWriter.setAttribute(fileNode, "option", String.valueOf(sqlTransformFile.getOption()));

            //是否定义执行
            xmlWriter.setAttribute(fileNode, "defineExed", String.valueOf(sqlTransformFile.isDefineExed()));

            //是否拆分
            xmlWriter.setAttribute(fileNode, "split", String.valueOf(sqlTransformFile.isSplit()));

            //拆分大小
            xmlWriter.setAttribute(fileNode, "splitSize", String.valueOf(sqlTransformFile.getSplitSize()));
        }

        return (fileNode);
    }
}
