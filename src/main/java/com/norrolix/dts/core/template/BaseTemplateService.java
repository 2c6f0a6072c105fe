/*
 * Stores templates in an XML file whose root templates element holds one template element per
 * entry, reading and writing it with the dom4j reader and writer from XMLHandlerFactory.
 * Subclasses supply the two mappings: doGetTempLate turns an element into a Template, and
 * doSaveTemplate turns a Template into an element. Every load and save goes through these
 * mappings. Most operations parse the file anew on each call. getTemplates(File), getTemplate and
 * addTemplate first create the file with an empty root when it is missing. Listeners registered
 * here are notified only when fireConfigChanged is called.
 */
package com.norrolix.dts.core.template;

import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.common.xml.XMLWriter;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.util.CompatibleUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class BaseTemplateService implements ITemplateService {

    /**
     * These are shared with subclasses, so their mapping methods read and write elements with the
     * same handlers.
     */
    protected XMLReader xmlReader;
    protected XMLWriter xmlWriter;

    /**
     * Listeners are notified in registration order. A listener added twice is notified twice, and
     * remove drops one occurrence at a time.
     */
    private List<IConfigurationListener> listeners = new ArrayList<IConfigurationListener>();

    private static final String NODE_TEMPLATES = "templates";
    private static final String NODE_TEMPLATE = "template";

    private static final String ENCODING = "UTF-8";

    public BaseTemplateService() {
        this.xmlReader = XMLHandlerFactory.getDom4jXMLReader();
        this.xmlWriter = XMLHandlerFactory.getDom4jXMLWriter();
    }

    @Override
    public void addConfigurationListener(IConfigurationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeConfigurationListener(IConfigurationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireConfigChanged() {
        for (IConfigurationListener listener : listeners) {
            listener.configChanged();
        }
    }

    @Override
    public List<Template> getTemplates(File file) {
        // For a missing file, an empty root is written to disk before loading. The result is an
        // empty list, and the file exists afterwards.
        Object doc = null;
        if (!file.exists()) {
            doc = xmlWriter.createDocument();
            xmlWriter.addChildElement(doc, NODE_TEMPLATES);
            xmlWriter.write(doc, file, ENCODING);
        } else {
            doc = CompatibleUtil.parse(xmlReader, file);
        }
        return doGetTemplates(doc);
    }

    @Override
    public Template getTemplate(String xmlPath, String tempName) {
        File file = new File(xmlPath);
        Object doc = null;
        if (!file.exists()) {
            doc = xmlWriter.createDocument();
            xmlWriter.addChildElement(doc, NODE_TEMPLATES);
            xmlWriter.write(doc, file, ENCODING);
        } else {
            doc = CompatibleUtil.parse(xmlReader, file);
        }
        List<Template> templates = doGetTemplates(doc);
        // Names must match exactly, including case. With duplicates, the first in file order wins,
        // and no match gives null.
        Optional<Template> optional = templates.stream().filter(template -> template.getName().equals(tempName))
                .findFirst();
        if (optional.isPresent()) {
            return optional.get();

        }
        return null;
    }

    protected abstract Template doGetTempLate(Object node);

    private List<Template> doGetTemplates(Object doc) {
        // The path templates/template is resolved from the document root.
        String path = NODE_TEMPLATES + "/" + NODE_TEMPLATE;
        List<Object> nodes = xmlReader.getNodeList(doc, path);
        List<Template> templates = new ArrayList<Template>();
        // One Template is produced per element, in document order.
        for (int i = 0; i < nodes.size(); i++) {
            Template temp = doGetTempLate(nodes.get(i));
            templates.add(temp);
        }
        return templates;
    }

    @Override
    public void deleteTemlate(File file, Template templaste) {
        // Every template element whose name attribute equals the given name is removed, so
        // duplicates go together. The file is rewritten even when nothing matched.
        String path = NODE_TEMPLATES + "/" + NODE_TEMPLATE;
        Object doc = CompatibleUtil.parse(xmlReader, file);
        List<Object> templateNodes = xmlReader.getNodeList(doc, path);
        for (Object templateElement : templateNodes) {
            String name = xmlReader.getAttributeValue(templateElement, "name");
            if (name.equals(templaste.getName())) {
                xmlWriter.removeNode(templateElement);
            }
        }
        xmlWriter.write(doc, file, ENCODING);
    }

    @Override
    public void addTemplate(File file, Template template) {
        Object doc = null;

        if (!file.exists()) {
            doc = xmlWriter.createDocument();
            xmlWriter.addChildElement(doc, NODE_TEMPLATES);
            xmlWriter.write(doc, file, ENCODING);
        } else {
            doc = CompatibleUtil.parse(xmlReader, file);
        }

        // The new element goes after the existing ones, with no check for a duplicate name.
        Object templatesNode = xmlReader.getNode(doc, NODE_TEMPLATES);
        Object tempElement = xmlWriter.addChildElement(templatesNode, NODE_TEMPLATE);
        this.doSaveTemplate(tempElement, template);
        xmlWriter.write(doc, file, ENCODING);
    }

    @Override
    public void modifyTemplate(File file, String oldTemplateName, Template newTemplate) {
        List<Template> templates = getTemplates(file);
        // Every template named oldTemplateName receives newTemplate's content through copyTo, and
        // then the whole list is written back. An unknown name rewrites the file with the same
        // templates.
        templates.stream().filter(template -> template.getName().equals(oldTemplateName))
                .forEach(template -> newTemplate.copyTo(template));
        saveTemplates(file, templates);
    }

    @Override
    public void saveTemplates(File file, List<Template> templates) {
        // The file is cleared first by deleting each existing template by name, and each deletion
        // parses and rewrites the file. The reparsed document then gets the new list appended, so
        // an empty list leaves a bare root.
        List<Template> existTemplates = this.getTemplates(file);
        for (Template template : existTemplates) {
            deleteTemlate(file, template);
        }
        Object doc = CompatibleUtil.parse(xmlReader, file);
        Object templatesNode = xmlReader.getNode(doc, NODE_TEMPLATES);
        if (templates.size() > 0) {
            for (int i = 0; i < templates.size(); i++) {
                Object tempElement = xmlWriter.addChildElement(templatesNode, NODE_TEMPLATE);
                doSaveTemplate(tempElement, templates.get(i));
                // The file is written after each append, and the final contents equal those of a
                // single write at the end.
                xmlWriter.write(doc, file, ENCODING);
            }
        }
    }

    @Override
    public void exportTemplates(String fileName, List<Template> templates) {
        File destFile = new File(fileName);
        // This replaces whatever templates the target file already holds; a missing file is
        // created first by saveTemplates.
        saveTemplates(destFile, templates);
    }

    @Override
    public List<Template> importTemplates(String fileName) {
        File destFile = new File(fileName);
        // Unlike getTemplates(File), this does not check that the file exists first.
        Object doc = CompatibleUtil.parse(xmlReader, destFile);
        return doGetTemplates(doc);
    }

    protected abstract void doSaveTemplate(Object templateElement, Template template);

    /**
     * Builds the same templates/template structure in memory without touching disk; an empty list
     * gives a bare root.
     */
    public Object createTemplateDoc(List<Template> templates) {
        Object doc = xmlWriter.createDocument();
        xmlWriter.addChildElement(doc, NODE_TEMPLATES);
        Object templatesNode = xmlReader.getNode(doc, NODE_TEMPLATES);
        if (templates.size() > 0) {
            for (int i = 0; i < templates.size(); i++) {
                Object tempElement = xmlWriter.addChildElement(templatesNode, NODE_TEMPLATE);
                doSaveTemplate(tempElement, templates.get(i));
            }
        } else {
            return doc;
        }
        return doc;
    }

    @Override
    public String getXmlText(List<Template> templates) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
        Object doc = createTemplateDoc(templates);
        String xmlFileText = "";
        // Every Java platform must support UTF-8, so the empty-string fallback in the catch is not
        // reached in practice.
        try {
            xmlWriter.write(doc, bos, ENCODING);
            xmlFileText = new String(bos.toByteArray(), ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return xmlFileText;
    }

    @Override
    public List<Template> getTemplates(Reader reader) {
        Object doc = xmlReader.parse(reader);
        return doGetTemplates(doc);
    }
}
