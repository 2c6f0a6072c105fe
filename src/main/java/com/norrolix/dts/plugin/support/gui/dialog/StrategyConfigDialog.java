/*
 * Edits one plugin's strategy settings in a scrolling StrategysComposite and saves them into the
 * plugin's "Config" page on OK. create() loads the composite from the plugin metadata's config
 * strategies once the widgets exist. Two extra buttons work on templates stored in the plugin's
 * strategy-template XML file. Import picks a template in a nested dialog, copies its strategies
 * onto the composite's configs and redraws them. Save-as first fills the current UI values into
 * the configs, then asks for a new unique name and appends a template built from them.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyConfigs;
import com.norrolix.dts.core.model.StrategyTemplate;
import com.norrolix.dts.core.template.StrategyTemplateService;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.StrategyTemplateComposite;
import com.norrolix.dts.plugin.support.gui.StrategysComposite;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StrategyConfigDialog extends BaseDtsDialog{
	
	private IPluginer pluginer; 
	
	private StrategysComposite strategysComposite;
	
	/**
	 * Custom button IDs used by createButtonsForButtonBar and dispatched in buttonPressed.
	 */
	private static final int BUTTON_IMPORT = 111; 
	
	private static final int BUTTON_SAVE = 112; 
	
	private List<StrategyConfig> configs;
	
	public StrategyConfigDialog(Shell parent, IPluginer pluginer, List<StrategyConfig> configs) {
		super(parent);
		this.pluginer = pluginer;
		this.configs = configs;
	}

	@Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.getMessage("dts.dialog.strategyConfigDialog.title", 
        		new Object[] {Globals.getPluginTypeName(pluginer.getPluginType()),
        		pluginer.getMetaData().getName()}));
        shell.setImage(ImageFactory.getImage(Images.EDIT));
        shell.setSize(850, 830);
        // The help context is chosen by plugin type; any other plugin type gets no help context.
        if (pluginer.getPluginType() == PluginType.TRANSFORM) {
        	WorkbenchManager.setHelp(shell, "com.norrolix.dts.TransformStrategyConfigDialog");
        } else if (pluginer.getPluginType() == PluginType.ESTIMATE) {
        	WorkbenchManager.setHelp(shell, "com.norrolix.dts.EstimateStrategyConfigDialog");
        } else if (pluginer.getPluginType() == PluginType.COMPARE) {
        	WorkbenchManager.setHelp(shell, "com.norrolix.dts.CompareStrategyConfigDialog");
        }
    }
	
	@Override
    protected Control createDialogArea(Composite parent) {
		// Both expand flags plus the minimum size below make the content fill the dialog when it
		// is large. Scrollbars appear once the shell shrinks below the content's preferred size.
		ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		scrolledComposite.setLayout(gridLayout);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		Composite rootComposite = new Composite(scrolledComposite, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 5;
		rootComposite.setLayout(gridLayout);
		
		strategysComposite = new StrategysComposite(rootComposite, pluginer, configs, null);
		scrolledComposite.setContent(rootComposite);
		// -1 is SWT.DEFAULT, so the minimum size is the root's preferred size as measured here,
		// before initDialog fills in values.
		scrolledComposite.setMinSize(rootComposite.computeSize(-1, -1));
		
		return rootComposite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, BUTTON_IMPORT, Messages.getMessage("dts.dialog.strategyConfig.button.importTemplate"), false);
		createButton(parent, BUTTON_SAVE, Messages.getMessage("dts.dialog.strategyConfig.button.saveAsTemplate"), false);
		// The template buttons are created before the inherited ones, so they sit ahead of them in
		// the button bar.
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
    protected void buttonPressed(int buttonId) {
		if (buttonId == BUTTON_IMPORT) {
			importTemplate();
		} 
		if (buttonId == BUTTON_SAVE) {
			saveAsTempate();
		}
		// super is called for every id, so OK and Cancel still reach their normal handling after
		// the custom branches.
		super.buttonPressed(buttonId);
	}
	
	private void importTemplate() {
		ImportTemplateDialog dlg = new ImportTemplateDialog(getShell());
		if(dlg.open() == Dialog.OK) {
			StrategyTemplate template = dlg.getTemplate();
			// Template values are written into the composite's own config objects and then
			// re-rendered by init; nothing is saved until OK.
			StrategyConfigs.applyStrategyConfigs(
					strategysComposite.getAllConfigStrategys(),
                    template.getStrategys());			
			strategysComposite.init(strategysComposite.getAllConfigStrategys());
		}
	}
	
	private void saveAsTempate() {
		// fill runs first so that getAllConfigStrategys, read later by SaveAsTemplateDialog, holds
		// the values currently on screen.
		strategysComposite.fill();
		SaveAsTemplateDialog dlg = new SaveAsTemplateDialog(getShell());
		dlg.open();
	}

	@Override
	public void create() {
		super.create();
		initDialog();
	}
	
    private void initDialog() {        
		// Runs from create(), after super.create() has built the dialog area, so
		// strategysComposite already exists here.
		strategysComposite.init(pluginer.getMetaData().getConfig().getStrategys());
    }
    
	@Override
	protected void okPressed() {
		// Validation failure leaves the dialog open. Only after check passes are UI values filled
		// into the configs and the page written.
		if (!strategysComposite.check()) {
        	return;
        }
		strategysComposite.fill();
        pluginer.getConfiguration().writePage(pluginer, "Config");
        super.okPressed();
	}
	
	/**
	 * Lists the templates for this plugin type from the strategy-template XML file and returns the
	 * first selected one through getTemplate.
	 */
	class ImportTemplateDialog extends BaseDtsDialog
	{
		private StrategyTemplateComposite strategyTemplateComp;
		
		private StrategyTemplate template;

		public ImportTemplateDialog(Shell parent) {
			super(parent);
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.getMessage("dts.dialog.importTemplate.title"));
			newShell.setSize(750, 450);				
			WorkbenchManager.setHelp(newShell,"com.norrolix.dts.ImportTemplateDialog");
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite root = (Composite)super.createDialogArea(parent);
			strategyTemplateComp = new StrategyTemplateComposite(root, 
					StrategyConfigDialog.this.pluginer.getPluginType(), 
			        StrategyConfigDialog.this.pluginer.getMetaData().getPaths().getBaseDir(-1, -1),
			        StrategyConfigDialog.this.pluginer.getMetaData().getPaths().getStrategyTemplateXmlPath(),
			        false)
			{

				@Override
				protected void doOpenConfigDialog(Object element)
				{
					// Opening an element in the list acts like pressing OK, so it goes through the
					// same selection check.
					ImportTemplateDialog.this.okPressed();
				}};
			strategyTemplateComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout gl = new GridLayout(1, false);
			gl.marginHeight = 0;
			gl.marginWidth = 0;
			gl.verticalSpacing = 0;
			strategyTemplateComp.setLayout(gl);
			return root;
		}
		
		@Override
		protected void okPressed() {
			Object[] selectElements = strategyTemplateComp.getSelectElements();
			// With nothing selected an error is shown and the dialog stays open; with several
			// selected only the first is used.
			if (selectElements == null || selectElements.length == 0) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("dts.dialog.importTemplate.noTemplate"));
				return;
			}
			template = (StrategyTemplate)selectElements[0];
			super.okPressed();
		}
		
		/**
		 * Set only by a successful OK, so it is null if the dialog was cancelled.
		 */
		public StrategyTemplate getTemplate() {
			return this.template;
		}
	}
	
	/**
	 * Asks for a template name and appends the outer dialog's current strategies to the template
	 * XML under that name.
	 */
	class SaveAsTemplateDialog extends BaseDtsDialog {
		
		private Text text;

		public SaveAsTemplateDialog(Shell parent) {
			super(parent);
		}
		
		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(Messages.getMessage("dts.dialog.saveAsTemplate.title"));
			newShell.setSize(500, 150);				
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite root = (Composite)super.createDialogArea(parent);
			GridLayout gl = new GridLayout(2, false);
			root.setLayout(gl);
			Label label = new Label(root, SWT.NONE);
			label.setText(Messages.getMessage("dts.dialog.saveAsTemplate.label.name"));
			text = new Text(root, SWT.BORDER);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
			text.setLayoutData(gd);
			return root;
		}
		
		@Override
		protected void okPressed() {
			String name = text.getText();
			// An empty name and a name already present in the XML file both show an error and keep
			// the dialog open for another try.
			if (StringUtil.isEmpty(name)) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("dts.dialog.saveAsTemplate.name_is_empty"));
				return;
			}
			StrategyTemplateService service = new StrategyTemplateService();
			String xmlPath = StrategyConfigDialog.this.pluginer.getMetaData().getPaths().getStrategyTemplateXmlPath();
			if (service.getTemplate(xmlPath, name) != null) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("dts.dialog.saveAsTemplate.name_is_exist"));
				return;
			}
			StrategyTemplate template = new StrategyTemplate();
			template.setName(name);
			template.setPluginType(StrategyConfigDialog.this.pluginer.getPluginType());
			// These strategies were filled from the UI by saveAsTempate just before this dialog
			// opened.
			template.setStrategys(StrategyConfigDialog.this.strategysComposite.getAllConfigStrategys());
			// The dialog closes only after a successful write; on any exception the error is shown
			// and the dialog stays open.
			try {
				service.addTemplate(new File(xmlPath), template);
				SimpleMessageDialog.openInformation(getShell(), 
						Messages.getMessage("dts.dialog.saveAsTemplate.save_success"));
				super.okPressed();
			} catch (Exception e) {
				ExceptionDialog.showException(getShell(), 
						Messages.getMessage("dts.dialog.saveAsTemplate.save_fail"),
						e);
			}
		}
		
	}
	
}
