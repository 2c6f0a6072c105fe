/*
 * Writes a database- or schema-level trigger as one Trigger element carrying only attributes. The
 * constructor names the task after the destination trigger, and buildXMLElement writes that
 * trigger's fields through the inherited writer.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Trigger;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * create trigger task
 */
public class CreateTriggerTask extends BaseXMLTask {

	public CreateTriggerTask(ITransformer transformer, BaseItem transformItem) {
		super(transformer, transformItem);
		setTaskName(createTaskName(Messages.getMessage("task.name.createtrigger.databaseAndSchema", 
				new Object[]{transformItem.getDestTrigger().getName()})));	
	}

	@Override
	public int getTaskType() {
		return TaskType.CREATE_TRIGGER;
	}

	@Override
	protected void buildXMLElement() {
		XMLStreamWriter xmlStreamWriter =  getXMLStreamWriter();
		
		Trigger destTrigger = item.getDestTrigger();
		
		xmlStreamWriter.writeStartElement("Trigger");
		xmlStreamWriter.writeAttribute("name", destTrigger.getName());
		// Every trigger type other than TRIGGER_TYPE_DATABSAE is written as SCHEMA, and every
		// eType other than 'B' as AFTER. The trigger body goes into an attribute, not into element
		// content.
		xmlStreamWriter.writeAttribute("type", destTrigger.getTriggerType() == Trigger.TRIGGER_TYPE_DATABSAE ? "DATABASE":"SCHEMA");
		xmlStreamWriter.writeAttribute("eType", destTrigger.getEType() == 'B' ? "BEFORE" : "AFTER");
		xmlStreamWriter.writeAttribute("triggerEvent", destTrigger.getTriggerEvent());
		xmlStreamWriter.writeAttribute("onSchema", destTrigger.getTableOwner());
		xmlStreamWriter.writeAttribute("body", destTrigger.getTriggerBody());
		xmlStreamWriter.writeAttribute("enabled", String.valueOf(destTrigger.isEnabled()));
		
		xmlStreamWriter.writeEndElement(); // end of Trigger
	}

}
