/*
 * Opens a wizard dialog that monitors one running plugin task. The nested DtsRunningWizard gets
 * the plugin's IPluginer from TransformerRegistry and chooses a compare, estimate or transform
 * execute page by plugin type. It then points that page at the model's execution id. The dialog
 * itself only sets shell style, image, size and title, and enables the cancel button.
 * performFinish and performCancel both return true, so either one closes the dialog.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.plugin.support.gui.wizard.BaseExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.BaseTransformExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.compare.BaseCompareExecuteSimplePage;
import com.norrolix.dts.plugin.support.gui.wizard.estimate.BaseEstimateExecuteSimplePage;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.resource.image.Images;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 执行任务监控对话框
 */
public class DtsRunningDialog extends CommonWizardDialog {
	
	/**
	 * Used only for the title. configureShell reads it when JFace creates the shell during open,
	 * which is after the constructor has assigned it.
	 */
	private Plugin plugin;

	public DtsRunningDialog(Shell parentShell, Plugin plugin, DtsAgentInfo dtsAgentInfo) {
		super(parentShell, new DtsRunningWizard(plugin, dtsAgentInfo));
		this.plugin = plugin;
	}
	
	@Override
	public void setShellStyle(int style) {
		// Adds minimise, maximise and close buttons to whatever style is requested.
		super.setShellStyle(style | SWT.MIN | SWT.MAX | SWT.CLOSE);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setImage(ImageFactory.getImage(Images.DTS));
		super.configureShell(newShell);
		newShell.setSize(950, 660);
		newShell.setText(Messages.getMessage("dts.dialog.dtsRunningDialog.title", new Object[]{plugin.getName()}));
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Control content = super.createContents(parent);
		
		IWizardContainer3 wizardContainer = (IWizardContainer3) getWizard().getContainer();
		// Enabled explicitly once the button bar exists, so the monitor can always be dismissed
		// through cancel.
		wizardContainer.getButton(IDialogConstants.CANCEL_ID).setEnabled(true);
		return content;
	}
	
	
	static class DtsRunningWizard extends AbstractPluginWizard {
		
		public DtsRunningWizard(Plugin model, DtsAgentInfo dtsAgentInfo) {
			
			// The registry lookup uses only type and plugin id, so the instance's id and name are
			// copied from the model onto its metadata.
			IPluginer pluginer = TransformerRegistry.getInstance().getPluginer(model.getType(), model.getPluginId());
			pluginer.getMetaData().setId(model.getId());
			pluginer.getMetaData().setName(model.getName());
			setPluginer(pluginer);
			
			// 根据任务类型选择执行页面
			BaseExecuteSimplePage page = null;
			// COMPARE and ESTIMATE get their own pages; every other plugin type falls through to
			// the transform page.
			if(model.getType() == PluginType.COMPARE){
				page = new BaseCompareExecuteSimplePage();
			}else if (model.getType() == PluginType.ESTIMATE){
				page = new BaseEstimateExecuteSimplePage();
			}else {
				page = new BaseTransformExecuteSimplePage();
			}
			page.setRunningExecuteId(model.getExecuteId());
			
			// Without agent info, no PluginParam is set on the page.
			if(dtsAgentInfo !=null){
				PluginParam pluginParam = new PluginParam(model.getProjectName(), pluginer.getPluginType(), 
						model.getId(), model.getExecuteId(), new DtsAgentInfo[]{dtsAgentInfo});
				pluginParam.setPluginId(pluginer.getId());
				page.setPluginParam(pluginParam);
			}
			
			page.setShowDialoginfo(false);
			addPage(page);
			
			setAboutAvailable(false);
			setHelpAvailable(false);
		}

		/**
		 * Left empty because the single page is already added in the constructor.
		 */
		@Override
		protected void createPages() {
		}

		@Override
		public IWizardPage getStartingPage() {
			return super.getStartingPage();
		}

		public boolean performCancel() {
			return true;
		}

		@Override
		public boolean performFinish() {
			return true;
		}
	}

}
