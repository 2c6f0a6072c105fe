/*
 * Builds the top-level wizard, choosing its pages from the plugin model's type, and remembers the
 * model for its project name. A compare or estimate model gets one selection page with forced
 * Previous and Next buttons; any other model, or none, gets a home page followed by transformer
 * selection. Help is routed by container type, and disposal destroys every registered transformer.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerRegistry;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;

/**
 * <b>Function：</b>The describe and the content of the wizard
 */
public class DTSWizard extends CommonWizard {
	
	private Plugin model;

	/**
	 * Constructs dts wizard by model.
	 * @param model Plugin
	 */
	public DTSWizard(Plugin model) {
		this.model = model;
		
		// Forcing the buttons keeps Previous and Next visible even though this wizard holds only
		// one page.
		if (model !=null && model.getType() == PluginType.COMPARE) {
			setForcePreviousAndNextButtons(true);
			addPage(new ComparatorSelectionPage());
		} else if (model !=null && model.getType() == PluginType.ESTIMATE) {
			setForcePreviousAndNextButtons(true);
			addPage(new EstimaterSelectionPage());
		} else {
			addPage(new HomePage());
			addPage(new TransformerSelectionPage());			
		}
		setWindowTitle(Messages.getMessage("dts.title"));
		setAboutAvailable(true);
		setHelpAvailable(true);
	}
	
	@Override
	public void setHelp(Control control, String contextId) {
		// Help is bound through HelpSystem when the wizard runs in a WizardDialog and through the
		// workbench otherwise.
		if (getContainer() instanceof WizardDialog) {
			HelpSystem.setHelp(control, contextId);
		} else {
			WorkbenchManager.setHelp(control, contextId);
		}
	}
	
	@Override
	public void dispose() {
		// Destroys every transformer in the registry, not only those used here, before the parent
		// disposes.
		for (ITransformer transformer: TransformerRegistry.getInstance().getTransformers()) {
			transformer.destroy();
		}
		super.dispose();
	}

	/**
	  * Return project name of model.
	  * @return String project name
	  */
	public String getProjectName() {
		// A null model gives a null project name, which BaseSelectionPage passes on to pluginers
		// parsed from a config file.
		if (model == null) {
			return null;
		}
		return model.getProjectName();
	}

}
