/*
 * Shows a transfer exception with an extra third button that opens either the error-data dialog
 * for one table or the error-object analysis dialog. The two static methods pull a SQLException
 * out of the throwable when SQLUtil finds one, choose the message, and open the dialog. With a
 * null throwable they fall back to a plain error message.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.dts.core.model.PluginParam;
import com.norrolix.dts.plugin.support.task.TaskType;

import java.sql.SQLException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public class ErrorDataExceptionDialog extends DtsExceptionDialog {
    
    /**
     * Id of the third button; buttonPressed handles it here and passes every other id to the
     * superclass.
     */
    public static int ERROR_DATA_ID = 1000;

    private String    tableName;

    /**
     * Chooses both the third button's label and which dialog that button opens.
     */
    private boolean   analyzeObj;
    
    private PluginParam pluginParam;

    /**
     * Instantiates a new error data exception dialog.
     *
     * @param parentShell
     *            the parent shell
     * @param ex
     *            the ex
     */
    protected ErrorDataExceptionDialog(Shell parentShell,PluginParam pluginParam, String tableName, String message, Throwable ex,
            boolean sqlException,boolean analyzeObj) {
        // Labels and ids are parallel arrays (OK, details, then the extra button), with OK as the
        // default button.
        super(parentShell,pluginParam, TaskType.COPY_DATA, message, ex, sqlException, new String[] {
                Messages.getMessage("tool.dialog.exception_dialog.ok"),
                Messages.getMessage("tool.dialog.exception_dialog.details.right"),
                analyzeObj?Messages.getMessage("dts.dialog.copyDataExceptionDialog.button.showObject"):Messages.getMessage("dts.dialog.copyDataExceptionDialog.button.errordata") }, new int[] {
                IDialogConstants.OK_ID, IDialogConstants.DETAILS_ID, ERROR_DATA_ID }, IDialogConstants.OK_ID);
        this.tableName = tableName;
        this.analyzeObj = analyzeObj;
        this.pluginParam = pluginParam;
    }

    @Override
    protected void buttonPressed(int id) {
        // The extra button opens the other dialog without going through super.buttonPressed, so
        // this dialog stays open.
        if (id == ERROR_DATA_ID) {
            if(!analyzeObj) {
                ErrorDataDialog.openErrorDataDialog(getShell(),pluginParam, tableName);
            }else {
                ErrorAnalyzeObjectDialog.openAnalyzeErrorObjDialog(getShell(), pluginParam);
            }
        } else {
            super.buttonPressed(id);
        }
    }

    /**  
     * 异常信息框。
     * 根据异常对象是否为SQL异常区分类型。
     *
     * @param parentShell 设置父窗口
     * @param message 异常相关输出信息。
     * @param t 错误信息
     * @param pluginParam 插件参数
     */
    public static void showErrorData(Shell parentShell,PluginParam pluginParam,String tableName, String message, Throwable t) {
        if (t != null) {
            SQLException sqlException = SQLUtil.getSqlException(t);
            if (sqlException != null) {
                // A caller message equal to the outer throwable's message is swapped for the
                // SQLException's own message. For example, a wrapper that repeats its cause's text
                // then shows the SQLException message; any other non-blank message is kept.
                if (message != null && message.trim().length() > 0 && message.equals(t.getMessage())) {
                    message = sqlException.getMessage();
                }
                t = sqlException;
            }
            // A null or blank message falls back to the message of t, which may by then be the
            // SQLException; the sqlException flag tells the base dialog which kind it shows.
            ErrorDataExceptionDialog sqlExceptionDialog = new ErrorDataExceptionDialog(parentShell,pluginParam, tableName, message == null
                    || message.trim().length() == 0 ? t.getMessage() : message, t, sqlException != null, false);
            sqlExceptionDialog.open();
        } else {
            // Reached only for a null throwable.
            SimpleMessageDialog.openError(parentShell, message, t);
        }
    }
    
    /**  
     * 解析错误异常框。
     * 根据异常对象是否为SQL异常区分类型。
     *
     * @param parentShell 设置父窗口
     * @param message 异常相关输出信息。
     * @param t 错误信息
     * @param pluginParam 插件参数
     */
    public static void showAnalyzeErrorObj(Shell parentShell,PluginParam pluginParam, String message, Throwable t) {
        if (t != null) {
            SQLException sqlException = SQLUtil.getSqlException(t);
            if (sqlException != null) {
                if (message != null && message.trim().length() > 0 && message.equals(t.getMessage())) {
                    message = sqlException.getMessage();
                }
                t = sqlException;
            }
            // Chooses the message as showErrorData does, but with no table name and analyzeObj
            // set, so the extra button opens the analysis dialog.
            ErrorDataExceptionDialog sqlExceptionDialog = new ErrorDataExceptionDialog(parentShell,pluginParam, null, message == null
                    || message.trim().length() == 0 ? t.getMessage() : message, t, sqlException != null, true);
            sqlExceptionDialog.open();
        } else {
            SimpleMessageDialog.openError(parentShell, message, t);
        }
    }
    
    
}
