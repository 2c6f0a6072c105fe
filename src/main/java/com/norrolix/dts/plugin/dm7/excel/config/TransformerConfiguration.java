/*
 * Saves and restores the Excel destination settings in the transformer's XML configuration. When
 * the destination-file page is written, the element the base class produces gets a "one" attribute
 * and, when set, a "suffix" attribute. When that page is read back, the same attributes are
 * applied to the metadata's destination file. createTransformFile supplies ExcelTransformFile as
 * the destination model, which is what the casts in both page methods rely on. When the object
 * page is filled, the destination catalog is then filled as well.
 */
package com.norrolix.dts.plugin.dm7.excel.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

public class TransformerConfiguration extends BaseTransformerConfiguration {

    @Override
    protected boolean isSimpleMode() {
        return false;
    }

    @Override
    protected Object doWriteDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
        // The base class builds the page element, and this method only decorates it.
        Object element = super.doWriteDestFilePage(transformer,
                document,
                pageNode,
                pageName);
        // If the base wrote no element there is nothing to annotate, so null is passed through.
        if (element == null) {
            return element;
        }
        // The cast holds because createTransformFile makes every destination file an
        // ExcelTransformFile.
        ExcelTransformFile transformFile = (ExcelTransformFile) ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        // The flag is always written, as "true" or "false".
        xmlWriter.setAttribute(element, "one", String.valueOf(transformFile.isOne()));
        // An empty suffix is not written, so on reading the attribute is absent and the file keeps
        // the suffix it was created with.
        if (StringUtil.isNotEmpty(transformFile.getDefaultFileSuffix())) {
            xmlWriter.setAttribute(element, "suffix", transformFile.getDefaultFileSuffix());
        }
        return element;
    }

    /**
     * At run time the destination objects other than tables take the destination catalog, as the
     * object page gives them, so their files are laid out as in the wizard's run.
     */
    @Override
    protected void fillObjectPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
        // The base fill runs first, and the destination catalog is filled after it with the extra
        // flag set to true.
        super.fillObjectPage(transformer, document, pageNode, pageName, runtime);
        fillDestCatalog(transformer, runtime, true);
    }

    @Override
    protected TransformFile createTransformFile() {
        return new ExcelTransformFile();
    }

    @Override
    protected Object doFillDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
        Object pageEle = super.doFillDestFilePage(transformer, document, pageNode, pageName, runtime);
        TransformerMetaData metaData = (TransformerMetaData) transformer.getMetaData();
        ExcelTransformFile transformFile = (ExcelTransformFile) metaData.getDestFile();
        String attr = xmlReader.getAttributeValue(pageEle, "one");
        // A missing or empty "one" leaves the file's flag unchanged. Boolean.valueOf gives false
        // for any text other than "true" in any letter case.
        if (StringUtil.isNotEmpty(attr)) {
            transformFile.setOne(Boolean.valueOf(attr));
        }
        attr = xmlReader.getAttributeValue(pageEle, "suffix");
        // Unlike "one", the suffix is applied whenever the attribute exists, even when it is
        // empty.
        if (attr != null) {
            transformFile.setSuffix(attr);
        }
        return pageEle;
    }
}
