/*
 * Destination connection page of the dm6 wizard. It marks the shared DmPage as not the source,
 * allows database selection, turns off compression and OS-auth editing, and sets default port
 * 12345 and type "dm6".
 */
package com.norrolix.dts.plugin.dm6.dm6.gui.wizard;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.wizard.DmPage;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

public class DestPage extends DmPage {
	public DestPage() {
		super("Destination", Messages.getMessage("common.page.title.dest"));
		this.setSourcePage(false);
	}

	@Override
	protected boolean supportDatabase() {
		return true;
	}

	@Override
	protected boolean supportCompress() {
		return false;
	}

	@Override
	protected int getDefaultPort() {
		return 12345;
	}

	@Override
	protected boolean supportOSAuthEdit() {
		return false;
	}

	@Override
	protected String getDmType() {
		return "dm6";
	}
	
	@Override
	public void performHelp() {
		// Inside a dialog container, help opens for the page's context id, or general help when
		// that id is null; otherwise the fixed destination help id is bound to the page control.
		if (isDialogContainer()){
			String id = getHelpContextId();
			if (id != null){
				HelpSystem.displayHelp(id);
			}else{
				HelpSystem.displayHelp();
			}
		}else{
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.DatabaseDestPageDm6");
		}
	}
}
