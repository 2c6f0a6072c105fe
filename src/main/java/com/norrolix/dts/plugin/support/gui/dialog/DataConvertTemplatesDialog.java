/*
 * Shows a selectable list of data-conversion templates: the built-in system templates plus any
 * user templates read from the plugin's template XML file. The list is filled in create after the
 * widgets exist, and choosing a template through the composite's config action or through OK
 * passes the first selected element to the afterOk hook before the dialog closes.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.template.DataConvertTemplateService;
import com.norrolix.dts.core.transformer.DataConvertSystemTemplates;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.DataConvertTemplateComposite;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DataConvertTemplatesDialog extends BaseDtsDialog {
	private DataConvertTemplateService dataConvertService = new DataConvertTemplateService();
	private IPluginer pluginer;
	private DataConvertTemplateComposite dataConvertComposite;
	/**
	 * Rebuilt on every create call, so reopening the dialog reloads both sources instead of
	 * appending to an old list.
	 */
	private List<Template> templates= new ArrayList<>();

	public DataConvertTemplatesDialog(Shell parent, IPluginer pluginer) {
		super(parent);
		this.pluginer = pluginer;
	}

	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dts.dialog.DataConvertTemplatesDialog.title"));
		shell.setImage(getParentShell().getImage());
		shell.setSize(750, 600);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.DataConvertTemplatesDialog");
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 4;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		optionsComposite.setLayout(gridLayout);
		optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The composite receives the base directory and the template XML path from the plugin
		// metadata, and its config action is redirected to okPressed, so opening an element
		// selects it and closes the dialog.
		this.dataConvertComposite = new DataConvertTemplateComposite(optionsComposite,
				this.pluginer.getMetaData().getPaths().getBaseDir(-1L, -1L),
				this.pluginer.getMetaData().getPaths().getDataConvertTemplateXmlPath(), false) {
			public void doOpenConfigDialog(Object element) {
				DataConvertTemplatesDialog.this.okPressed();
			}
		};
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 0;
		this.dataConvertComposite.setLayout(gl);
		this.dataConvertComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return rootComposite;
	}

	public void create() {
		super.create();
		// Must run after super.create so that dataConvertComposite has been built by
		// createDialogArea.
		templates = new ArrayList<>();
		templates.addAll(DataConvertSystemTemplates.getSystemTemplates());
		String filePath = this.pluginer.getMetaData().getPaths().getDataConvertTemplateXmlPath();
		File file = new File(filePath);
		// A missing XML file is not an error; the list then holds only the system templates.
		if(file.exists()) {
			templates.addAll(dataConvertService.getTemplates(file));
		}
		this.dataConvertComposite.setElements(templates.toArray());
	}

	/**
	 * Empty hook that receives the chosen template on OK; it is not called when nothing is
	 * selected.
	 */
	public void afterOk(DataConvertTemplate template) {
	}
	@Override
	protected void okPressed() {
		// Only the first selected element is used, and it is cast to DataConvertTemplate although
		// the list is typed as Template.
		if((this.dataConvertComposite.getSelectElements()!=null)&&(this.dataConvertComposite.getSelectElements().length>0)) {
			afterOk((DataConvertTemplate)this.dataConvertComposite.getSelectElements()[0]);
		}
		super.okPressed();
	}
}
