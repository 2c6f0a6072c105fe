/*
 * Persists the Word file suffix alongside the base destination-file settings. Writing adds a
 * "suffix" attribute to the file node, and filling reads it back into the destination
 * WordTransformFile.
 */
package com.norrolix.dts.plugin.dm7.word.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

public class TransformerConfiguration extends BaseTransformerConfiguration {

	protected TransformFile createTransformFile(){
		return new WordTransformFile();
	}
	protected Object doWriteDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName){
		Object fileNode = super.doWriteDestFilePage(transformer, document, pageNode, pageName);
		// If the superclass wrote no file node, nothing is added.
		if(fileNode==null) return fileNode;
		WordTransformFile transformFile = (WordTransformFile)((TransformerMetaData)transformer.getMetaData()).getDestFile();
		// The attribute is written only when the default suffix is non-empty.
		if(StringUtil.isNotEmpty(transformFile.getDefaultFileSuffix())){
			xmlWriter.setAttribute(fileNode, "suffix", transformFile.getDefaultFileSuffix());
		}
		return fileNode;
	}
	
	protected Object doFillDestFilePage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime){
		Object fileNode = super.doFillDestFilePage(transformer, document, pageNode, pageName, runtime);
		WordTransformFile transformFile = (WordTransformFile)((TransformerMetaData)transformer.getMetaData()).getDestFile();
		String suffix =  this.xmlReader.getAttributeValue(fileNode,"suffix");
		// A missing attribute leaves the file's current suffix unchanged.
		if(suffix!=null) transformFile.setSuffix(suffix);
		return fileNode;
	}
}
