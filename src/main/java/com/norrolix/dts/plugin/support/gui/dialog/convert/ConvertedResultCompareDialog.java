/*
 * Displays two SQL texts side by side in a resizable, maximizable window, with the original on the
 * left and the converted text on the right. The constructor only stores the two strings.
 * createDialogArea wraps each string in a CompareTextElement with a localized title and hands both
 * to a CompareTextComposite. That composite's outline entries are DiffNodes, labelled by their
 * name and drawn with the left element's image.
 */
package com.norrolix.dts.plugin.support.gui.dialog.convert;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareTextComposite;
import com.norrolix.dts.plugin.support.gui.dialog.compare.CompareTextElement;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Compare the original SQL with the converted result
 */
public class ConvertedResultCompareDialog extends AbstractDialog {

	private CompareTextComposite compareComposite;
	private String orgSql;
	private String newSql;

	/**
	 * Constructor, initialize dialog parameters
	 * 
	 * @param parentShell
	 */
	public ConvertedResultCompareDialog(Shell parentShell, String orgSql, String newSql) {
		super(parentShell);
		// Resizable and maximizable
		setShellStyle(super.getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.orgSql = orgSql;
		this.newSql = newSql;
	}

	/**
	 * Configure window parameters
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.getMessage("dialog.ConvertedResultCompareDialog.title"));
		// The fixed starting size is set before the superclass configuration runs on the same
		// shell.
		newShell.setSize(new Point(1000, 800));
		super.configureShell(newShell);
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConvertedResultCompareDialog"); //$NON-NLS-1$
	}

	/**
	 * Add control content
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) rootComposite.getLayout();
		gridLayout.numColumns = 4;
		gridLayout.verticalSpacing = 2;

		// orgSql is always the left side and newSql the right, so the caller's argument order
		// decides which side holds which text.
		CompareTextElement left = new CompareTextElement(Messages.getMessage("dialog.ConvertedResultCompareDialog.orgSql"), orgSql, false, -1);
		CompareTextElement right = new CompareTextElement(Messages.getMessage("dialog.ConvertedResultCompareDialog.newSql"), newSql, false, -1);
		// Add comparison control content
		compareComposite = new CompareTextComposite(rootComposite, left, right) {

			@Override
			protected String getCompareOutlineTitle() {
				return Messages.getMessage("dts.dialog.CompareResultDialog.define.outline.title");
			}

			@Override
			protected String getOutlineElementText(Object element) {
				// Outline elements are expected to be DiffNodes; any other type makes this cast
				// throw.
				DiffNode diff = (DiffNode) element;
				return diff.getName();
			}

			@Override
			protected Image getOutlineElementImg(Object element) {
				DiffNode diff = (DiffNode) element;
				// The image comes from the left side only, so every outline entry uses the image
				// of the original-text element.
				CompareTextElement left = (CompareTextElement) diff.getLeft();
				return left.getImage();
			}
		};
		// The comparison spans two of the four root grid columns and grows in both directions with
		// the window.
		compareComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		return rootComposite;
	}
}
