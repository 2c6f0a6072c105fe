/*
 * Shows an error dialog for a DTS task failure, built on the shared ExceptionDialog with an OK
 * button and a details button. showException is the entry point: it switches to the SQLException
 * that SQLUtil returns, if any, picks the message to show and opens the dialog. The constructor
 * also looks up a DtsException from the plugin type, plugin id, task type and SQL error code.
 * getDetail adds any inherited SQL text to the details view, but only for errors that are not SQL
 * exceptions.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.DtsExceptions;
import com.norrolix.dts.core.model.DtsException;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class DtsExceptionDialog extends ExceptionDialog {

	private DtsException dtsException;

	protected DtsExceptionDialog(Shell parentShell, PluginParam plugin, int taskType, String message, Throwable ex, boolean sqlException) {
		this(parentShell, plugin, taskType, message, ex, sqlException, 
				 new String[] { 
							Messages.getMessage("tool.dialog.exception_dialog.ok"), 
							Messages.getMessage("tool.dialog.exception_dialog.details.right") }, 

				new int[] { IDialogConstants.OK_ID, IDialogConstants.DETAILS_ID },//13为详细信息按钮
				IDialogConstants.OK_ID);
	}

	/**
	 * When sqlException is true, ex must be an SQLException, because its error code is read
	 * through a cast. A null pluginParam is passed on as a null type and id -1, and a non-SQL
	 * error as code -1.
	 */
	protected DtsExceptionDialog(Shell parent, PluginParam pluginParam, int taskType, String message, Throwable ex, boolean sqlException, String[] buttonLabels, int[] buttonIds, int defaultButtonId) {
		super(parent, message, ex , sqlException, buttonLabels, buttonIds, defaultButtonId);
		dtsException = DtsExceptions.getDtsExcetpion(pluginParam == null ? null : pluginParam.getPluginType(), pluginParam == null ? -1 : pluginParam.getPluginId(), taskType, sqlException ? ((SQLException)ex).getErrorCode() : -1, message);
	}

	@Override
	protected String getDetail() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(super.getDetail());
		// SQL exceptions skip this block. Otherwise the inherited sql text follows a dashed
		// separator line, with each \n replaced by the platform line separator.
		if (!sqlException && StringUtil.isNotEmpty(sql)) {
			buffer.append(SystemUtil.LINE_SEPARATOR);
			buffer.append("---------------------------------------");
			buffer.append(SystemUtil.LINE_SEPARATOR);
			buffer.append(sql.replaceAll("\n", SystemUtil.LINE_SEPARATOR));
		}
		return buffer.toString();
	}

	public static void showException(Shell parentShell, PluginParam pluginParam, int taskType, String message, Throwable t) {

		if (t != null) {
			SQLException sqlException = SQLUtil.getSqlException(t);

			if (sqlException != null) {
				// The caller's message is swapped for the SQLException's own text only when it is
				// just t's message passed through unchanged; a custom message is kept.
				if (message != null && message.trim().length() > 0
						&& message.equals(t.getMessage()))
					message = sqlException.getMessage();

				t = sqlException;
			}

			// A null or blank message falls back to t.getMessage(), so a caller passing "" sees
			// the exception's own text.
			ExceptionDialog sqlExceptionDialog = new DtsExceptionDialog(parentShell, pluginParam, taskType, message != null && message.trim().length() > 0 ? message : t.getMessage(), t,
					sqlException != null);
			sqlExceptionDialog.open();
		} else {
			SimpleMessageDialog.openError(parentShell, message, t);
		}

	}

}
