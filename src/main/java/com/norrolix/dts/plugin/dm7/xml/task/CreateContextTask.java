/*
 * Writes one Context element for the item's destination context into the task's shared XML stream,
 * carrying the context name and the schema and name of the object it points to. A run of these
 * tasks can share a single Contextes wrapper: the task with startNode opens it and the task with
 * endNode closes it.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Context;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建context的xml<br>
 */
public class CreateContextTask extends BaseXMLTask {

    /**
     * When true, buildXMLElement opens the Contextes wrapper before this Context, so it must be
     * set before the element is built.
     */
    private boolean startNode = false;

    private boolean endNode = false;

    public CreateContextTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(Messages.getMessage("dts.task.name.createContextDef",
                new Object[] {transformItem.getDestContext().getName()})));
    }

    public void setStartNode(boolean startNode) {
        this.startNode = startNode;
    }

    public void setEndNode(boolean endNode) {
        this.endNode = endNode;
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_CONTEXT;
    }

    @Override
    protected void buildXMLElement() {
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        Context destContext = item.getDestContext();
        if (startNode) {
            xmlStreamWriter.writeStartElement("Contextes");
        }
        xmlStreamWriter.writeStartElement("Context");
        xmlStreamWriter.writeAttribute("name", destContext.getName());

        xmlStreamWriter.writeAttribute("objSchemaName", destContext.getObjSchemaName());

        xmlStreamWriter.writeAttribute("objName", destContext.getObjName());
        xmlStreamWriter.writeEndElement();
        // Closes the Contextes wrapper. With both flags false the Context is written bare, and a
        // wrapper opened with no later endNode stays open.
        if (endNode) {
            xmlStreamWriter.writeEndElement();
        }
    }

}
