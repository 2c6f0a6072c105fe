/*
 * Reads Word-source settings from the dts configuration XML into a WordTransformFile and writes
 * them back. It also stores a temporary object id on each transform item. createTransformFile
 * supplies the WordTransformFile type that doFillSourceFile and doWriteSourceFile cast to. Each
 * Word attribute read in doFillSourceFile has a matching write in doWriteSourceFile, so a saved
 * configuration can be loaded again into the same settings.
 */
package com.norrolix.dts.plugin.word.dm7.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.WordTransformFile;
import com.norrolix.dts.core.transformer.ITransformer;

public class TransformerConfiguration extends BaseTransformerConfiguration {

	/**
	 * 生成一个{@link TransformFile}的实例。
	 * 
	 * @return 新的{@link WordTransformFile}实例。
	 */
	@Override
	protected TransformFile createTransformFile() {
		return new WordTransformFile();
	}

	/**
	 * 从dts文件中填充源文件信息。
	 * 
	 * @param transformer ITransformer
	 * @param document    配置文件对应的Document对象。
	 * @param pageNode    源文件信息所在的页面节点。
	 * @param pageName    页面的名称。
	 * @param fileNode    源文件信息节点。
	 * @param runtime     是否处于运行时。
	 * @return 填充后的{@link TransformFile}对象。
	 */
	@Override
	protected TransformFile doFillSourceFile(ITransformer transformer, Object document, Object pageNode,
			String pageName, Object fileNode, boolean runtime) {
		// The cast relies on the base method returning the object built by createTransformFile;
		// any other TransformFile type would throw ClassCastException.
		WordTransformFile transformFile = (WordTransformFile) super.doFillSourceFile(transformer, document, pageNode,
				pageName, fileNode, runtime);
		// Boolean.parseBoolean is false for a missing attribute or any text other than "true" in
		// any case, so both flags default to off.
		transformFile.setShowColumnHead(Boolean.parseBoolean(xmlReader.getAttributeValue(fileNode, "showColumnHead")));
		transformFile.setReadString(Boolean.parseBoolean(xmlReader.getAttributeValue(fileNode, "readMode")));
		String columnSeparator = xmlReader.getAttributeValue(fileNode, "columnSeparator");
		String rowSeparator = xmlReader.getAttributeValue(fileNode, "rowSeparator");
		String textQuote = xmlReader.getAttributeValue(fileNode, "textQuote");
		String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
		// The null string is replaced only when the attribute exists; otherwise the file keeps its
		// own default.
		if (nullString != null)
			transformFile.setNullString(nullString);
		transformFile.setColumnSeparator(columnSeparator);
		// The row separator is kept as a hex string of its bytes. It is decoded here and encoded
		// by getBytes() when written, both with the platform default charset.
		transformFile.setRowSeparator(new String(StringUtil.hexStringToBytes(rowSeparator)));
		transformFile.setTextQuote(textQuote);
		return transformFile;
	}

	/**
	 * 将源文件配置写入dts文件。
	 * 
	 * @param transformer  ITransformer
	 * @param document     dts配置文件对应的Document对象。
	 * @param pageNode     源文件信息所在的页面节点。
	 * @param pageName     页面名称。
	 * @param transformFile 转换的源文件配置。
	 * @return 写入的节点。
	 */
	@Override
	protected Object doWriteSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName,
			TransformFile transformFile) {
		WordTransformFile wordTransformFile = (WordTransformFile) transformFile;
		Object file = super.doWriteSourceFile(transformer, document, pageNode, pageName, wordTransformFile);
		xmlWriter.setAttribute(file, "showColumnHead", String.valueOf(wordTransformFile.isShowColumnHead()));
		xmlWriter.setAttribute(file, "readMode", String.valueOf(wordTransformFile.isReadString()));
		xmlWriter.addAttribute(file, "columnSeparator", wordTransformFile.columnSeparator);
		xmlWriter.addAttribute(file, "rowSeparator",
				StringUtil.bytesToHexString(wordTransformFile.rowSeparator.getBytes()));
		xmlWriter.addAttribute(file, "textQuote", wordTransformFile.textQuote);
		// The attribute is left out when there is no null string, which matches the null check on
		// read.
		if (wordTransformFile.getNullString() != null)
			xmlWriter.setAttribute(file, "nullString", wordTransformFile.getNullString());
		return file;
	}

	/**
	 * 写出转换对象。
	 * 
	 * @param transformer   ITransformer
	 * @param transformItem 转换对象。
	 * @param transformItemNode 要写入的目标节点。
	 */
	@Override
	protected void writeTransformItem(ITransformer transformer, TransformItem transformItem, Object transformItemNode) {
		// Saves the source object's temporary id so fillTransformItem can restore it when the file
		// is loaded.
		xmlWriter.addAttribute(transformItemNode, "tmpId",
				String.valueOf(transformItem.getSourceObject().getTmpObjId()));
	}

	/**
	 * 填充读入的转换对象。
	 * 
	 * @param transformer   ITransformer
	 * @param transformItem 转换对象。
	 * @param transformItemNode 要读入的目标节点。
	 */
	@Override
	protected void fillTransformItem(ITransformer transformer, TransformItem transformItem, Object transformItemNode) {
		String tmpId = xmlReader.getAttributeValue(transformItemNode, "tmpId");
		// Items without the attribute keep their current id. A non-numeric value makes
		// Long.parseLong throw NumberFormatException.
		if (tmpId != null)
			transformItem.getSourceObject().setTmpObjId(Long.parseLong(tmpId));
	}

}
