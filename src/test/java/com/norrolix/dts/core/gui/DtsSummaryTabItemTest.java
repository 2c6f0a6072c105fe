/*
 * GUI test of the summary tab's agent menu, skipped when no X display is set. The tab starts with
 * one agent, the menu is built once, and then refresh is given two agents. The test asserts that
 * the next menu lists both agents. The shell is disposed in finally whatever happens.
 */
package com.norrolix.dts.core.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrolix.common.gui.tab.CommonTabFolder;
import com.norrolix.dts.agent.model.DtsAgentInfo;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.core.model.PluginType;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The agent menu of the summary tab lists the agents of the latest run.
 */
class DtsSummaryTabItemTest {

	@Test
	void agentMenuFollowsTheAgentsOfANewRun() {
		// SWT needs a display, so without DISPLAY the test is skipped rather than failed.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = new Shell(Display.getDefault());
		try {
			CommonTabFolder folder = new CommonTabFolder(shell, SWT.NONE);
			DtsAgentInfo first = new DtsAgentInfo("127.0.0.1", 9001, "key");
			DtsSummaryTabItem item = new DtsSummaryTabItem(folder,
					new PluginParam("p", PluginType.TRANSFORM, 1, 1, new DtsAgentInfo[] { first }));
			IMenuCreator menuCreator = item.selectAction.getMenuCreator();
			// The menu is built once with the first run's single agent, so the later count shows
			// it was rebuilt and not left as first built.
			menuCreator.getMenu(folder);

			// The second run keeps the first agent and adds one on another address, so the
			// expected count is 2.
			item.refresh(2, new DtsAgentInfo[] { first, new DtsAgentInfo("127.0.0.2", 9001, "key") });
			assertEquals(2, menuCreator.getMenu(folder).getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
