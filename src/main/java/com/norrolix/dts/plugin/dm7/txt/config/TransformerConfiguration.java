/*
 * Saves and loads the text-file settings of each transform item in the task's XML configuration.
 * Writing adds a "File" child whose text is the file name and whose attributes hold the column
 * separator, row separator, text quote, header flag, split flag and split size. Reading builds a
 * new text file from that node, applies a default name when needed, and attaches it to the item.
 * Both sides must agree on the attribute names and on the hex form of the row separator, or
 * settings saved by one are lost by the other. Object pages also receive the destination catalog
 * after the base fill.
 */
package com.norrolix.dts.plugin.dm7.txt.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;

public class TransformerConfiguration extends BaseTransformerConfiguration{

	@Override
	protected boolean isSimpleMode() {
		return false;
	}

	@Override
	protected void writeTransformItem(ITransformer transformer, TransformItem transformItem, Object transformItemNode) {
		// The item's file must be a TxtTransformFile, or the cast throws; a null file means no
		// File node is written for this item.
		TxtTransformFile txtTransformFile = (TxtTransformFile)transformItem.getTransformFile();
		if(txtTransformFile != null){
			Object fileNode = xmlWriter.addChildElement(transformItemNode,"File");
			
			doWriteFileFormat(transformer,  txtTransformFile,fileNode);

		}
	}

	private void doWriteFileFormat(ITransformer transformer, TxtTransformFile txtTransformFile,Object fileNode) {
		// Only a non-empty name becomes the element text.
		if(StringUtil.isNotEmpty(txtTransformFile.getDtsFileName())){
			xmlWriter.setElementValue(fileNode, txtTransformFile.getDtsFileName());
		}
		xmlWriter.addAttribute(fileNode, "columnSeparator",txtTransformFile.getColumnSeparator());
		// Stored as hex of its bytes so control characters survive as attribute text: "\r\n" is
		// the bytes 13 and 10, written as four hex digits and turned back into the string by
		// doFillFileFormatPage.
		xmlWriter.addAttribute(fileNode, "rowSeparator", StringUtil.bytesToHexString(txtTransformFile.getRowSeparator().getBytes()));
		xmlWriter.addAttribute(fileNode, "textQuote", txtTransformFile.getTextQuote());
		// The attribute is named "showColumnHeader", and the read side must use the same spelling.
		xmlWriter.addAttribute(fileNode, "showColumnHeader",String.valueOf(txtTransformFile.isShowColumnHeaders()));
		xmlWriter.addAttribute(fileNode, "split",String.valueOf(txtTransformFile.isSplit()));
		// The size is written even when split is false, so it comes back unchanged on the next
		// load.
		xmlWriter.addAttribute(fileNode, "splitSize",String.valueOf(txtTransformFile.getSplitSize()));
	}
	
	/**
	 * At run time the destination objects other than tables take the destination catalog, as the
	 * object page gives them, so their files are laid out as in the wizard's run.
	 */
	@Override
	protected void fillObjectPage(ITransformer transformer, Object document, Object pageNode, String pageName, boolean runtime) {
		super.fillObjectPage(transformer, document, pageNode, pageName, runtime);
		fillDestCatalog(transformer, runtime, true);
	}

	@Override
	protected TransformFile createTransformFile() {
		// Supplies the same file type that writeTransformItem casts to.
		return new TxtTransformFile();
	}

	@Override
	protected void fillTransformItem(ITransformer transformer, TransformItem transformItem,Object transformItemNode) {
		Object fileNode = xmlReader.getNode(transformItemNode, "File");
		// An item saved without a File node keeps whatever transform file it already had.
		if(fileNode == null){
			return;
		}
		// A fresh object: every setter below runs only for an attribute that is present, so
		// missing attributes keep TxtTransformFile's own defaults.
		TxtTransformFile txtTransformFile = new TxtTransformFile();
		doFillFileFormatPage(transformer, txtTransformFile,fileNode);
		// 设置默认的导出文件名称
		if(txtTransformFile.getFile() == null || StringUtil.isEmpty(txtTransformFile.getDtsFileName())){
			// Either condition replaces the name read from the node: when getFile() returns null,
			// the default is used even if a name was stored.
			txtTransformFile.setDtsFileName(txtTransformFile.getDefaultName(transformItem));
		}
		transformItem.setTransformFile(txtTransformFile);
	}

	private void doFillFileFormatPage(ITransformer transformer,TxtTransformFile txtTransformFile, Object fileNode) {
		String elementValue = xmlReader.getElementValue(fileNode);
		// the name as the objects page keeps it: a relative one stays in the run's folder
		if (elementValue != null) {
			txtTransformFile.setDtsFileName(elementValue);
		}
		String columnSeparator = xmlReader.getAttributeValue(fileNode, "columnSeparator");
		String rowSeparator = xmlReader.getAttributeValue(fileNode, "rowSeparator");
		String textQuote = xmlReader.getAttributeValue(fileNode, "textQuote");
		String showColumnHeaders = xmlReader.getAttributeValue(fileNode, "showColumnHeader");
		String split = xmlReader.getAttributeValue(fileNode,"split");
		String splitSize = xmlReader.getAttributeValue(fileNode,"splitSize");
		
		if(columnSeparator != null){
			txtTransformFile.setColumnSeparator(columnSeparator);
		}

		if (rowSeparator != null) {
			txtTransformFile.setRowSeparator(new String(StringUtil.hexStringToBytes(rowSeparator)));
		}
			
		if (textQuote != null) {
			txtTransformFile.setTextQuote(textQuote);
		}

		if (showColumnHeaders != null) {
			// parseBoolean gives true only for "true" in any letter case, so any other text turns
			// the flag off.
			txtTransformFile.setShowColumnHeaders(Boolean.parseBoolean(showColumnHeaders));
		}
		if(split != null){
			txtTransformFile.setSplit(Boolean.parseBoolean(split));
		}
		if(splitSize != null){
			// A non-numeric or out-of-int-range value throws NumberFormatException, which
			// propagates out of fillTransformItem.
			txtTransformFile.setSplitSize(Integer.parseInt(splitSize));
		}
	}

}
