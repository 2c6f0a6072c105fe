/*
 * Builds the Function element for the item's destination procedure. An external function gets its
 * library kind, path, parameters and return value; any other gets a definition produced by the
 * transformer's dialect adapter. Both kinds end with the object privileges. The replace flag and
 * the generated definition are also stored on the destination procedure, so that object carries
 * them once the element is written.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.Parameter;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Procedure;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

/**
 * <br>
 * <b>功能：</b>生成创建function的xml<br>
 */
public class CreateFunctionTask extends BaseXMLTask {

    public CreateFunctionTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(
                Messages.getMessage("task.function.create", new Object[] { transformItem.getDestProc().getName() })));
    }

    /**
     * Reports the same task type as CreateProcedureTask.
     */
    @Override
    public int getTaskType() {
        return TaskType.CREATE_PROCEDURE;
    }

    @Override
    protected void buildXMLElement() {
        Procedure sourceProcedure = item.getSourceProc();
        Procedure destProcedure = item.getDestProc();
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        xmlStreamWriter.writeStartElement("Function");
        xmlStreamWriter.writeAttribute("name", destProcedure.getName());

        xmlStreamWriter.writeAttribute("schema", destProcedure.getSchemaName());

        xmlStreamWriter.writeAttribute("isExternal", String.valueOf(destProcedure.isExternal()));
        if (destProcedure.isExternal()) {
            String type = null;
            // Any external type other than JAVA or DNET is written as SHLIB.
            if (destProcedure.getExternalType() == Procedure.EXTERNAL_TYPE_JAVA) {
                type = "JAVA";
            } else if (destProcedure.getExternalType() == Procedure.EXTERNAL_TYPE_DNET) {
                type = "DNET";
            } else {
                type = "SHLIB";
            }
            xmlStreamWriter.writeStartElement("Type");
            xmlStreamWriter.writeCharacters(type);
            xmlStreamWriter.writeEndElement();

            xmlStreamWriter.writeStartElement("LibaryPath");
            xmlStreamWriter.writeCharacters(destProcedure.getLocation());
            xmlStreamWriter.writeEndElement();

            // 输出参数
            Parameter[] params = destProcedure.getParams();
            Parameter retParam = null;
            // With two or more parameters, each one whose paraType is 4 is held back as the return
            // value and the rest go under Parameters. For example, params of types 1, 2 and 4 give
            // two Parameter children, typed IN and OUT, plus one Return. If several have type 4,
            // the last one becomes the return.
            if (params != null && params.length > 1) {
                xmlStreamWriter.writeStartElement("Parameters");
                for (Parameter p : params) {
                    if (p.getParaType() != 4) {
                        xmlStreamWriter.writeStartElement("Parameter");
                        xmlStreamWriter.writeAttribute("name", p.getParaName());
                        xmlStreamWriter.writeAttribute("dataType", p.getDataType());
                        xmlStreamWriter.writeAttribute("precision", String.valueOf(p.getPrecision()));
                        // A paraType other than 1, 2 or 3 leaves this Parameter without a type
                        // attribute.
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
                    } else {
                        // 返回值
                        retParam = p;
                    }
                }
                // Parameters结束标签
                xmlStreamWriter.writeEndElement();
            } else if (params != null && params.length > 0) {
                // A single parameter is taken as the return value whatever its paraType, and no
                // Parameters element is written. A null or empty array writes neither Parameters
                // nor Return.
                retParam = params[0];
            }
            if (retParam != null) {
                // 输出返回值
                xmlStreamWriter.writeStartElement("Return");
                xmlStreamWriter.writeAttribute("name", retParam.getParaName());
                xmlStreamWriter.writeAttribute("dataType", retParam.getDataType());
                xmlStreamWriter.writeAttribute("precision", String.valueOf(retParam.getPrecision()));
                xmlStreamWriter.writeEndElement();
            }
        } else {
            // 设置replace属性
            destProcedure.setReplace(item.contain(ObjectStrategyConfigs.replace));
            // 输出function定义
            String definition = transformer.getDialectAdapter().getDestProcedureDefinition(item, sourceProcedure,
                    destProcedure, item.getStrategys());
            // The replace flag was set on destProcedure before it was handed to the adapter. The
            // returned text is saved on the object and also written as the definition child.
            destProcedure.setDefinition(definition);
            xmlStreamWriter.writeStartElement("definition");
            xmlStreamWriter.writeCharacters(definition);
            xmlStreamWriter.writeEndElement();
        }

        // 输出对象权限
        Privilege[] privileges = destProcedure.getPrivileges();
        // Privileges is written only when at least one privilege exists, and withGrant is the
        // grantable flag rendered as true or false.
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
        // Function结束标签
        xmlStreamWriter.writeEndElement();
    }

}
