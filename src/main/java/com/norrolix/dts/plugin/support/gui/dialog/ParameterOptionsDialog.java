/*
 * Edits the strategy settings of one TransformItem in an ObjectStrategysComposite. Calls must run
 * in this order: setTransformItem before the dialog opens, then createDialogArea builds the
 * composite, and afterCreate loads the item's strategies into it. On OK, check validates the
 * input, and fill runs only if check passes, before the dialog closes. The data batch strategy
 * gets its own composite; every other strategy uses the default one.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.dts.plugin.support.gui.ObjectStrategysComposite;
import com.norrolix.dts.plugin.support.gui.StrategyComposite;
import com.norrolix.dts.plugin.support.gui.StrategysComposite;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ParameterOptionsDialog extends BaseDtsDialog {

    public ParameterOptionsDialog(Shell parent,  IPluginer pluginer) {
        super(parent);
        this.pluginer = pluginer;
    }

    /**
     * Must be called before the dialog opens, because createOptionComp passes this item to the
     * composite and init reads its strategies.
     */
    public void setTransformItem(TransformItem transformItem) {
        this.transformItem = transformItem;
    }
    
    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dialog.title.parameter"));
        shell.setImage(getParentShell().getImage());
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.ParameterOptionsDialog");
    }

    protected ObjectStrategysComposite strategyComposite;

    @Override
    public Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);

        // Three columns with 10-pixel spacing and margins around the strategy controls.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        rootComposite.setLayout(gridLayout);
        
       createOptionComp(rootComposite);                                         
        return rootComposite;
    }
    
	
	public void createOptionComp(Composite rootComposite) {
		// Built with the item set at creation time; a later setTransformItem does not reach this
		// composite.
		strategyComposite = new ObjectStrategysComposite(rootComposite,
				pluginer, transformItem, null) {
			protected void createConfigComp(Composite rootComposite,
					StrategyConfig config) {
				String text = getConfigShowName(config);
				StrategyComposite comp = null ;
				// Only the data batch config gets a DataBatchComposite built with false. It is
				// stored in strategyCompMap under the config name, and every other config goes to
				// the default builder.
				if (config.getName().equals(ObjectStrategyConfigs.dataBatch.getName())) {
					comp = new StrategyComposite(rootComposite, text, config,
							new StrategysComposite.DataBatchComposite(false));
					comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
					strategyCompMap.put(config.getName(), comp);
				} else {
					super.createConfigComp(rootComposite, config);
				}

			}
			// Overridden with an empty body, so this dialog does not change the enabled state of
			// the strategy controls.
			@Override
			public void setComponentStatus() {
				//noop
			}
		};
	}
    
	@Override
	protected void afterCreate() {
		super.afterCreate();
		// Runs after super.afterCreate, when strategyComposite exists, because init uses it.
		init();
	}
	
    public void init(){
    	strategyComposite.init(transformItem.getStrategys());
    }
    
    protected TransformItem transformItem ;

	private IPluginer pluginer;

    /**
     * Tells the base dialog to show no progress bar.
     */
    protected boolean isShowProgressBar() {
        return false;
    }

    public boolean check() {
		// With no item set, the check passes without asking the composite.
		if(transformItem == null) return true ;
		return strategyComposite.check();
	}
    
    public void fill() {
    	strategyComposite.fill();
    }
    
    /**
     * A failed check keeps the dialog open. fill writes values back only after check passes, and
     * before the dialog closes.
     */
    @Override
    protected void okPressed() {
        if (!check()) {
            return;
        }
        this.fill();
        super.okPressed();
    }
    
}
