/*
 * Maps data-conversion templates to and from template XML elements for BaseTemplateService.
 * Reading copies each non-empty attribute into a DataConvertTemplate and turns each param child of
 * params into a ConvertFunParam. Writing emits the same attribute names, so what is saved is read
 * back under the same names. Three attributes differ from the setters they feed: policyName holds
 * policyFun, dynMaskName holds dynMaskFun and dbFunExp holds funExp.
 */
package com.norrolix.dts.core.template;

import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.ConvertFunParam;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.core.model.Template;

import java.util.ArrayList;
import java.util.List;

public class DataConvertTemplateService extends BaseTemplateService {


    @Override
    public Template doGetTempLate(Object node) {
        DataConvertTemplate convertTemplate = new DataConvertTemplate();

        // Empty or absent attributes are skipped, leaving that field as DataConvertTemplate starts
        // it.
        String name = xmlReader.getAttributeValue(node, "name");
        if (StringUtil.isNotEmpty(name)) {
            convertTemplate.setName(name);
        }

        String category = xmlReader.getAttributeValue(node, "category");
        if (StringUtil.isNotEmpty(category)) {
            // valueOf needs the exact enum constant name and throws IllegalArgumentException for
            // any other non-empty text. doSaveTemplate writes name(), so saved values load back.
            convertTemplate.setCategory(DataConvertType.valueOf(category));
        }

        String funName = xmlReader.getAttributeValue(node, "funName");
        if (StringUtil.isNotEmpty(funName)) {
            convertTemplate.setFunName(funName);
        }

        String policyFun = xmlReader.getAttributeValue(node, "policyName");
        if (StringUtil.isNotEmpty(policyFun)) {
            convertTemplate.setPolicyFun(policyFun);
        }

        String dynMaskName = xmlReader.getAttributeValue(node, "dynMaskName");
        if (StringUtil.isNotEmpty(dynMaskName)) {
            convertTemplate.setDynMaskFun(dynMaskName);
        }

        String dbFunExp = xmlReader.getAttributeValue(node, "dbFunExp");
        if (StringUtil.isNotEmpty(dbFunExp)) {
            convertTemplate.setFunExp(dbFunExp);
        }

        String jarFileName = xmlReader.getAttributeValue(node, "jarFileName");
        if (StringUtil.isNotEmpty(jarFileName)) {
            convertTemplate.setJarFileName(jarFileName);
        }

        // The params element is read first, then its param children, keeping their order.
        Object paramsNode = xmlReader.getNode(node, "params");
        List<Object> paramNodes = xmlReader.getNodeList(paramsNode, "param");
        List<ConvertFunParam> params = new ArrayList<ConvertFunParam>();
        for (Object paramNode : paramNodes) {
            ConvertFunParam param = new ConvertFunParam();
            String paramName = xmlReader.getAttributeValue(paramNode, "name");
            if (StringUtil.isNotEmpty(paramName)) {
                param.setName(paramName);
            }
            String paramType = xmlReader.getAttributeValue(paramNode, "type");
            if (StringUtil.isNotEmpty(paramType)) {
                param.setType(paramType);
            }
            String value = xmlReader.getAttributeValue(paramNode, "value");
            // Unlike the other attributes, value is kept when empty, so an explicitly empty value
            // survives a load.
            if (value != null) {
                param.setValue(value);
            }
            // Every param element yields a parameter, even one with no attributes.
            params.add(param);
        }
        convertTemplate.setParams(params);
        return convertTemplate;
    }

    @Override
    public void doSaveTemplate(Object templateElement, Template template) {
        DataConvertTemplate model = (DataConvertTemplate) template;
        xmlWriter.addAttribute(templateElement, "name", model.getName());
        xmlWriter.addAttribute(templateElement, "funName", model.getFunName());
        // getCategory must be non-null here, or name() throws a NullPointerException.
        xmlWriter.addAttribute(templateElement, "category", model.getCategory().name());
        xmlWriter.addAttribute(templateElement, "policyName", model.getPolicyFun());
        xmlWriter.addAttribute(templateElement, "dynMaskName", model.getDynMaskFun());
        xmlWriter.addAttribute(templateElement, "dbFunExp", model.getFunExp());
        xmlWriter.addAttribute(templateElement, "jarFileName", model.getJarFileName());
        Object paramsNode = xmlWriter.addChildElement(templateElement, "params");
        for (ConvertFunParam param : model.getParams()) {
            Object paramElement = xmlWriter.addChildElement(paramsNode, "param");
            // A parameter with an empty name still gets a param element but no attributes, and it
            // reads back as a parameter with nothing set.
            if (StringUtil.isNotEmpty(param.getName())) {
                xmlWriter.addAttribute(paramElement, "name", param.getName());
                xmlWriter.addAttribute(paramElement, "type", param.getType());
                xmlWriter.addAttribute(paramElement, "value", param.getValue());
            }
        }
    }
}
