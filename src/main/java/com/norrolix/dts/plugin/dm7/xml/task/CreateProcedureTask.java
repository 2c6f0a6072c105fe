/*
 * Builds the Procedure element for the item's destination procedure. An external one gets its
 * library type, path and full parameter list. Any other gets a definition from the transformer's
 * dialect adapter, which is also stored on the procedure. The destination procedure's privileges
 * follow in both cases before the element is closed.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建PROCEDURE的xml<br>
 */
public class CreateProcedureTask extends BaseXMLTask {

    /**
     * Takes a TransformItem, where the sibling tasks accept a BaseItem.
     */
    public CreateProcedureTask(ITransformer transformer, TransformItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(
                Messages.getMessage("task.procedure.create", new Object[] { transformItem.getDestProc().getName() })));
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_PROCEDURE;
    }

    @Override
    protected void buildXMLElement() {
        Procedure sourceProcedure = item.getSourceProc();
        Procedure destProcedure = item.getDestProc();
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        xmlStreamWriter.writeStartElement("Procedure");
        xmlStreamWriter.writeAttribute("name", destProcedure.getName());

        xmlStreamWriter.writeAttribute("schema", destProcedure.getSchemaName());

        xmlStreamWriter.writeAttribute("isExternal", String.valueOf(destProcedure.isExternal()));
        if (destProcedure.isExternal()) {
            String type = null;
            // Types other than JAVA and DNET fall back to SHLIB. The kind is written in a
            // LibaryType child, where the function task writes a Type child.
            if (destProcedure.getExternalType() == Procedure.EXTERNAL_TYPE_JAVA) {
                type = "JAVA";
            } else if (destProcedure.getExternalType() == Procedure.EXTERNAL_TYPE_DNET) {
                type = "DNET";
            } else {
                type = "SHLIB";
            }
            xmlStreamWriter.writeStartElement("LibaryType");
            xmlStreamWriter.writeCharacters(type);
            xmlStreamWriter.writeEndElement();

            xmlStreamWriter.writeStartElement("LibaryPath");
            xmlStreamWriter.writeCharacters(destProcedure.getLocation());
            xmlStreamWriter.writeEndElement();

            // 输出参数
            Parameter[] params = destProcedure.getParams();
            // Unlike the function task, every parameter is listed here and none is set aside as a
            // return value. One parameter is enough to open Parameters, and a null or empty array
            // writes nothing.
            if (params != null && params.length > 0) {
                xmlStreamWriter.writeStartElement("Parameters");
                for (Parameter p : params) {
                    xmlStreamWriter.writeStartElement("Parameter");
                    xmlStreamWriter.writeAttribute("name", p.getParaName());
                    xmlStreamWriter.writeAttribute("dataType", p.getDataType());
                    xmlStreamWriter.writeAttribute("precision", String.valueOf(p.getPrecision()));
                    // Maps paraType 1, 2 and 3 to IN, OUT and IN OUT; a parameter of type 3, for
                    // example, gets type="IN OUT". Any other value leaves the attribute off.
                    switch (p.getParaType()) {
                    case 1:
                        xmlStreamWriter.writeAttribute("type", "IN");
                        break;

                    case 2:
                        xmlStreamWriter.writeAttribute("type", "OUT");
                        break;

                    case 3:
                        xmlStreamWriter.writeAttribute("type", "IN OUT");
                        break;
                    default:
                        break;
                    }

                    xmlStreamWriter.writeEndElement();

                }
                // Closes Parameters, which is opened only for a non-empty array.
                xmlStreamWriter.writeEndElement();
            }
        } else {
            // 设置replace属性
            destProcedure.setReplace(item.contain(ObjectStrategyConfigs.replace));
            // 输出procedure定义
            String definition = transformer.getDialectAdapter().getDestProcedureDefinition(item, sourceProcedure,
                    destProcedure, item.getStrategys());
            // The replace flag was set on destProcedure before the adapter call. The returned
            // definition is saved on the procedure and written as the definition child.
            destProcedure.setDefinition(definition);
            xmlStreamWriter.writeStartElement("definition");
            xmlStreamWriter.writeCharacters(definition);
            xmlStreamWriter.writeEndElement();
        }

        // 输出对象权限
        Privilege[] privileges = destProcedure.getPrivileges();
        // Privileges appears only when at least one privilege exists. Each entry carries the
        // privilege name, the grantee and the grantable flag.
        if (privileges != null && privileges.length != 0) {
            xmlStreamWriter.writeStartElement("Privileges");
            for (Privilege p : privileges) {
                xmlStreamWriter.writeStartElement("Privilege");
                xmlStreamWriter.writeAttribute("name", p.getPrivName());
                xmlStreamWriter.writeAttribute("userOrRoleName", p.getUrName());
                xmlStreamWriter.writeAttribute("withGrant", String.valueOf(p.isGrantable()));
                xmlStreamWriter.writeEndElement();
            }
            // Privileges结束标签
            xmlStreamWriter.writeEndElement();
        }
        // Procedure结束标签
        xmlStreamWriter.writeEndElement();
    }

}
