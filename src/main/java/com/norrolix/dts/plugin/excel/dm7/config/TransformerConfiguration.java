/*
 * Reads and writes the Excel-specific attributes of a source file node in the transform
 * configuration XML. Each override first lets the base class fill or write the node, then handles
 * cellAsString and nullString, so saving and reloading give back the same values.
 */
package com.norrolix.dts.plugin.excel.dm7.config;

import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.ExcelTransformFile;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.ITransformer;

public class TransformerConfiguration extends BaseTransformerConfiguration{

	@Override
	protected TransformFile createTransformFile() {
		// The casts in the two overrides below expect files of this type.
		return new ExcelTransformFile();
	}

	@Override
	protected TransformFile doFillSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName, Object fileNode,boolean runtime) {
		ExcelTransformFile transformFile = (ExcelTransformFile)super.doFillSourceFile(transformer, document, pageNode, pageName, fileNode, runtime);
		
		// Boolean.parseBoolean gives false when the attribute is absent or holds anything other
		// than true, ignoring case.
		transformFile.setCellAsString(Boolean.parseBoolean(xmlReader.getAttributeValue(fileNode, "cellAsString")));
		String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
		// When the attribute is absent the file keeps its default; the write method likewise omits
		// a null value.
		if (nullString != null)
			transformFile.setNullString(nullString);
		
		return transformFile;
	}

	@Override
	protected Object doWriteSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName, TransformFile transformFile) {
		Object fileNode = super.doWriteSourceFile(transformer, document, pageNode, pageName, transformFile);
		
		xmlWriter.setAttribute(fileNode, "cellAsString", String.valueOf(((ExcelTransformFile)transformFile).isCellAsString()));
		
		if(transformFile.getNullString() != null)
			xmlWriter.setAttribute(fileNode, "nullString", transformFile.getNullString());
		
		return fileNode;
	}
	
	

}
