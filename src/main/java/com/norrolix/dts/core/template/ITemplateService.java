/*
 * Defines the contract for storing, loading, importing and exporting templates as XML files or
 * text, and for notifying listeners of configuration changes. File-based methods take the file or
 * its path, while getXmlText returns the XML instead of writing it.
 */
package com.norrolix.dts.core.template;

import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.Template;

import java.io.File;
import java.io.Reader;
import java.util.List;

public interface ITemplateService {

    public void addTemplate(File file, Template template);

    public void saveTemplates(File file, List<Template> templates);

    public void deleteTemlate(File file, Template templaste);

    public List<Template> getTemplates(File file);

    public List<Template> getTemplates(Reader reader);

    /**
     * Looks up one template by name in the file at xmlPath.
     */
    public Template getTemplate(String xmlPath, String tempName);

    /**
     * Gives the template named oldTemplateName the content of newTemplate.
     */
    public void modifyTemplate(File file, String oldTemplateName, Template newTemplate);

    public List<Template> importTemplates(String fileName);

    public void exportTemplates(String fileName, List<Template> templates);

    public String getXmlText(List<Template> templates);

    void fireConfigChanged();

    void addConfigurationListener(IConfigurationListener clientConfig);

    void removeConfigurationListener(IConfigurationListener listener);
}
