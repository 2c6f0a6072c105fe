/*
 * Writes a Synonym element for the destination synonym, giving its own name and schema and
 * pointing at the target object through catalog, schema and object name.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Synonym;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建Synonym的xml<br>
 */
public class CreateSynonymTask extends BaseXMLTask {

    public CreateSynonymTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.createsynonymdef",
                new Object[] {transformItem.getDestSynonym().getName()})));
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_SYNONYM;
    }

    @Override
    protected void buildXMLElement() {
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        Synonym destSynonym = item.getDestSynonym();
        xmlStreamWriter.writeStartElement("Synonym");
        xmlStreamWriter.writeAttribute("name", destSynonym.getName());

        xmlStreamWriter.writeAttribute("schema", destSynonym.getSchemaName());

        // The referenced object is given by three attributes: objDBName holds its catalog name,
        // followed by its schema and object name.
        xmlStreamWriter.writeAttribute("objDBName", destSynonym.getObjectCatalogName());
        xmlStreamWriter.writeAttribute("objSchemaName", destSynonym.getObjectSchemaName());
        xmlStreamWriter.writeAttribute("objName", destSynonym.getObjectName());

        // No children are written, so the element is closed straight after its attributes.
        xmlStreamWriter.writeEndElement();
    }

}
