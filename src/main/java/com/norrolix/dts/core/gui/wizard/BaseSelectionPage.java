/*
 * Builds a wizard page that lists pluginers in a tree grouped by category. In a dialog container
 * it also lets the user point to an XML configuration file instead of picking from the tree.
 * lazyCreateControl fills the tree from the pluginers and categories that subclasses supply.
 * Selecting a leaf sets currentPluginer and a cached PluginWizardNode as the selected node, and
 * that node creates its wizard only when first asked. When the page is left, beforeNextPageShow
 * validates and parses any chosen config file, then destroys the previously used pluginer if a
 * different one now takes its place.
 */
package com.norrolix.dts.core.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.form.CommonWizardDialogForm;
import com.norrolix.common.gui.tree.CommonTreeViewer;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.wizard.AbstractWizardSelectionPage;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.gui.wizard.CommonWizardNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.tree.FolderNode;
import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.tree.LeafNode;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.config.ConfigurationHandler;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.transformer.IPluginer;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Base page for selecting a pluginer.
 * 
 *
 */
public abstract class BaseSelectionPage extends AbstractWizardSelectionPage {
	/**
	 * Parallel arrays for the file dialog: label i describes pattern i, so both must keep the same
	 * length and order.
	 */
	private final static String[] FILTER_DESC = { Messages
			.getMessage("file.filter.xml") };

	private final static String[] FILTER_EXT = { "*.xml" };

	/**
	 * Holds one wizard node per pluginer chosen from the tree, so reselecting a pluginer reuses
	 * its node and the wizard that node already created.
	 */
	private Map<IPluginer, PluginWizardNode> wizardNodeMap;

	/**
	 * Same kind of cache for pluginers parsed from a config file, kept apart from the tree cache.
	 */
	private Map<IPluginer, PluginWizardNode> configWizardNodeMap;

	/**
	 * Pluginer that was current when the page was last left; beforeNextPageShow destroys it once a
	 * different pluginer replaces it.
	 */
	private IPluginer oldPluginer;

	/**
	 * Set either by a tree selection or by parsing a config file; returned by getCurrentPluginer.
	 */
	private IPluginer currentPluginer;

	/**
	 * Captured when the control is built and restored each time the page is shown, so Back keeps
	 * leading to the page that originally came before it.
	 */
	private IWizardPage previousPage;

	private Button newTaskRadioButton;

	/**
	 * Created only in a dialog container and null otherwise, which is why canFlipToNextPage and
	 * beforeNextPageShow check it for null.
	 */
	private Button useConfigFileCheckButton;

	/**
	 * Protected so that subclasses' isValidXmlFile can read the chosen path.
	 */
	protected Text configFileText;

	private Button browseButton;

	private PluginTreeViewer treeViewer;

	/**
	 * construction method.
	 */
	public BaseSelectionPage() {
		super("Select");
	}

	@Override
	public void lazyCreateControl(Composite parent) {
		previousPage = getPreviousPage();
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL));

		// Three columns: the new-task radio and the tree span all three, and the last row holds
		// the config radio, the path text and the browse button.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		rootComposite.setLayout(gridLayout);

		if (isDialogContainer()) {
			newTaskRadioButton = new Button(rootComposite, SWT.RADIO);
			newTaskRadioButton.setText(Messages
					.getMessage("common.radiobutton.newTask"));
			newTaskRadioButton.setSelection(true);
			GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, false,
					3, 1);
			newTaskRadioButton.setLayoutData(gridData);
			// The tree is enabled only while "new task" is chosen; both radios share
			// rootComposite, so SWT treats them as one group and selecting either clears the
			// other.
			newTaskRadioButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					treeViewer.getTree().setEnabled(
							newTaskRadioButton.getSelection());
				}
			});
		}

		IPluginer[] availablePluginers = getPluginers();
		wizardNodeMap = new HashMap<IPluginer, PluginWizardNode>(
				availablePluginers.length);
		configWizardNodeMap = new HashMap<IPluginer, PluginWizardNode>(
				availablePluginers.length);

		treeViewer = new PluginTreeViewer(rootComposite);
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL);
		gridData.horizontalSpan = 3;
		if (isDialogContainer()) {
			gridData.horizontalIndent = GUIConstant.HORIZONTAL_INDENT;
		}
		treeViewer.getControl().setLayoutData(gridData);

		ITreeNode rootNode = treeViewer.getRoot();
		// Listed categories are added first and in getCategories order, so they head the tree.
		for (Category category : getCategories()) {
			ITreeNode categoryNode = new FolderNode(rootNode, category) {
				@Override
				public ITreeNode[] getChildren() {
					return getChildren(false);
				}

				public String getCollapseImage() {
					return getCategoryImage((Category) getNodeObject());
				}

			};
			rootNode.addChild(categoryNode);
		}
		// Each pluginer goes under the first category node whose id equals its category's id; if
		// none matches, a new category node is appended. Example: categories A, B and pluginers in
		// A, C, C: the first goes under A, the second creates node C, and the third finds C in the
		// loop because rootNode's children now include it.
		for (IPluginer pluginer : availablePluginers) {
			boolean found = false;
			for (ITreeNode categoryNode : rootNode.getChildren()) {
				if (((Category) categoryNode.getNodeObject()).getId() == pluginer
						.getCategory().getId()) {
					categoryNode.addChild(new PluginTreeNode(categoryNode,
							pluginer));
					found = true;
					break;
				}
			}
			if (!found) {
				ITreeNode categoryNode = new FolderNode(rootNode,
						pluginer.getCategory()) {
					@Override
					public ITreeNode[] getChildren() {
						return getChildren(false);
					}

					public String getCollapseImage() {
						return getCategoryImage((Category) getNodeObject());
					}

				};
				categoryNode.addChild(new PluginTreeNode(categoryNode, pluginer));
				rootNode.addChild(categoryNode);
			}
		}

		// The viewer is refreshed so it sees the added nodes, then every top-level category node
		// is expanded.
		treeViewer.refresh();
		treeViewer.setExpandedElements(treeViewer.getChildren(treeViewer
				.getRoot()));
		// Preselects the first leaf of the first category; SWT's getItem throws on an out-of-range
		// index, so the first category needs at least one pluginer.
		treeViewer.getTree().setSelection(
				treeViewer.getTree().getItem(0).getItem(0));

		// Outside Windows XP, second-level items (pluginers under category nodes) are drawn in
		// Courier New at the tree's current font height.
		if (!SystemUtil.isWindowsXP()) {
			Font font = FontFactory.getFont("Courier New", treeViewer.getTree()
					.getFont().getFontData()[0].getHeight(), SWT.NONE);
			for (Item item : treeViewer.getTree().getItems()) {
				if (item.getData() instanceof FolderNode) {
					for (TreeItem treeItem : ((TreeItem) item).getItems()) {
						treeItem.setFont(font);
					}
				}
			}
		}
		if (isDialogContainer()) {
			useConfigFileCheckButton = new Button(rootComposite, SWT.RADIO);
			useConfigFileCheckButton.setText(Messages
					.getMessage("common.radiobutton.useconfig"));
			// In config mode the path becomes editable, browse is enabled and the tree disabled;
			// Next is re-evaluated, and the file dialog opens at once if no path has been entered
			// yet.
			useConfigFileCheckButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					configFileText.setEditable(useConfigFileCheckButton
							.getSelection());
					browseButton.setEnabled(useConfigFileCheckButton
							.getSelection());
					treeViewer.getTree().setEnabled(
							!useConfigFileCheckButton.getSelection());
					getContainer().updateButtons();
					if (useConfigFileCheckButton.getSelection()
							&& StringUtil.isEmpty(configFileText.getText())) {
						openConfigFileDialog();
					}
				}
			});

			configFileText = new Text(rootComposite, SWT.BORDER);
			configFileText.setEditable(false);
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			configFileText.setLayoutData(gridData);
			// Every change to the path re-evaluates Next through canFlipToNextPage.
			configFileText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					getContainer().updateButtons();
				}
			});

			browseButton = new Button(rootComposite, SWT.PUSH);
			browseButton.setText(Messages
					.getMessage("common.button.browse"));
			// Browse starts disabled because "new task" is the initial choice.
			browseButton.setEnabled(false);
			browseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openConfigFileDialog();
				}
			});
		}
	}

	/**
	 * Return available Transfomers.
	 * 
	 * @return available Transfomers array
	 */
	protected abstract IPluginer[] getPluginers();

	/**
	 * Return transformer categories.
	 * 
	 * @return transformer categoris array
	 */
	protected abstract Category[] getCategories();

	/**
	 * Return matching image of a category.
	 * 
	 * @param category
	 * @return category image
	 */
	protected abstract String getCategoryImage(Category category);

	/**
	 * Returns help context id.
	 * 
	 * @return help context id
	 * 
	 */
	protected abstract String getHelpContextId();

	/**
	 * Returns whether the configurated file is a valid file.
	 * 
	 * @return whether configurated file is valid
	 * 
	 */
	protected abstract boolean isValidXmlFile();

	@Override
	public void performHelp() {
		// In a dialog, help opens for the subclass's context id, or general help when that id is
		// null; otherwise the id is only attached to the page control through the workbench.
		if (isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = getHelpContextId();
			WorkbenchManager.setHelp(getControl(), contextId);
		}
	}

	protected void openConfigFileDialog() {
		FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
		dlg.setFilterExtensions(FILTER_EXT);
		dlg.setFilterNames(FILTER_DESC);
		// Cancelling returns null, which leaves the existing path unchanged.
		String fileName = dlg.open();
		if (fileName != null) {
			configFileText.setText(fileName);
		}
	}

	@Override
	public boolean canFlipToNextPage() {
		// In config mode, Next depends only on the path being non-empty; in every other case the
		// parent class decides.
		if (useConfigFileCheckButton != null
				&& useConfigFileCheckButton.getSelection()) {
			if (configFileText.getText().length() == 0) {
				return false;
			}
			return true;
		}
		return super.canFlipToNextPage();
	}

	@Override
	public void afterCurrentPageShow() {
		setPreviousPage(previousPage);
	}

	@Override
	public boolean beforeNextPageShow() {
		// On the config-file route an invalid file, including one whose check throws, shows an
		// error and keeps the user on this page by returning false.
		if (useConfigFileCheckButton != null
				&& useConfigFileCheckButton.getSelection()) {
			boolean valid = false;
			try {
				valid = isValidXmlFile();
			} catch (Exception e) {
				// ignore
			}
			if (!valid) {
				SimpleMessageDialog.openError(getShell(),Messages
				        .getMessage("error.configfile.format"));
				return false;
			}
			String fileName = configFileText.getText();
			// The parsed pluginer becomes current and gets its project name from the owning
			// wizard, which must be a DTSWizard. The cache lookup hits only if the parsed pluginer
			// equals a stored key.
			IPluginer transformer = ConfigurationHandler.parse(new File(fileName));
			currentPluginer = transformer;
			currentPluginer.setProjectName(((DTSWizard)getWizard()).getProjectName());
			PluginWizardNode transformerWizardNode = configWizardNodeMap
					.get(transformer);
			if (transformerWizardNode == null) {
				transformerWizardNode = new PluginWizardNode(transformer);
				configWizardNodeMap.put(transformer, transformerWizardNode);
			}
			setSelectedNode(transformerWizardNode);
			// The next page must be an AbstractPluginWizardPage; it is told to load its settings
			// from the config.
			AbstractPluginWizardPage nextPage = (AbstractPluginWizardPage) getNextPage();
			nextPage.setNeedLoadConfig(true);
		}
		// Example: pick A, press Next, so old is A; go Back, pick B, press Next, so A is destroyed
		// and old becomes B. Returning with the same pluginer keeps it alive.
		if (oldPluginer != null && oldPluginer != currentPluginer) {
			oldPluginer.destroy();
			oldPluginer = null;
		}
		oldPluginer = currentPluginer;
		return true;
	}

	/**
	 * Get current selected pluginer.
	 * 
	 * @return IPluginer.
	 */
	public IPluginer getCurrentPluginer() {
		return currentPluginer;
	}

	/**
	 * <b>Function: pluginer tree viewer</b>
	 *
	 */
	class PluginTreeViewer extends CommonTreeViewer {
		public PluginTreeViewer(Composite parent) {
			super(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL
					| SWT.V_SCROLL);
		}

		@Override
		protected boolean showPopupMenu() {
			return false;
		}

		@Override
		public boolean canExpand(TreeItem item) {
			// Leaves never expand; a request to expand one acts like Next when this page is
			// current and a node is selected, and the container type decides which nextPressed is
			// called.
			ITreeNode treeNode = (ITreeNode) item.getData();
			if (!treeNode.hasChildren()) {
				if (isCurrentPage() && getSelectedNode() != null) {
					if (isDialogContainer()) {
						((CommonWizardDialog) getContainer()).nextPressed();
					} else {
						((CommonWizardDialogForm) getContainer()).nextPressed();
					}
				}
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void selectionChanged(SelectionChangedEvent event) {
			// A pluginer leaf becomes current, gets its cached or new node, and has its metadata
			// marked as not using a config file; a category node or an empty selection clears the
			// selected node.
			StructuredSelection selection = (StructuredSelection) event
					.getSelection();
			ITreeNode treeNode = (ITreeNode) selection.getFirstElement();
			if (treeNode != null
					&& treeNode.getNodeObject() instanceof IPluginer) {
				IPluginer transformer = (IPluginer) treeNode.getNodeObject();
				currentPluginer = transformer;
				PluginWizardNode transformWizardNode = wizardNodeMap
						.get(transformer);

				if (transformWizardNode == null) {
					transformWizardNode = new PluginWizardNode(transformer);
					wizardNodeMap.put(transformer, transformWizardNode);
				}
				setSelectedNode(transformWizardNode);
				currentPluginer.getMetaData().setUseConfigFile(false);
			} else {
				setSelectedNode(null);
			}
		}
	}

	/**
	 * <b>Function: wizard node of a pluginer</b>
	 *
	 */
	class PluginWizardNode extends CommonWizardNode {
		private IPluginer pluginer;

		public PluginWizardNode(IPluginer pluginer) {
			this.pluginer = pluginer;
		}

		/**
		 * Creates the wizard once per node: the class named by pluginer.getWizard() is
		 * instantiated through the pluginer's own class loader, handed the pluginer if it is an
		 * IPluginWizard, and stored on the pluginer under "wizard".
		 */
		public IWizard getWizard() {
			if (wizard == null) {
				wizard = (IWizard) ReflectUtil.newInstance(pluginer.getWizard(),
						pluginer.getClass().getClassLoader());
				if (wizard instanceof IPluginWizard) {
					((IPluginWizard) wizard).setPluginer(pluginer);
				}
				pluginer.setData("wizard", wizard);
				pluginer.setData("wizard", wizard);
			}
			return wizard;
		}
	}

	/**
	 * <b>Function: tree node of a pluginer</b>
	 *
	 */
	class PluginTreeNode extends LeafNode {
		public PluginTreeNode(ITreeNode parent, Object nodeObject) {
			super(parent, nodeObject);
		}

		@Override
		public String getCollapseImage() {
			// The leaf icon depends only on whether the pluginer's category is an export or an
			// import.
			Category category = ((IPluginer) getNodeObject()).getCategory();
			if (category.isExport()) {
				return Images.EXPORT;
			}
			return Images.IMPORT;
		}
	}
}
