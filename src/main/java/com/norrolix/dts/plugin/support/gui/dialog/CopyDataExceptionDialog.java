/*
 * Shows an exception dialog for a data-copy failure with a third button that opens the error-data
 * viewer. The static showCommonException builds it only when a throwable is present, and otherwise
 * falls back to a simple error box. buttonPressed catches ERROR_DATA_ID and passes the
 * transformer's error-data, bad-data and log folder paths, plus the table name, to
 * ErrorDataDialog. Every other id goes to the parent dialog, so OK and details keep their normal
 * handling.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dts.core.transformer.ITransformer;

import org.eclipse.swt.widgets.Shell;

public class CopyDataExceptionDialog extends DtsExceptionDialog {
	/**
	 * 查看错误数据的按钮点击事件id
	 */
	public static int ERROR_DATA_ID = 1000;

	private ITransformer transformer;

	private String tableName;

	protected CopyDataExceptionDialog(Shell parentShell, ITransformer transformer, String tableName, String message, Throwable ex) {
		// Labels and ids pair by position: OK gets 0, details gets 13 and the error-data label
		// gets ERROR_DATA_ID (1000), which buttonPressed matches.
		super(parentShell, message, ex, false,
				new String[]{
						Messages.getMessage("tool.dialog.exception_dialog.ok"),
						Messages.getMessage("tool.dialog.exception_dialog.details.right"),
						Messages.getMessage("dts.dialog.copyDataExceptionDialog.button.errordata")
				},
				new int[]{0, 13, ERROR_DATA_ID}, 0);
		this.transformer = transformer;
		this.tableName = tableName;
	}

	@Override
	protected void buttonPressed(int id) {
		if (id == ERROR_DATA_ID) {
			ErrorDataDialog.openErrorDataDialog(getShell(), transformer.getMetaData().getPaths().getErrorDataPath(),
					transformer.getMetaData().getPaths().getFldrBadPath(), transformer.getMetaData().getPaths().getFldrLogPath(), tableName);
		} else {
			super.buttonPressed(id);
		}
	}

	public static void showCommonException(Shell parentShell, ITransformer transformer, String tableName, String message, Throwable t) {
		if (t != null) {
			// A blank message falls back to the throwable's text; for example, "  " trims to
			// length 0, so t.getMessage() is shown.
			CopyDataExceptionDialog sqlExceptionDialog = new CopyDataExceptionDialog(parentShell, transformer, tableName, (message != null && message.trim().length() > 0 ? message
					: t.getMessage()), t);
			sqlExceptionDialog.open();
		} else {
			// With no throwable there is no error data to browse, so the plain error box is used
			// and t is passed on as null.
			SimpleMessageDialog.openError(parentShell, message, t);
		}
	}
}
