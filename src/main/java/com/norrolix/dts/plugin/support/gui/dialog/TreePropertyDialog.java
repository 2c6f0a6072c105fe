/*
 * A property dialog with a tree on the left, where each SelectNode stands for the page with index
 * num. Selecting a node switches to its page, and switching the page in any other way selects the
 * matching node. Each page's content is built lazily by doInitPage the first time the page is
 * shown. Subclasses supply root and nodes; with no root, the parent's default left content is
 * used.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.tree.AbstractTreeNode;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.dts.core.model.compare.CompareDiff;
import com.norrolix.dts.resource.image.Images;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * 左侧为树形导航的属性对话框 </br>
 * 
 */
public class TreePropertyDialog extends AbstractPropertyDialog {
	/**
	 * When null, createLeftContent falls back to the parent's left content.
	 */
	protected SelectNode root;
	
	protected CommonTreeViewer selectTree;
	
	/**
	 * Indexed by page number: selectionPageChanged reads nodes.get(index), so the list must line
	 * up with the page indexes.
	 */
	protected List<SelectNode> nodes = new ArrayList<>();
	
	/**
	 * Maps a page index to true once doInitPage has run for it; the map is cleared and released on
	 * close.
	 */
	protected Map<Integer, Boolean> pageInitedMap = new HashMap<>();
	
	/**
	 * @param shell
	 */
	public TreePropertyDialog(Shell shell) {
		super(shell, SWT.RESIZE | SWT.MAX);
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void addPages() {
	}
	
	@Override
	public boolean close() {
		pageInitedMap.clear();
		pageInitedMap = null;
		return super.close();
	}

	@Override
	protected Composite createLeftContent(Composite parent) {
		
		if (root == null) {
			return super.createLeftContent(parent);
		}
		
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		final Form form = toolkit.createForm(parent);
		form.addDisposeListener(e -> toolkit.dispose());
		Composite selectionComposite = form.getBody();
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 1;
		GridLayout gridLayout = new GridLayout(1, true);
		selectionComposite.setLayout(gridLayout);

		final Section section = toolkit.createSection(selectionComposite,
				Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED);
		section.setText(getSectionTitle());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Fixes a preferred height for the tree section while still letting it fill the spare
		// space.
		gridData.heightHint = 250;
		section.setLayoutData(gridData);
		selectTree = new CommonTreeViewer(section, SWT.SINGLE | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.FLAT);
		selectTree.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ITreeNode node = selectTree.getSelectionNode();
				if (node == null) {
					return;
				}
				// Passes false so the page change does not set the tree selection again, which
				// would fire this listener once more.
				selectionPageChanged(((SelectNode) node).getNum(), false);
			}
			
		});
		selectTree.setRoot(root);
		selectTree.expandAll();
		section.setClient(selectTree.getControl());
		return selectionComposite;
	}
	
	@Override
	protected void selectionPageChanged(int index) {
		// Page changes that do not come from the tree pass true, so the tree selection follows the
		// page.
		selectionPageChanged(index, true);
	}

	protected void selectionPageChanged(int index, boolean select) {
		// -1 means no page is selected, so nothing changes.
		if (index == -1) {
			return;
		}
		super.selectionPageChanged(index);
		initPage(index);
		if (selectTree != null && select) {
			// Needs a node at this index in nodes, or get throws.
			selectTree.setSelectionNode(nodes.get(index));
		}
	}
	
	private void initPage(int index) {
		// doInitPage runs at most once per page index while the dialog is open.
		if (pageInitedMap.get(index) != null) {
			return;
		}
		doInitPage(index);
		pageInitedMap.put(index, true);
	}
	
	protected void doInitPage(int index) {
		
	}

	public class SelectNode extends AbstractTreeNode {
		private String title;
		private boolean hasChild;
		private Composite composite;
		private int num;
		private int resultType;
		
		public SelectNode(AbstractTreeNode parent, String title, boolean hasChild, Composite composite, int num, int resultType) {
			super(parent);
			this.title = title;
			this.hasChild = hasChild;
			this.composite = composite;
			this.num = num;
			this.resultType = resultType;
			// Children are supplied directly, so the node never loads them lazily.
			this.setNeedLoad(false);
		}

		public int getNum() {
			return num;
		}

		protected void loadChildren() {
			
		}

		@Override
		public String getText() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public String getExpandImage() {
			// A resultType of -1 means there is no comparison result, so the plain property icon
			// is shown. Any value other than the four listed ones shows the diff icon.
			if (resultType != -1) {
				if (resultType == CompareDiff.DIFF_TYPE_SAME) {
					return Images.SAME;
				} else if (resultType == CompareDiff.DIFF_TYPE_UNKNOWN) {
					return Images.UNKNOWN;
				} else if (resultType == CompareDiff.DIFF_TYPE_LEFT) {
					return Images.ONLY_SOURCE;
				} else if (resultType == CompareDiff.DIFF_TYPE_RIGHT) {
					return Images.ONLY_DEST;
				}
				return Images.DIFF;
			}
			return "property.png";
		}

		public String getCollapseImage() {
			return getExpandImage();
		}
		
		public Composite getComposite() {
			return composite;
		}

		@Override
		public boolean hasChildren() {
			return hasChild;
		}

		public int getResultType() {
			return resultType;
		}
	}
}
