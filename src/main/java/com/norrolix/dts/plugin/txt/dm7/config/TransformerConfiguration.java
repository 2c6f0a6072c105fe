package com.norrolix.dts.plugin.txt.dm7.config;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.BaseTransformerConfiguration;
import com.norrolix.dts.core.model.PageName;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.model.TxtTransformFile;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;

/**
 * Configuration of the text file import. The format of the source files (separators, quote,
 * header row, null text, parallel read) is kept as attributes of their File elements. The format
 * page sets it after the source page was written, so saving the format page writes the source
 * page again.
 */
public class TransformerConfiguration extends BaseTransformerConfiguration {

	@Override
	protected TransformFile createTransformFile() {
		return new TxtTransformFile();
	}

	@Override
	public void writePage(IPluginer pluginer, String pageName) {
		if (PageName.FILEFORMAT_PAGE.equals(pageName)) {
			super.writePage(pluginer, PageName.SOURCE_PAGE);
		} else {
			super.writePage(pluginer, pageName);
		}
	}

	/**
	 * The format comes in with the source files, so the format page has nothing of its own to
	 * read; it is filled once the source files are.
	 */
	@Override
	public boolean fillPage(IPluginer pluginer, String pageName, boolean runtime) {
		if (PageName.FILEFORMAT_PAGE.equals(pageName)) {
			return ((TransformerMetaData) pluginer.getMetaData()).getSourceFiles() != null;
		}
		return super.fillPage(pluginer, pageName, runtime);
	}

	@Override
	protected TransformFile doFillSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName,
			Object fileNode, boolean runtime) {
		// The cast holds while createTransformFile returns a TxtTransformFile.
		TxtTransformFile transformFile = (TxtTransformFile) super.doFillSourceFile(transformer, document, pageNode,
				pageName, fileNode, runtime);
		// A missing attribute leaves the file's default in place.
		String columnSeparator = xmlReader.getAttributeValue(fileNode, "columnSeparator");
		if (columnSeparator != null) {
			transformFile.setColumnSeparator(columnSeparator);
		}
		// The reverse of the hex encoding in doWriteSourceFile.
		String rowSeparator = xmlReader.getAttributeValue(fileNode, "rowSeparator");
		if (rowSeparator != null) {
			transformFile.setRowSeparator(new String(StringUtil.hexStringToBytes(rowSeparator)));
		}
		String textQuote = xmlReader.getAttributeValue(fileNode, "textQuote");
		if (textQuote != null) {
			transformFile.setTextQuote(textQuote);
		}
		String showColumnHeader = xmlReader.getAttributeValue(fileNode, "showColumnHeader");
		if (showColumnHeader != null) {
			transformFile.setShowColumnHeaders(Boolean.parseBoolean(showColumnHeader));
		}
		String columnSepHex = xmlReader.getAttributeValue(fileNode, "columnSepHex");
		if (columnSepHex != null) {
			transformFile.setColumnSepHex(Boolean.parseBoolean(columnSepHex));
		}
		String rowSepHex = xmlReader.getAttributeValue(fileNode, "rowSepHex");
		if (rowSepHex != null) {
			transformFile.setRowSepHex(Boolean.parseBoolean(rowSepHex));
		}
		String textSepHex = xmlReader.getAttributeValue(fileNode, "textSepHex");
		if (textSepHex != null) {
			transformFile.setTextSepHex(Boolean.parseBoolean(textSepHex));
		}
		String multiThread = xmlReader.getAttributeValue(fileNode, "multiThread");
		if (multiThread != null) {
			transformFile.setMultiThreadTranfer(Boolean.parseBoolean(multiThread));
		}
		String nullString = xmlReader.getAttributeValue(fileNode, "nullString");
		if (nullString != null) {
			transformFile.setNullString(nullString);
		}
		return transformFile;
	}

	@Override
	protected Object doWriteSourceFile(ITransformer transformer, Object document, Object pageNode, String pageName,
			TransformFile transformFile) {
		Object fileNode = super.doWriteSourceFile(transformer, document, pageNode, pageName, transformFile);
		TxtTransformFile txtTransformFile = (TxtTransformFile) transformFile;
		setAttribute(fileNode, "columnSeparator", txtTransformFile.getColumnSeparator());
		// The row separator is stored as the hex of its bytes, because XML attribute normalization
		// would turn a literal CR or LF into a space.
		if (txtTransformFile.getRowSeparator() != null) {
			xmlWriter.setAttribute(fileNode, "rowSeparator",
					StringUtil.bytesToHexString(txtTransformFile.getRowSeparator().getBytes()));
		}
		setAttribute(fileNode, "textQuote", txtTransformFile.getTextQuote());
		xmlWriter.setAttribute(fileNode, "showColumnHeader", String.valueOf(txtTransformFile.isShowColumnHeaders()));
		xmlWriter.setAttribute(fileNode, "columnSepHex", String.valueOf(txtTransformFile.isColumnSepHex()));
		xmlWriter.setAttribute(fileNode, "rowSepHex", String.valueOf(txtTransformFile.isRowSepHex()));
		xmlWriter.setAttribute(fileNode, "textSepHex", String.valueOf(txtTransformFile.isTextSepHex()));
		xmlWriter.setAttribute(fileNode, "multiThread", String.valueOf(txtTransformFile.isMultiThreadTranfer()));
		setAttribute(fileNode, "nullString", txtTransformFile.getNullString());
		return fileNode;
	}
}
