/*
 * Writes a Package element for the destination package holding two texts from the transformer's
 * dialect adapter. The package specification is requested with the body flag false and the package
 * body with it true. Each text is saved on the destination package and then written as its own
 * child element.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.DMPackage;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建PACKAGE的xml<br>
 */
public class CreatePackageTask extends BaseXMLTask {

    public CreatePackageTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(
                Messages.getMessage("task.package.create", new Object[] { transformItem.getDestPackage().getName() })));
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_PACKAGE;
    }

    @Override
    protected void buildXMLElement() {
        DMPackage sourcePackage = item.getSourcePackage();
        DMPackage destPackage = item.getDestPackage();
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        xmlStreamWriter.writeStartElement("Package");
        xmlStreamWriter.writeAttribute("name", destPackage.getName());

        xmlStreamWriter.writeAttribute("schema", destPackage.getSchemaName());

        // 设置replace属性
        destPackage.setReplace(item.contain(ObjectStrategyConfigs.replace));
        // 输出PACKAGE定义
        String packageDefinition = transformer.getDialectAdapter().getDestPackageDefinition(sourcePackage, destPackage,
                false, item.getStrategys());
        // The replace flag comes from whether the item's strategies contain the replace option. It
        // is set on destPackage before either adapter call, so both requests receive a package
        // that already carries it.
        destPackage.setDefinition(packageDefinition);
        xmlStreamWriter.writeStartElement("packageDefinition");
        xmlStreamWriter.writeCharacters(packageDefinition);
        xmlStreamWriter.writeEndElement();

        // 输出PACKAGE BODY定义
        String packageBodyDefinition = transformer.getDialectAdapter().getDestPackageDefinition(sourcePackage,
                destPackage, true, item.getStrategys());
        // The body text is requested after the specification was stored on destPackage, so that
        // call gets the package with its definition already set.
        destPackage.setPackageBodyDefinition(packageBodyDefinition);
        xmlStreamWriter.writeStartElement("packageBodyDefinition");
        xmlStreamWriter.writeCharacters(packageBodyDefinition);
        xmlStreamWriter.writeEndElement();

        // Package结束标签
        xmlStreamWriter.writeEndElement();
    }

}
