/*
 * Edits one plugin configuration file named by a DTSEditorInput. The file is read up to maxLen
 * characters as the baseline text and, when it holds more than 20 characters, is parsed into an
 * IPluginer. A CONVERT plugin gets a ConvertComposite; every other type gets a wizard inside a
 * CommonWizardDialogForm. ConfigurationListener re-serialises the configuration on each change
 * into currentText, and the editor is dirty while that text differs from the baseline or a flag
 * forces it. doSave writes the pages into the configuration and the file, then re-reads the
 * baseline.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.wizard.IWizardPageListener;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.agent.DtsAgentClient;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.gui.wizard.BaseSelectionPage;
import com.norrolix.dts.core.gui.wizard.DTSWizard;
import com.norrolix.dts.core.gui.wizard.IPluginWizard;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.convert.IConverter;
import com.norrolix.dts.plugin.support.gui.ConvertComposite;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecutePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryPage;
import com.norrolix.tool.editor.EditorPartBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class PluginEditor extends EditorPartBase {
    private CommonWizardDialogForm     wizardDialogForm;
    private IPluginer                  pluginer;
    /**
     * Baseline text, read from the configuration file on open and after each save.
     */
    private String                     orginalText;
    /**
     * Text of the configuration as last serialised by the listener, capped at maxLen characters.
     */
    private String                     currentText;
    /**
     * Cap passed to FileUtil.readText and used to cut the serialised text.
     */
    private int                        maxLen      = 0;
    /**
     * Set when the serialised configuration exceeds maxLen bytes. The editor then stays dirty even
     * though the text comparison only sees a cut prefix.
     */
    boolean                            isDirty     = false;
    private ConfigurationListener      configurationListener;
    private IWizard                    wizard;
    private ConvertComposite           sqlConvertComposite;
    /**
     * True when the last serialisation exceeded maxLen; getCurrentText then appends a tip.
     */
    private boolean                    hasMore;

    /**
     * The listener is created once, so the same instance can be removed and added again when the
     * pluginer changes.
     */
    public PluginEditor(int maxLen) {
        this.maxLen = maxLen;
        configurationListener = new ConfigurationListener();
    }

    @Override
    public void createPartControl(Composite parent) {
        DTSEditorInput dtsEditorInput = (DTSEditorInput) getEditorInput();
        File configFile = dtsEditorInput.getPath().toFile();
        try {
            // If the file cannot be read, the baseline is empty.
            orginalText = FileUtil.readText(configFile, "UTF-8", maxLen);
        } catch (IOException e) {
            orginalText = "";
        }
        currentText = orginalText;
        isDirty = false;

        // Files that are unreadable or have 20 characters or fewer are not parsed, and pluginer
        // stays null. A parse failure is printed and also leaves it null. With no pluginer,
        // isDirty is always false.
        if (orginalText != null && orginalText.length() > 20) {
            try {
                pluginer = ConfigurationHandler.parse(configFile);
                pluginer.getConfiguration().addConfigurationListener(configurationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        createContent(parent, dtsEditorInput);
    }

    private void createContent(Composite parent, DTSEditorInput dtsEditorInput) {
        if (dtsEditorInput.getModel().getType() == PluginType.CONVERT) {
            sqlConvertComposite = new ConvertComposite(parent, dtsEditorInput, 4);
            if (pluginer != null) {
                // init runs before fillPage so the pluginer already holds the file path, id and
                // project before the CONVERT page is filled.
                init();
                pluginer.getConfiguration().fillPage(pluginer, "CONVERT");
            }
            // Without a pluginer the composite gets a null converter.
            sqlConvertComposite.setConverter(pluginer == null ? null : (IConverter) pluginer);
            GridLayout gl = new GridLayout(1, false);
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            gl.verticalSpacing = 0;
            sqlConvertComposite.setLayout(gl);
            return;
        } else {
            if (pluginer != null) {
                // The wizard class named by the pluginer is created with the pluginer's own class
                // loader. Wizards that implement IPluginWizard are given the pluginer.
                wizard = (IWizard) ReflectUtil.newInstance(pluginer.getWizard(), pluginer.getClass().getClassLoader());
                if (wizard instanceof IPluginWizard) {
                    ((IPluginWizard) wizard).setPluginer(pluginer);
                }
                // The wizard is also stored on the pluginer under the "wizard" key.
                pluginer.setData("wizard", wizard);
                init();
            } else {
                // With no parsed file, a DTSWizard built from the model is shown. Its selection
                // page later supplies the pluginer in gotoNextPage.
                DTSWizard dtsWizard = new DTSWizard(dtsEditorInput.getModel());
                dtsWizard.setAboutAvailable(false);
                dtsWizard.setHelpAvailable(false);
                wizard = dtsWizard;
            }

            wizardDialogForm = new CommonWizardDialogForm(parent, SWT.NONE, wizard);
            wizardDialogForm.addWizardPageListener(new IWizardPageListener() {
                @Override
                public void gotoPreviousPage(IWizardPage page) {
                    if (pluginer == null) {
                        return;
                    }

                    // Going back reloads the configuration document from the file if it was
                    // cleared, for example after the summary page saved. On failure the document
                    // stays null.
                    if (pluginer.getMetaData().getConfigDocument() == null) {
                        try {
                            pluginer.getMetaData().setConfigDocument(
                                    ConfigurationHandler.getConfigDoc(((DTSEditorInput) getEditorInput()).getPath()
                                            .toFile()));
                        } catch (Exception e) {
                            pluginer.getMetaData().setConfigDocument(null);
                        }
                    }
                }

                @Override
                public void gotoNextPage(IWizardPage page) {
                    // Choosing a plugin replaces the pluginer and moves the shared listener to its
                    // configuration. Removing before adding keeps the listener from being
                    // registered twice on the same configuration. Both texts are reset to "", so
                    // the editor stays clean until the first change.
                    if (page instanceof BaseSelectionPage) {
                        BaseSelectionPage selectionPage = (BaseSelectionPage) page;
                        pluginer = selectionPage.getCurrentPluginer();
                        pluginer.getConfiguration().removeConfigurationListener(configurationListener);
                        pluginer.getConfiguration().addConfigurationListener(configurationListener);
                        orginalText = "";
                        currentText = "";
                        isDirty = false;
                        init();
                    }

                    if (page instanceof AbstractPluginWizardPage
                            && ((AbstractPluginWizardPage) page).canSavePageMetadata()) {
                        ((AbstractPluginWizardPage) page).savePageMetadata();
                    }

                    // Leaving the summary page saves the file, then drops the configuration
                    // document so the next use reloads it from disk.
                    if (page instanceof BaseSummaryPage) {
                        doSave(null);
                        pluginer.getMetaData().setConfigDocument(null);
                    }
                }
            });
            wizardDialogForm.setCancelAvailable(false);
            wizardDialogForm.open();

            // For remote execution, the main agent is asked for an execution already running for
            // this plugin. A positive id opens the "Execute_Summary" page on that execution. Any
            // failure is ignored so the editor still opens normally.
            if (pluginer != null && pluginer.getMetaData().getConfig().remoteExecute.getValue()) {
                try {
                    long runningExecuteId = DtsAgentClient.getRunningExecuteId(pluginer.getMetaData().getConfig()
                            .getMainAgent(), pluginer.getPluginType(), pluginer.getMetaData().getId());

                    if (runningExecuteId > 0) {
                        BaseExecutePage page = (BaseExecutePage) wizard.getPage("Execute_Summary");
                        page.setRunningExecuteId(runningExecuteId);
                        wizardDialogForm.showPage(page);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the editor input's file path, plugin id, project, name and history limit into the
     * pluginer, then registers it. A TRANSFORM plugin also gets datatype.xml from the same
     * directory: for /p/a/job.xml that is /p/a/datatype.xml.
     */
    private void init() {
        DTSEditorInput dtsEditorInput = (DTSEditorInput) getEditorInput();
        File configFile = dtsEditorInput.getPath().toFile();
        if (dtsEditorInput.getModel().getType() == PluginType.TRANSFORM) {
            pluginer.setData("dataTypeMapFile", new File(configFile.getParent(), "datatype.xml").getAbsolutePath());
        }
        pluginer.setData("configfile", configFile.getAbsolutePath());
        pluginer.getMetaData().setId(dtsEditorInput.getPluginId());
        pluginer.setProjectName(dtsEditorInput.getProjectName());
        pluginer.setProjectId(dtsEditorInput.getProjectId());
        pluginer.getMetaData().setName(dtsEditorInput.getName());
        pluginer.getMetaData().setMaxSaveHistoryCount(dtsEditorInput.getMaxSaveHistoryCount());
        pluginer.setBundleURLConverter(GUIUtil.getBundleURLConverter());
        IPluginer.registerPluginer(pluginer);
    }

    @Override
    public void dispose() {
        // The wizard is created by this editor, so it is disposed here along with the part.
        if (wizard != null) {
            wizard.dispose();
        }
        super.dispose();
    }

    public IPluginer getPluginer() {
        return pluginer;
    }

    public IWizardPage getCurrentPage() {
        if (wizardDialogForm == null) {
            return null;
        }
        return wizardDialogForm.getCurrentPage();
    }

    /**
     * When output was cut, a line separator, "..." and a localised tip follow the capped text.
     */
    public String getCurrentText() {
        if (hasMore) {
            return currentText + StringUtil.LINE_SEPARATOR + "..."
                    + Messages.getMessage("dts.editor.pluginEditor.currentText.hasMore.tip");
        } else {
            return currentText;
        }
    }

    @Override
    protected Control getControl() {
        if (sqlConvertComposite != null) {
            return sqlConvertComposite;
        } else {
            return wizardDialogForm.getControl();
        }

    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Steps run in order: load the configuration document if it is missing, let the current
        // wizard page build and write its metadata, write the CONVERT page for converters, then
        // serialise the whole configuration over the file.
        IWizardPage wizardPage = getCurrentPage();
        if (pluginer.getMetaData().getConfigDocument() == null) {
            pluginer.getMetaData().setConfigDocument(
                    ConfigurationHandler.getConfigDoc(((DTSEditorInput) getEditorInput()).getPath().toFile()));
        }
        if (wizardPage instanceof AbstractPluginWizardPage) {
            ((AbstractPluginWizardPage) wizardPage).createPageMetadata();
            pluginer.getConfiguration().writePage(pluginer, wizardPage.getName());
        }
        DTSEditorInput dtsEditorInput = (DTSEditorInput) getEditorInput();
        if (dtsEditorInput.getModel().getType() == PluginType.CONVERT) {
            pluginer.getConfiguration().writePage(pluginer, "CONVERT");
        }

        File configFile = dtsEditorInput.getPath().toFile();

        try {
            // The stream opened with false replaces the file's contents rather than appending to
            // them.
            pluginer.getConfiguration().write(pluginer,
                    new FileOutputStream(configFile, false));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, the monitor is cancelled and the baseline is left
            // unchanged, so the editor stays dirty.
            if (monitor != null) {
                monitor.setCanceled(true);
            }
            return;
        }

        try {
            orginalText = FileUtil.readText(configFile, "UTF-8", maxLen);
        } catch (IOException e) {
            orginalText = "";
        }

        // Re-reading the file makes current text equal the baseline; clearing the flag and firing
        // PROP_DIRTY then clears the dirty marker.
        currentText = orginalText;
        isDirty = false;
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    @Override
    public void doSaveAs() {
    }

    public boolean isDirty() {
        if (pluginer == null) {
            return false;
        }

        // The editor is dirty when the flag is set, or when the current text is non-null and
        // differs from the baseline.
        if (isDirty || (currentText != null && !currentText.equals(orginalText))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Each change re-serialises the whole configuration into an in-memory buffer. The dirty
     * notification is queued on the UI thread with asyncExec.
     */
    class ConfigurationListener implements IConfigurationListener {
        @Override
        public void configChanged() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            pluginer.getConfiguration().write(pluginer, bos);
            hasMore = false;
            // Example: with maxLen 1000 and 1500 bytes written, hasMore and isDirty become true
            // and currentText is cut to its first 1000 characters. The check counts bytes, but the
            // cut counts characters.
            if (bos.size() > maxLen) {
                isDirty = true;
                hasMore = true;
            }

            try {
                currentText = new String(bos.toByteArray(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (hasMore && currentText.length() > maxLen) {
                currentText = currentText.substring(0, maxLen);
            }
            getControl().getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    firePropertyChange(IEditorPart.PROP_DIRTY);
                }
            });
        }
    }

}
