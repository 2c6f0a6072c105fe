/*
 * Extends the shared transformer configuration so that an XML destination file can keep a
 * password. The base class reads and writes the file node first. On write, any non-empty password
 * on the destination file is stored encrypted in a password attribute of that node. On fill, that
 * attribute is decrypted back onto the destination file.
 */
package com.norrolix.dts.plugin.dm7.xml.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

public class TransformerConfiguration extends BaseTransformerConfiguration {

    @Override
    protected TransformFile createTransformFile() {
        return new XMLTransformFile();
    }
    
    @Override
    protected Object doFillDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
        // call super
        Object fileNode = super.doFillDestFilePage(transformer, document, pageNode, pageName, runtime);
        
        // fill page
        TransformFile transformFile = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        // A missing or empty attribute leaves the destination file's password as it was rather
        // than clearing it.
        String password = xmlReader.getAttributeValue(fileNode, "password");
        if (StringUtil.isNotEmpty(password)) {
            // The stored value is encrypted by doWriteDestFilePage, so this decrypt must stay the
            // matching StringUtil pair.
            transformFile.setPassword(StringUtil.decrypt(password));
        }
        return fileNode;
    }

    @Override
    protected Object doWriteDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName) {
        // call super
        Object fileNode = super.doWriteDestFilePage(transformer, document, pageNode, pageName);
        
        // When the base class wrote no file node there is nowhere to put the attribute, so null is
        // passed straight back.
        if (fileNode == null) {
            return fileNode;
        }

        // write meta data
        TransformFile transformFile = ((TransformerMetaData) transformer.getMetaData()).getDestFile();
        if (transformFile != null) {
            String password = transformFile.getPassword();
            if (StringUtil.isNotEmpty(password)) {
                xmlWriter.setAttribute(fileNode, "password", StringUtil.encrypt(password));
            }
        }
        return fileNode;
    }
}
