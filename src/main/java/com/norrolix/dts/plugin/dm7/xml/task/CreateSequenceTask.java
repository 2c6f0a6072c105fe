/*
 * Writes a Sequence element named after the destination sequence and its schema. Every numeric and
 * flag attribute, and the privilege list, are read from the source sequence instead. The cacheExp
 * attribute is added only when the source has a cache expression that passes
 * StringUtil.isNotEmpty.
 */
package com.norrolix.dts.plugin.dm7.xml.task;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLStreamWriter;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Privilege;
import com.norrolix.dts.core.model.Sequence;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.plugin.support.task.TaskType;

public class CreateSequenceTask extends BaseXMLTask {

    public CreateSequenceTask(ITransformer transformer, BaseItem transformItem) {
        super(transformer, transformItem);
        setTaskName(createTaskName(Messages.getMessage("task.name.createsequencedef",
                new Object[] {transformItem.getDestSequence().getName()})));
    }

    @Override
    public int getTaskType() {
        return TaskType.CREATE_SEQUENCE;
    }

    @Override
    protected void buildXMLElement() {
        XMLStreamWriter xmlStreamWriter = getXMLStreamWriter();
        Sequence destSeq = item.getDestSequence();
        Sequence sourceSeq = item.getSourceSequence();
        xmlStreamWriter.writeStartElement("Sequence");
        xmlStreamWriter.writeAttribute("name", destSeq.getName());

        xmlStreamWriter.writeAttribute("schema", destSeq.getSchemaName());

        // From here on, all values come from sourceSeq, each turned into text with String.valueOf,
        // so booleans become true or false.
        xmlStreamWriter.writeAttribute("increment", String.valueOf(sourceSeq.getIncrement()));
        xmlStreamWriter.writeAttribute("min", String.valueOf(sourceSeq.getMinValue()));
        xmlStreamWriter.writeAttribute("max", String.valueOf(sourceSeq.getMaxValue()));
        xmlStreamWriter.writeAttribute("current", String.valueOf(sourceSeq.getCurValue()));
        xmlStreamWriter.writeAttribute("isCycle", String.valueOf(sourceSeq.isCycle()));
        xmlStreamWriter.writeAttribute("isOrder", String.valueOf(sourceSeq.isOrder()));
        xmlStreamWriter.writeAttribute("isCache", String.valueOf(sourceSeq.isCache()));
        xmlStreamWriter.writeAttribute("start", String.valueOf(sourceSeq.getStart()));
        // cacheExp is written only when StringUtil.isNotEmpty accepts the source expression;
        // otherwise the attribute is left off entirely.
        if (StringUtil.isNotEmpty(sourceSeq.getCacheExp())) {
            xmlStreamWriter.writeAttribute("cacheExp", String.valueOf(sourceSeq.getCacheExp()));
        }
        // 输出对象权限
        Privilege[] privileges = sourceSeq.getPrivileges();
        // The privileges are those of the source sequence, not the destination one. The block is
        // skipped when the array is null or empty.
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

        // Closes Sequence after any Privileges child.
        xmlStreamWriter.writeEndElement();
    }

}
