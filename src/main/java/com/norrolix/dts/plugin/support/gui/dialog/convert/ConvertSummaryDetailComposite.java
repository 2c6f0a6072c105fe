/*
 * Supplies the result table of a conversion run: four columns of task, status and time, with a
 * leading blank column, and opening a row's detail through GUIUtil.
 */
package com.norrolix.dts.plugin.support.gui.dialog.convert;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.wizard.BaseSummaryDetailComposite;

import org.eclipse.swt.widgets.Composite;

public class ConvertSummaryDetailComposite extends BaseSummaryDetailComposite{

	public ConvertSummaryDetailComposite(Composite parent, PluginParam pluginParam) {
		super(parent, pluginParam);
	}

	@Override
	protected String[] getColumnNames(boolean isSummary) {
		// Column 0 has no title; the other three take localized headers.
		String[] names = new String[4];
        names[0] = "";
        names[1] = Messages.getMessage("resulttable.column.task");
        names[2] = Messages.getMessage("resulttable.column.status");
        names[3] = Messages.getMessage("resulttable.column.time");
		return names;
	}

	@Override
	protected void openDetailDialog(Object element) {
		// The shared pluginParam and the clicked row element are passed unchanged to the detail
		// dialog helper.
		GUIUtil.openDetailDialog(getShell(), pluginParam, element);
	}

}
