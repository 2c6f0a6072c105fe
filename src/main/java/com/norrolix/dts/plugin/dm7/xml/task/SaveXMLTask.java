/*
 * Finishes the export by taking the writer that CreateXMLTask stored on the destination file, then
 * ending the document, flushing and closing it. It has to run after CreateXMLTask and after every
 * task that writes into that stream.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.task.BaseTransformTask;
import com.norrolix.dts.plugin.support.task.TaskType;

public class SaveXMLTask extends BaseTransformTask{

	public SaveXMLTask(ITransformer transformer) {
		super(transformer);
		this.setTaskName(Messages.getMessage("task.xml.save"));
	}
	
	public int getTaskType() {
		return TaskType.OTHER;
	}

	@Override
	protected void doRun() throws Throwable {
		XMLStreamWriter xmlSaver = 
				(XMLStreamWriter)((TransformerMetaData)transformer.getMetaData()).getDestFile().getDocument();
		xmlSaver.writeEndDocument();
		xmlSaver.flush();
		xmlSaver.close();
	}
}
