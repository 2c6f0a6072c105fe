/*
 * Shows navigator tree nodes as rows of a checkable table, with a checkbox column and a text
 * column, and keeps check marks consistent with the node hierarchy. The constructor installs
 * TableSelectionListener, which reacts only to checkbox clicks. The new state is pushed down to
 * every descendant, and checking a row also checks all its ancestors, while unchecking leaves
 * ancestors as they are.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;

public class ProjectTreeTableViewer extends CommonTableViewer {

    public ProjectTreeTableViewer(Composite parent) {
        super(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
        // The check box column and the node text column.
        setElements(new String[] { "", "" }, null);
        getTable().addListener(SWT.Selection, new TableSelectionListener());
    }

    public int getTableType() {
        return 3;
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        if (columnIndex == 0) {
            return 60;
        } else if (columnIndex == 1) {
            return 200;
        } else {
            return super.getColumnWidth(columnIndex);
        }
    }

    @Override
    protected Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        if (columnIndex == 1) {
            // Every element is cast to NavigatorTreeNode, so input of any other type fails here.
            return ((NavigatorTreeNode)element).getText();
        }
        return "";
    }

    @Override
    protected int getColumnStyle(int columnIndex) {
        if (columnIndex == 0) {
            return SWT.CENTER;
        }
        return SWT.LEFT;
    }

    public boolean isEditable() {
        return false;
    }

    class TableSelectionListener implements Listener {

        @Override
        public void handleEvent(Event e) {
            Item tableItem = (Item)e.item;
            boolean checked = isChecked(tableItem); // 当前被选中的checkbox
            // Plain row selection falls through; only a click on the checkbox (detail CHECK)
            // changes any state.
            if (e.detail == SWT.CHECK) {
                setChecked(tableItem, checked);
                setChildrenChecked(tableItem, checked);
                if (checked) {
                    setParentChecked(tableItem);
                }
            }
        }

        /**
         * 设置当前节点的孩子节点的选择状态
         */
        private void setChildrenChecked(Item item, boolean checked) {
            // Recurses depth-first, so the whole subtree follows the clicked row.
            Item[] childItems = ProjectTreeTableViewer.this.getChildItems(item);
            if (childItems == null || childItems.length <= 0) {
                return;
            }
            for (Item childItem : childItems) {
                setChecked(childItem, checked);
                setChildrenChecked(childItem, checked);
            }
        }

        /**
         * 设置当前节点的父亲节点的选择状态
         */
        private void setParentChecked(Item item) {
            // Walks up to the root, checking each ancestor. For example, checking C under B under
            // A checks B, then A, and at A, which has no parent, re-checks A itself and stops.
            Item parentItem = ProjectTreeTableViewer.this.getParentItem(item);
            if (parentItem != null) {
                ProjectTreeTableViewer.this.setChecked(parentItem, true);
                setParentChecked(parentItem);
            } else {
                ProjectTreeTableViewer.this.setChecked(item, true);
            }
        }
    }

}
