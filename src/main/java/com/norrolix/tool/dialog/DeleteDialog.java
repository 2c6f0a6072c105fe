package com.norrolix.tool.dialog;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lists tree nodes to delete with their type, and deletes them one after the other in a
 * background thread once the user confirms, showing the outcome of each. A node below another
 * selected node is not listed: deleting the upper one deletes it. The dialog closes when all were
 * deleted and stays open on the errors otherwise. Afterwards the parents of the deleted nodes are
 * refreshed.
 * <p>
 * deleteStarted, deleteNode and deleteFinished run in the background thread; afterDeleted runs on
 * the UI thread.
 */
public abstract class DeleteDialog extends Dialog {

	/** Result of a node that was deleted. */
	public static final int DELETE_SUCCEEDED = 0;

	/** Result of a node whose deletion failed. */
	public static final int DELETE_FAILED = 1;

	private static final int STATUS_COLUMN = 2;

	private final ITreeNode[] nodes;

	private Table table;

	private volatile boolean deleting;

	/**
	 * @param nodes the nodes to delete, all of one tree; the dialog is parented on its shell
	 */
	public DeleteDialog(ITreeNode[] nodes) {
		super(getTreeShell(nodes));
		this.nodes = withoutDescendants(nodes);
	}

	private static Shell getTreeShell(ITreeNode[] nodes) {
		if (nodes != null && nodes.length > 0 && nodes[0] instanceof AbstractTreeNode) {
			TreeViewer viewer = ((AbstractTreeNode) nodes[0]).getOwnerTreeViewer();
			if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
				return viewer.getControl().getShell();
			}
		}
		return WorkbenchManager.getActiveShell();
	}

	/**
	 * The nodes none of whose ancestors is among them, in their order; repeated nodes once.
	 */
	static ITreeNode[] withoutDescendants(ITreeNode[] nodes) {
		Set<ITreeNode> all = new LinkedHashSet<ITreeNode>();
		if (nodes != null) {
			for (ITreeNode node : nodes) {
				all.add(node);
			}
		}
		List<ITreeNode> result = new ArrayList<ITreeNode>();
		for (ITreeNode node : all) {
			boolean below = false;
			for (ITreeNode parent = node.getParent(); parent != null && !below; parent = parent.getParent()) {
				below = all.contains(parent);
			}
			if (!below) {
				result.add(node);
			}
		}
		return result.toArray(new ITreeNode[result.size()]);
	}

	/**
	 * Name of the kind of object a node stands for, shown in the type column.
	 */
	protected abstract String getObjectType(ITreeNode node);

	/**
	 * Deletes the object of a node. An exception marks the node as failed, with its message.
	 */
	protected abstract void deleteNode(ITreeNode node) throws Exception;

	/**
	 * Called before a node is deleted. Marks it as being deleted.
	 */
	protected void deleteStarted(ITreeNode node) {
		setStatus(node, Messages.getMessage("tool.dialog.delete_dialog.status.deleting"));
	}

	/**
	 * Called after a node was deleted or failed. Shows the outcome unless a failure already put its
	 * message there.
	 *
	 * @param result DELETE_SUCCEEDED or DELETE_FAILED
	 */
	protected void deleteFinished(int result, ITreeNode node) {
		if (result == DELETE_SUCCEEDED) {
			setStatus(node, Messages.getMessage("tool.dialog.delete_dialog.status.deleted"));
		}
	}

	/**
	 * Called on the UI thread when all nodes were handled. The parents of the deleted nodes load
	 * their children again and their tree shows them anew.
	 */
	protected void afterDeleted(List<ITreeNode> deletedNodes) {
		Set<ITreeNode> parents = new LinkedHashSet<ITreeNode>();
		for (ITreeNode node : deletedNodes) {
			if (node.getParent() != null) {
				parents.add(node.getParent());
			}
		}
		for (ITreeNode parent : parents) {
			if (parent instanceof ResourceNode) {
				((ResourceNode) parent).refresh();
			} else if (parent instanceof AbstractTreeNode) {
				((AbstractTreeNode) parent).reload();
				TreeViewer viewer = ((AbstractTreeNode) parent).getOwnerTreeViewer();
				if (viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
					viewer.refresh(parent);
				}
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("tool.dialog.delete_dialog.title"));
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.WRAP);
		label.setText(Messages.getMessage("tool.dialog.delete_dialog.message",
				new Object[] { Integer.valueOf(nodes.length) }));

		table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = table.getHeaderHeight() + table.getItemHeight() * Math.min(Math.max(nodes.length, 3), 12);
		gridData.widthHint = 480;
		table.setLayoutData(gridData);
		String[] columns = { Messages.getMessage("tool.dialog.delete_dialog.column.name"),
				Messages.getMessage("tool.dialog.delete_dialog.column.type"),
				Messages.getMessage("tool.dialog.delete_dialog.column.status") };
		int[] widths = { 200, 100, 180 };
		for (int i = 0; i < columns.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}
		for (ITreeNode node : nodes) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(new String[] { node.getText(), getObjectType(node), "" });
			item.setData(node);
		}
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("tool.dialog.delete_dialog.delete"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Starts the deletion; the dialog stays open until it ends.
	 */
	@Override
	protected void okPressed() {
		deleting = true;
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
		Thread thread = new Thread(this::deleteAll, "DeleteDialog");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The dialog cannot be closed while nodes are being deleted.
	 */
	@Override
	public boolean close() {
		if (deleting) {
			return false;
		}
		return super.close();
	}

	private void deleteAll() {
		final List<ITreeNode> deleted = new ArrayList<ITreeNode>();
		for (ITreeNode node : nodes) {
			int result;
			try {
				deleteStarted(node);
				deleteNode(node);
				deleted.add(node);
				result = DELETE_SUCCEEDED;
			} catch (Throwable t) {
				result = DELETE_FAILED;
				setStatus(node, Messages.getMessage("tool.dialog.delete_dialog.status.failed",
						new Object[] { t.getMessage() == null ? t.toString() : t.getMessage() }));
			}
			try {
				deleteFinished(result, node);
			} catch (Throwable t) {
				// The outcome of this node is shown already; go on with the next.
			}
		}
		final boolean allDeleted = deleted.size() == nodes.length;
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				deleting = false;
				afterDeleted(deleted);
				if (getShell() == null || getShell().isDisposed()) {
					return;
				}
				if (allDeleted) {
					setReturnCode(OK);
					close();
				} else {
					Button closeButton = getButton(IDialogConstants.CANCEL_ID);
					closeButton.setText(IDialogConstants.CLOSE_LABEL);
					closeButton.setEnabled(true);
					getShell().setDefaultButton(closeButton);
				}
			}
		});
	}

	/**
	 * Shows a status in the node's row; callable from any thread.
	 */
	private void setStatus(final ITreeNode node, final String status) {
		if (table == null || table.isDisposed()) {
			return;
		}
		table.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (table.isDisposed()) {
					return;
				}
				for (TableItem item : table.getItems()) {
					if (item.getData() == node) {
						item.setText(STATUS_COLUMN, status);
						table.showItem(item);
						break;
					}
				}
			}
		});
	}
}
