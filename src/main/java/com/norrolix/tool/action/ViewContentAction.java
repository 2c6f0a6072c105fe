package com.norrolix.tool.action;

import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;

import org.eclipse.swt.graphics.Font;

/**
 * Opens the content of one table cell in a dialog. The caller fills the operator with the cell's
 * column and value, then runs the action.
 */
public class ViewContentAction extends ActionBase {

	/** Title of the dialog. */
	protected String dialogTitle;

	/** Holds the cell shown by the dialog. */
	protected TableViewContentOperator operator;

	/** Whether the dialog lets the value be changed. */
	protected boolean editable = false;

	private Font font;

	/** Largest part of a LOB read for display, in MB. */
	private int maxLobSize = 10;

	public ViewContentAction(String text, String dialogTitle, TableViewContentOperator operator) {
		super(text);
		this.dialogTitle = dialogTitle;
		this.operator = operator;
	}

	/**
	 * Opens the dialog made by createViewContentDialog, with this action's font and LOB limit.
	 */
	@Override
	public void run() {
		AbstractViewContentDialog dialog = createViewContentDialog();
		dialog.setFont(font);
		dialog.setMaxLobSize(maxLobSize);
		dialog.open();
	}

	/**
	 * Subclasses may return another dialog, e.g. to change the text shown for NULL.
	 */
	protected AbstractViewContentDialog createViewContentDialog() {
		return new TableViewContentDialog(getShell(), dialogTitle, operator, editable);
	}

	/**
	 * Font of the content; null keeps the dialog's default font.
	 */
	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * @param maxLobSize largest part of a LOB read for display, in MB
	 */
	public void setMaxLobSize(int maxLobSize) {
		this.maxLobSize = maxLobSize;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
