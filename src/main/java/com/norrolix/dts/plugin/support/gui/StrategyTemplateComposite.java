/*
 * Lists the strategy templates for one plugin type in a three-column table on top of the shared
 * template composite. The columns show the name, whether the template is system or user, and a
 * summary of every strategy setting it holds. The class supplies the columns, a
 * StrategyTemplateService and the plugin's system templates. It opens a StrategyTemplateDialog to
 * create a template or to edit the chosen one.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.Globals;
import com.norrolix.dts.core.model.PluginType;
import com.norrolix.dts.core.model.StrategyConfig;
import com.norrolix.dts.core.model.StrategyTemplate;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.template.BaseTemplateService;
import com.norrolix.dts.core.template.StrategyTemplateService;
import com.norrolix.dts.core.transformer.StrategySystemTemplates;
import com.norrolix.dts.plugin.support.gui.dialog.StrategyTemplateDialog;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class StrategyTemplateComposite extends BaseTemplateComposite {

	private PluginType pluginType;

	public StrategyTemplateComposite(Composite parent, PluginType type, String projectPath, String xmlPath,
			boolean canModify) {
		// pluginType and systemTemplates are set only after the base constructor returns, so the
		// table is refreshed here once both are in place.
		super(parent, projectPath, xmlPath, canModify);
		this.pluginType = type;
		this.systemTemplates = StrategySystemTemplates.getSystemTemplates(pluginType);
		refreshCmp();
	}

	@Override
	protected BaseTemplateService createService() {
		return new StrategyTemplateService();
	}

	@Override
	protected String[] getColumnNames() {
		return new String[] { Messages.getMessage("dts.composite.strategyTemplateComposite.tv.col1"),
				Messages.getMessage("dts.composite.strategyTemplateComposite.tv.col2"),
				Messages.getMessage("dts.composite.strategyTemplateComposite.tv.col3") };
	}

	@Override
	protected CommonTableViewer createTableViewer(Composite parent) {
		return new CommonTableViewer(parent) {

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				StrategyTemplate template = (StrategyTemplate) element;
				switch (columnIndex) {
				case 0:
					return Globals.getTemplateName(template);
				case 1:
					// Type 1 marks a system template; every other value is shown as a user
					// template.
					if (template.getType() == 1) {
						return Messages.getMessage("dts.template.type.system");
					} else {
						return Messages.getMessage("dts.template.type.user");
					}
				case 2:
					// Builds entries such as [name]=value joined by a spaced semicolon, so two
					// settings give [A]=1 ; [B]=2. A null list leaves the cell empty.
					List<StrategyConfig> configs = template.getStrategys();
					if (configs == null) {
						return null;
					}
					StringBuilder str = new StringBuilder();
					for (StrategyConfig config : configs) {
						if (str.length() > 0) {
							str.append(" ; ");
						}
						str.append("[");
						// Global settings are named through the template's plugin type. The rest
						// use the object-level name lookup, called with -1.
						if (config.isGlobal()) {
							str.append(Globals.getStrategyConfigShowName(template.getPluginType(), config));
						} else {
							str.append(Globals.getObjectStrategyConfigShowName(-1, config));
						}
						str.append("]=");
						str.append(Globals.getStrategyConfigValueString(config));
					}

					return str.toString();
				default:
					return "";
				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				// Fixed pixel widths: 280 for the name, 80 for the type and 1200 for the long
				// settings summary, with 100 for any other index.
				switch (columnIndex) {
				case 0:
					return 280;
				case 1:
					return 80;
				case 2:
					return 1200;
				default:
					return 100;
				}
			}
		};
	}

	@Override
	protected Template doAdd() {
		StrategyTemplateDialog dlg = new StrategyTemplateDialog(getShell(), pluginType, null, this);
		if (dlg.open() == IDialogConstants.OK_ID) {
			return dlg.getNewTemplate();
		}
		return null;
	}

	@Override
	protected Template doConfig(Template template) {
		// Opens the same dialog on the chosen template. Returns the template it produced on OK, or
		// null on cancel.
		StrategyTemplateDialog dlg = new StrategyTemplateDialog(getShell(), pluginType, (StrategyTemplate) template,
				this);
		if (dlg.open() == IDialogConstants.OK_ID) {
			return dlg.getNewTemplate();
		}
		return null;
	}
}
