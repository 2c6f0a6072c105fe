/*
 * Writes one Type element into the shared XML export stream, holding the destination type's name,
 * schema and two definition strings built by the transformer's dialect adapter. The constructor
 * names the task after the destination type. buildXMLElement asks the adapter first with the flag
 * false, for the value stored as the type's definition, then with true, for the value stored as
 * its body definition, and writes each one as well.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class CreateTypeTask extends BaseXMLTask {
	public CreateTypeTask(ITransformer transformer,BaseItem item){
		super(transformer, item);
		this.setTaskName(createTaskName(Messages.getMessage("task.type.create", new Object[]{item.getDestType().getName()})));
	}
	
	public int getTaskType() {
		return TaskType.CREATE_TYPE;
	}
	
	/**
	 * 生成XML片段
	 */
	protected void buildXMLElement(){
		DMType source = item.getSourceType();
		DMType t = item.getDestType();
		XMLStreamWriter xmlSaver = getXMLStreamWriter();
		xmlSaver.writeStartElement("Type");
		xmlSaver.writeAttribute("name",t.getName());
		xmlSaver.writeAttribute("schema",t.getSchemaName());
		// The replace flag is set on the destination type before either adapter call, so both
		// calls receive a type that already carries it.
		t.setReplace(item.contain(ObjectStrategyConfigs.replace));
		
		String TypeDefinition = transformer.getDialectAdapter().getDestTypeDefinition(source, t, false);
		t.setDefinition(TypeDefinition);
		xmlSaver.writeStartElement("TypeDefinition");
		xmlSaver.writeCharacters(TypeDefinition);
		xmlSaver.writeEndElement();//TypeDefinition
		
		String TypeBodyDefinition = transformer.getDialectAdapter().getDestTypeDefinition(source, t, true);
		t.setTypeBodyDefinition(TypeBodyDefinition);
		xmlSaver.writeStartElement("TypeBodyDefinition");
		xmlSaver.writeCharacters(TypeBodyDefinition);
		xmlSaver.writeEndElement();//TypeBodyDefinition
		
		
		xmlSaver.writeEndElement();
	}
}
