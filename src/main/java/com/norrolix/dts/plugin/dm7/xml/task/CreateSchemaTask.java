/*
 * Writes an empty Schema element whose name attribute is the item's destination schema, which is
 * given as a plain string rather than a model object.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建schema的xml<br>
 */
public final class CreateSchemaTask extends BaseXMLTask {

    public CreateSchemaTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        // The task name uses the same destination schema string that the element is given.
        setTaskName(
                createTaskName(Messages.getMessage("task.name.createschema", new Object[] { transformItem.getDestSchema() })));
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_SCHEMA;
    }

    @Override
    protected void buildXMLElement() {
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        String destSchema = item.getDestSchema();
        xmlStreamWriter.writeStartElement("Schema");
        xmlStreamWriter.writeAttribute("name", destSchema);

        // The element is closed at once, so it has no children.
        xmlStreamWriter.writeEndElement();
    }

}
