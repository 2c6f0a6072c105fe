/*
 * Opens an XML stream reader for the first source file before the transformer tasks run, and drops
 * it after they finish. beforeTasksStarted builds the reader only when the file has no document
 * yet. It uses the file's resolved DTS path, its encoding and its cipher. afterTasksFinished
 * resets the file only on success and clears the document in every case, so the next run opens a
 * new reader.
 */
package com.norrolix.dts.plugin.xml.dm7.transformer;

import com.norrolix.common.task.ITask;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLStreamReader;
import com.norrolix.dts.core.model.XMLTransformFile;
import com.norrolix.dts.core.transformer.TransformerExecutor;
import com.norrolix.dts.core.transformer.TransformerMetaData;

import java.util.List;

public class XMLTransformerExecutor extends TransformerExecutor {

	@Override
	protected void beforeTasksStarted(List<ITask> tasks) {
		super.beforeTasksStarted(tasks);

		// 初始化的时候只初始化流
		XMLTransformFile xmlFile = (XMLTransformFile) ((TransformerMetaData)this.pluginer.getMetaData()).getSourceFiles()[0];
		// Only index 0 of the source files is used. If a document is already set, it is kept as is
		// and no second reader is opened.
		if (xmlFile.getDocument() == null){
			XMLStreamReader xmlStreamReader = XMLHandlerFactory.getXMLStreamReader(this.pluginer.getMetaData().getPaths().getDtsFileFullPath(xmlFile.getFile()), xmlFile.getEncoding());
			xmlStreamReader.setCipher(xmlFile.getCipher());
			xmlFile.setDocument(xmlStreamReader);
		}
	}

	@Override
	protected void afterTasksFinished(boolean successful) {
		XMLTransformFile xmlFile = (XMLTransformFile) ((TransformerMetaData)this.pluginer.getMetaData()).getSourceFiles()[0];
		if (successful)
			xmlFile.reset();
		// The document is cleared on failure as well, so the null check in beforeTasksStarted
		// always builds a new reader next time.
		xmlFile.setDocument(null);

		super.afterTasksFinished(successful);
	}

}
