package com.norrolix.common.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The page flow of a CommonWizard in a CommonWizardDialog: pages are built when first shown, a
 * page can refuse to be left, listeners are told of the page left, and Finish moves forward
 * without closing while a next page exists.
 */
class CommonWizardTest {

	@Test
	void pageFlowFollowsThePageHooks() {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			RecordingPage first = new RecordingPage("first");
			RecordingPage second = new RecordingPage("second");
			RecordingPage third = new RecordingPage("third");
			CommonWizard wizard = new CommonWizard();
			wizard.addPage(first);
			wizard.addPage(second);
			wizard.addPage(third);
			CommonWizardDialog dialog = new CommonWizardDialog(shell, wizard);
			final List<String> left = new ArrayList<String>();
			dialog.addWizardPageListener(new IWizardPageListener() {
				public void gotoPreviousPage(IWizardPage page) {
					left.add("back:" + page.getName());
				}

				public void gotoNextPage(IWizardPage page) {
					left.add("next:" + page.getName());
				}
			});
			dialog.create();

			// Only the shown page is built; it was told and its refresh flag cleared.
			assertEquals(1, first.built);
			assertEquals(0, second.built);
			assertEquals(1, first.shown);
			assertFalse(first.isNeedRefresh());

			// A page refusing in beforeNextPageShow keeps the wizard on it.
			first.allowNext = false;
			dialog.nextPressed();
			assertSame(first, dialog.getCurrentPage());
			assertTrue(left.isEmpty());

			first.allowNext = true;
			dialog.nextPressed();
			assertSame(second, dialog.getCurrentPage());
			assertSame(first, second.getPreviousPage());
			assertEquals(1, second.built);
			assertEquals(List.of("next:first"), left);

			// Finish is off until a page allows it, then moves forward and keeps the dialog.
			assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
			wizard.setCanFinish(true);
			dialog.updateButtons();
			dialog.getButton(IDialogConstants.FINISH_ID).notifyListeners(SWT.Selection, new Event());
			assertSame(third, dialog.getCurrentPage());
			assertFalse(dialog.getShell().isDisposed());
			assertEquals(List.of("next:first", "next:second"), left);

			// Back asks the page, tells the listeners, and the page shown again is not rebuilt.
			dialog.backPressed();
			assertSame(second, dialog.getCurrentPage());
			assertEquals(1, third.leftBack);
			assertEquals("back:third", left.get(left.size() - 1));
			assertEquals(1, second.built);
			assertEquals(2, second.shown);
		} finally {
			shell.dispose();
		}
	}

	private static class RecordingPage extends AbstractWizardPage {
		int built;
		int shown;
		int leftBack;
		boolean allowNext = true;

		RecordingPage(String name) {
			super(name);
			setTitle(name);
		}

		@Override
		public void lazyCreateControl(Composite parent) {
			built++;
			new Label(parent, SWT.NONE).setText(getName());
		}

		@Override
		public boolean beforeNextPageShow() {
			return allowNext;
		}

		@Override
		public boolean beforePreviousPageShow() {
			leftBack++;
			return true;
		}

		@Override
		public void afterCurrentPageShow() {
			shown++;
		}
	}
}
