package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.tool.preference.ToolPreference;

import java.io.File;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the value of a table cell in full: a text as it is, binary data as a hex dump, NULL as
 * getNullStr(). Only the first maxLobSize MB of a LOB are read; a note says when the value was cut.
 * When editable, a text value that was not cut can be changed and OK puts it into the operator.
 */
public class TableViewContentDialog extends AbstractViewContentDialog {

	/** Bytes shown on one line of the hex dump. */
	private static final int BYTES_PER_LINE = 16;

	private final TableViewContentOperator operator;

	private Text contentText;

	private boolean textEditable;

	public TableViewContentDialog(Shell parentShell, String title, TableViewContentOperator operator, boolean editable) {
		super(parentShell, title, editable);
		this.operator = operator;
	}

	/**
	 * Text shown for NULL.
	 */
	protected String getNullStr() {
		return ToolPreference.getNullDisplay(null);
	}

	@Override
	protected void createContentArea(Composite parent) {
		SQLColumn column = operator.getSqlColumn();
		if (column != null && column.getName() != null) {
			Label columnLabel = new Label(parent, SWT.NONE);
			columnLabel.setText(Messages.getMessage("tool.dialog.view_content_dialog.column",
					new Object[] { column.getName() }));
		}

		String content;
		boolean cut = false;
		try {
			long length = operator.getLength();
			int max = getMaxLobLength();
			if (operator.getData() == null) {
				content = getNullStr();
			} else if (operator.isBinary()) {
				content = toHex(operator.getBytes(max));
			} else {
				content = operator.getText(max);
				textEditable = editable && length <= max;
			}
			cut = length > max;
		} catch (Exception e) {
			content = e.getMessage();
		}

		int style = SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
		if (!textEditable) {
			style |= SWT.READ_ONLY;
		}
		contentText = new Text(parent, style);
		contentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contentText.setFont(operator.isBinary() ? JFaceResources.getTextFont() : getContentFont());
		contentText.setText(content == null ? "" : content);

		if (cut) {
			Label cutLabel = new Label(parent, SWT.NONE);
			cutLabel.setText(Messages.getMessage("tool.dialog.view_content_dialog.cut",
					new Object[] { Integer.valueOf(getMaxLobLength() / (1024 * 1024)) }));
		}
	}

	@Override
	protected void saveContent(File file) throws Exception {
		operator.save(file, getMaxLobLength());
	}

	/**
	 * Puts the changed text into the operator.
	 */
	@Override
	protected void okPressed() {
		if (textEditable) {
			operator.setData(contentText.getText());
		}
		super.okPressed();
	}

	/**
	 * Hex dump of the bytes, 16 a line: the offset in hex, the bytes in hex, then the bytes as
	 * ASCII with "." for those that cannot be printed.
	 */
	static String toHex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder dump = new StringBuilder(bytes.length * 4 + bytes.length / BYTES_PER_LINE * 12);
		for (int line = 0; line < bytes.length; line += BYTES_PER_LINE) {
			dump.append(String.format("%08x ", line));
			int end = Math.min(line + BYTES_PER_LINE, bytes.length);
			for (int i = line; i < line + BYTES_PER_LINE; i++) {
				dump.append(i < end ? String.format(" %02x", bytes[i] & 0xFF) : "   ");
			}
			dump.append("  ");
			for (int i = line; i < end; i++) {
				int c = bytes[i] & 0xFF;
				dump.append(c >= 0x20 && c < 0x7F ? (char) c : '.');
			}
			if (end < bytes.length) {
				dump.append(Text.DELIMITER);
			}
		}
		return dump.toString();
	}
}
