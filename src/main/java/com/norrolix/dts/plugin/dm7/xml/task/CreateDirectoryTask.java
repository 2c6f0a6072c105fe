/*
 * Writes one Directory element with the destination directory's name and path into the task's XML
 * stream, optionally inside a Directories wrapper. The startNode and endNode flags, set before
 * buildXMLElement runs, decide whether this task opens or closes that wrapper, so a run of tasks
 * can share one.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Directory;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建directory的xml<br>
 */
public class CreateDirectoryTask extends BaseXMLTask {

    private boolean startNode = false;

    /**
     * When true, the Directories wrapper is closed after this Directory. A single task with both
     * flags true writes a complete wrapper holding one entry.
     */
    private boolean endNode = false;

    public CreateDirectoryTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);

        setTaskName(createTaskName(Messages.getMessage("dts.task.name.createDirectoryDef",
                new Object[] {transformItem.getDestDirectory().getName()})));
    }

    public void setStartNode(boolean startNode) {
        this.startNode = startNode;
    }

    public void setEndNode(boolean endNode) {
        this.endNode = endNode;
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_DIRECTORY;
    }

    @Override
    protected void buildXMLElement() {
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        Directory destDirectory = item.getDestDirectory();
        if (startNode) {
            xmlStreamWriter.writeStartElement("Directories");
        }
        xmlStreamWriter.writeStartElement("Directory");
        xmlStreamWriter.writeAttribute("name", destDirectory.getName());
        xmlStreamWriter.writeAttribute("path", destDirectory.getPath());
        xmlStreamWriter.writeEndElement();
        if (endNode) {
            xmlStreamWriter.writeEndElement();
        }
    }

}
