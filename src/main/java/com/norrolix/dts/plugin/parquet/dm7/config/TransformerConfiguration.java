/*
 * Extends the base transform configuration so that source file entries carry an optional
 * nullString attribute. That attribute is read into, and written from, a ParquetTransformFile
 * alongside the fields the base class handles.
 */
package com.norrolix.dts.plugin.parquet.dm7.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.ParquetTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;

public class TransformerConfiguration extends BaseTransformerConfiguration {

    public TransformerConfiguration() {
    }

    @Override
    protected TransformFile createTransformFile() {
        return new ParquetTransformFile();
    }

    @Override
    protected TransformFile doFillSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName, Object fileNode, boolean runtime) {
        // The cast needs the base result to be a ParquetTransformFile, the type
        // createTransformFile returns. When the attribute is absent, the setter is skipped and the
        // file keeps its default.
        ParquetTransformFile transformFile = (ParquetTransformFile) super.doFillSourceFile(transformer, document, pageNode, pageName, fileNode, runtime);
        String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
        if (nullString != null) {
            transformFile.setNullString(nullString);
        }
        return transformFile;
    }

    @Override
    protected Object doWriteSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName, TransformFile transformFile) {
        Object fileNode = super.doWriteSourceFile(transformer, document, pageNode, pageName, transformFile);
        // The attribute is written only when the value is non-null, which mirrors the read side: a
        // null value leaves no attribute, and reading that back skips the setter.
        if (transformFile.getNullString() != null) {
            xmlWriter.setAttribute(fileNode, "nullString", transformFile.getNullString());
        }
        return fileNode;
    }
}
