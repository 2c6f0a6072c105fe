/*
 * Writes one Class element into the destination XML document for a class object, holding two
 * definition texts produced by the dialect adapter, and also stores both texts on the destination
 * class model.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMClass;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <p>
 * Description: 在dtf文件中构造创建类的标签
 * </p>
 */
public class CreateClassTask extends BaseXMLTask
{

	public CreateClassTask(ITransformer transformer, BaseItem transformItem)
	{
		super(transformer, transformItem);
		this.setTaskName(this.createTaskName(Messages.getMessage("task.class.create", new Object[] {transformItem.getDestClass().getName()})));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getTaskType()
	{
		return TaskType.CREATE_CLASS;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void buildXMLElement()
	{
		DMClass sourceClass = this.item.getSourceClass();
		DMClass destClass = this.item.getDestClass();
		XMLStreamWriter xmlStreamWriter = super.getXMLStreamWriter();
		
		xmlStreamWriter.writeStartElement("Class");
		xmlStreamWriter.writeAttribute("name", destClass.getName());
		xmlStreamWriter.writeAttribute("schema", destClass.getSchemaName());
		// The replace flag is set from the item's replace strategy before getDestClassDefinition
		// is called.
		destClass.setReplace(this.item.contain(ObjectStrategyConfigs.replace));
		
		// getDestClassDefinition is called twice, with false for the text stored as the definition
		// and with true for the class body text; each result is saved on destClass and written as
		// its own child element.
		String classDefinition = this.transformer.getDialectAdapter().getDestClassDefinition(sourceClass, destClass, false);
		destClass.setDefinition(classDefinition);
		
		xmlStreamWriter.writeStartElement("ClassDefinition");
		xmlStreamWriter.writeCharacters(classDefinition);
		xmlStreamWriter.writeEndElement();
		
		String classBodyDefinition = this.transformer.getDialectAdapter().getDestClassDefinition(sourceClass, destClass, true);
		destClass.setClassBodyDefinition(classBodyDefinition);
		xmlStreamWriter.writeStartElement("ClassBodyDefinition");
		xmlStreamWriter.writeCharacters(classBodyDefinition);
		xmlStreamWriter.writeEndElement();
		
		// The Class element is closed only after both child elements are written.
		xmlStreamWriter.writeEndElement();
	}
}
