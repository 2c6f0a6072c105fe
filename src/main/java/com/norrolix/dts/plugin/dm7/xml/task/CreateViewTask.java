/*
 * Emits a View element for one item into the shared XML export: name and schema attributes, the
 * view's SQL definition from the dialect adapter, and an optional Privileges block. The
 * constructor labels the task with the destination dialect's full object name for the view.
 * buildXMLElement writes the definition first, recording it on the destination table as well. It
 * then lists table-level privileges followed by column-level ones inside a single wrapper.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class CreateViewTask extends BaseXMLTask {
	
	public CreateViewTask(ITransformer transformer,BaseItem item){
		super(transformer, item);
		String name = transformer.getDestDialect().getFullObjectName(item.getDestTable());
		this.setTaskName(createTaskName(Messages.getMessage("task.view.create",new Object[]{name})));
	}
	
	public int getTaskType() {
		return TaskType.CREATE_VIEW;
	}
	
	/**
	 * Marks the destination view with the replace strategy before the adapter builds the
	 * definition, so the adapter sees that flag together with the item's full strategy list.
	 */
	protected String buildDefinitionFromSourceView(){
		item.getDestTable().setReplace(item.contain(ObjectStrategyConfigs.replace));
		return transformer.getDialectAdapter().getDestViewDefinition(item,item.getSourceTable(), item.getDestTable(),item.getStrategys());
	}
	
	protected void buildXMLElement(){
		XMLStreamWriter xmlSaver = getXMLStreamWriter();
		Table destView = item.getDestTable();
		xmlSaver.writeStartElement("View");
		xmlSaver.writeAttribute("name",destView.getName());
		xmlSaver.writeAttribute("schema",destView.getSchemaName());
		
		xmlSaver.writeStartElement("definition");
		String definition = buildDefinitionFromSourceView();
		destView.setDefinition(definition);
		xmlSaver.writeCharacters(definition);
		xmlSaver.writeEndElement();//definition
		
		Privilege[] privs = destView.getPrivileges();
		Privilege[] colPrivs = destView.getColumnPrivileges();
		boolean hasPriv = privs != null && privs.length > 0;
		boolean hasColPriv = colPrivs !=null && colPrivs.length > 0;
		// The Privileges wrapper is written only when at least one array is non-null and
		// non-empty, so a view with no grants gets no empty element.
		if(hasPriv || hasColPriv){
			xmlSaver.writeStartElement("Privileges");
			if(hasPriv){
				for(Privilege p : privs){
					xmlSaver.writeStartElement("Privilege");
					xmlSaver.writeAttribute("name", p.getPrivName());
					xmlSaver.writeAttribute("userOrRoleName",p.getUrName());
					xmlSaver.writeAttribute("withGrant", String.valueOf(p.isGrantable()));
					xmlSaver.writeEndElement();//privilege
				}
			}
			
			if(hasColPriv){
				for(Privilege p : colPrivs){
					xmlSaver.writeStartElement("Privilege");
					xmlSaver.writeAttribute("name", p.getPrivName());
					// A column privilege holds a column position, not a name; it is resolved
					// against the destination view's columns, so index 2 gives the third column's
					// name.
					xmlSaver.writeAttribute("columnName", destView.getColumns()[p.getColumnIndex()].getColumnName());
					xmlSaver.writeAttribute("userOrRoleName",p.getUrName());
					xmlSaver.writeAttribute("withGrant", String.valueOf(p.isGrantable()));
					xmlSaver.writeEndElement();//column privilege
				}
			}
			
			xmlSaver.writeEndElement();//privileges
		}
		
		xmlSaver.writeEndElement();//end view
	}

}
