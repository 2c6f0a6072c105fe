/*
 * Shows a read-only text summary of a transformer: its name, source, destination and task list,
 * taken from a TransformerMetaData. createDialogArea builds the text widget, and afterCreate then
 * fills it through initDialog, which needs that widget to exist. The only button closes the
 * dialog.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.TransformFile;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SummaryDetailDialog extends AbstractDialog {

	private StyledText summaryText;
	private TransformerMetaData meta;
	private String transformerName;

	public SummaryDetailDialog(Shell shell, String transformerName, TransformerMetaData meta) {
		super(shell);
		// Adds resizing to the style inherited from the parent class.
		setShellStyle(super.getShellStyle() | SWT.RESIZE);
		this.meta = meta;
		this.transformerName = transformerName;
	}

	@Override
	protected void afterCreate() {
		initDialog();
	}

	private void initDialog() {
		String indent = "  ";
		StringBuilder buffer = new StringBuilder();

		// Flattens the name to single spaces: tabs become spaces, and repeated passes collapse
		// runs. For example, "a\t\t b" becomes "a   b", then "a  b", then "a b".
		transformerName = transformerName.replace('\t', ' ');
		while (transformerName.indexOf("  ") != -1) {
			transformerName = transformerName.replace("  ", " ");
		}
		buffer.append(transformerName).append("\n\n");

		// A source session takes precedence; without one, the single transform file is shown, and
		// failing that, the file array.
		Session sourceSession = meta.getSourceSession();
		if (null != sourceSession) {
			String sourceHost = sourceSession.getHost();
			buffer.append(Messages.getMessage("common.text.sourcehost")).append(sourceHost).append(":")
					.append(sourceSession.getPort()).append("\n");
			if (null != meta.getSourceCatalog()) {
				buffer.append(Messages.getMessage("common.text.sourcedatabase"));
				buffer.append(meta.getSourceCatalog());
			}

		} else {
			TransformFile transformFile = meta.getTransformFile();
			if (transformFile != null) {

				String fileName = transformFile.getFileName();
				String encoding = transformFile.getEncoding();
				buffer.append(Messages.getMessage("common.text.sourcefile")).append(fileName).append("\n");
				buffer.append(Messages.getMessage("common.text.fileencoding")).append(encoding);
			} else {
				TransformFile[] transformFiles = meta.getTransformFiles();
				if (transformFiles != null) {
					buffer.append(Messages.getMessage("common.text.sourcefile"));
					// Several files go one per indented line, while a single file stays on the
					// label's line after two tabs; in both cases only the first file's encoding is
					// shown.
					if (transformFiles.length != 1) {
						buffer.append("\n");
						for (int i = 0, len = transformFiles.length; i < len; i++) {
							buffer.append(indent).append(transformFiles[i].getFileName()).append("\n");
						}
					} else {
						buffer.append("\t\t").append(transformFiles[0].getFileName()).append("\n");
					}
					buffer.append(Messages.getMessage("common.text.fileencoding"))
							.append(transformFiles[0].getEncoding());
				}
			}
		}
		buffer.append("\n\n");
		Session destSession = meta.getDestSession();
		// Without a destination session, the destination is described from meta's single transform
		// file.
		if (null != destSession) {
			String destHost = destSession.getHost();
			buffer.append(Messages.getMessage("common.text.desthost")).append(destHost).append(":")
					.append(destSession.getPort()).append("\n");
			if (null != meta.getDestCatalog()) {
				buffer.append(Messages.getMessage("common.text.destdatabase"));
				buffer.append(meta.getDestCatalog());
			}

		} else {
			String fileName = meta.getTransformFile().getFileName();
			String encoding = meta.getTransformFile().getEncoding();
			buffer.append(Messages.getMessage("common.text.destfile")).append(fileName).append("\n");
			buffer.append(Messages.getMessage("common.text.fileencoding")).append(encoding);
		}

		buffer.append("\n\n");
		buffer.append(Messages.getMessage("page.label.listtask"));
		// Each task description goes on its own indented line, ended with the platform line
		// separator rather than "\n".
		if (meta.getTaskDescription() != null) {
			String[] str = meta.getTaskDescription();
			for (String desc : str) {
				buffer.append(indent).append(desc).append(SystemUtil.LINE_SEPARATOR);
			}
		}
		// Requires summaryText, which createDialogArea builds before afterCreate runs this.
		summaryText.setText(buffer.toString());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout());

		Label summaryLabel = new Label(rootComposite, SWT.NONE);
		summaryLabel.setText(Messages.getMessage("page.label.listtask"));
		summaryLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		summaryText = new StyledText(rootComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI
				| SWT.READ_ONLY);
		summaryText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		summaryText.setLineSpacing(5);
		summaryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		return rootComposite;
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Messages.getMessage("dialog.summary.detail.title"));
		shell.setImage(this.getParentShell().getImage());
		shell.setSize(700, 550);
		super.configureShell(shell);
		WorkbenchManager.setHelp(shell, "com.norrolix.dts.SummaryDetailDialog");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button, labelled as close, so the dialog has no separate cancel button.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.button.close"), true);
	}

}
