/*
 * Lets the user pick a zip archive, reads the archive's dts.xml entry into a separate navigator
 * tree shown as a checkable table, and on OK writes the checked projects, groups, plugins,
 * schedules, jobs and data type mappings into the workspace through TransformService. The Browse
 * handler calls buildTree, which fills importRootNode, and that tree becomes the table input.
 * okPressed runs importProject inside a progress dialog, handing it back to the display thread
 * with syncExec. importProject sets isSelectProject, which okPressed reads afterwards to decide
 * whether to close. The append/override radio choice is copied into isOverride first and passed to
 * every TransformService add and import call.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.xml.XMLHandlerFactory;
import com.norrolix.common.xml.XMLReader;
import com.norrolix.dts.rcp.model.Group;
import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Plugin;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.rcp.view.navigator.tree.node.DataTypeMappingDestNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.NavigatorTreeNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectNode;
import com.norrolix.dts.rcp.view.navigator.tree.node.ProjectsNode;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 导入项目对话框
 */
public class ImportProjectDialog extends AbstractPropertyDialog {
	private Text fileNameText;
	private String fileName;
	private ProjectsNode rootNode;
	/**
	 * Tree parsed from the archive's dts.xml. It stays null until a Browse selection finds that
	 * entry, and afterwards holds the most recently parsed tree.
	 */
	private ProjectsNode importRootNode;
	private CommonTableViewer tableViewer;
	private Button overrideButton;
	private Button appendButton;
	/**
	 * False means append, which is the radio button selected by default.
	 */
	private boolean isOverride;
	/**
	 * Set to true by importProject as soon as any row is checked. Nothing resets it, so once it is
	 * true it stays true for later OK presses.
	 */
	private boolean isSelectProject = false;

	public ImportProjectDialog(ProjectsNode rootNode) {
		super(null);
		this.rootNode = rootNode;
		this.rootNode.setNeedLoad(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("dialog.importproject.title"));
		newShell.setImage(ImageFactory.getImage(Images.IMPORT));
		WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ImportProjectDialog");
	}

	protected void addPages() {
		addGeneralPage();
	}

	private void addGeneralPage() {
		Composite generalPage = newPage(Messages.getMessage("page.general"));

		GridLayout generalLayout = (GridLayout) generalPage.getLayout();
		generalLayout.numColumns = 3;

		Label label = new Label(generalPage, SWT.NULL);
		label.setText(Messages.getMessage("dialog.importproject.label.file"));
		fileNameText = new Text(generalPage, SWT.BORDER);
		fileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browseButton = new Button(generalPage, SWT.PUSH);
		browseButton.setText(Messages.getMessage("dialog.importproject.button.browse"));
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterNames(new String[] { Messages.getMessage("file.filter.zip") });
				dlg.setFilterExtensions(new String[] { "*.zip" });
				String fileName = dlg.open();
				if (fileName == null) {
					return;
				}
				// Case-insensitive check of the last four characters. A choice such as
				// "C:\data\export" becomes "C:\data\export.zip" and "backup.ZIP" is kept as is. A
				// name shorter than four characters gives a negative offset, fails the match and
				// gets ".zip" appended.
				if (!fileName.regionMatches(true, fileName.length() - 4, ".zip", 0, 4)) {
					fileName += ".zip";
				}

				fileNameText.setText(fileName);
				// buildTree replaces importRootNode only when it finds dts.xml. If the entry is
				// missing or reading fails, the previously loaded tree stays in the table.
				buildTree(fileName);
				if (importRootNode != null) {
					tableViewer.setInput(importRootNode);
				}
			}
		});

		label = new Label(generalPage, SWT.NULL);
		label.setText(Messages.getMessage("dialog.importproject.label.selectItem"));
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		// importProject walks this table's rows by index through getElements and isChecked.
		tableViewer = new ProjectTreeTableViewer(generalPage);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 3, 1));

		appendButton = new Button(generalPage, SWT.RADIO);
		appendButton.setText(Messages.getMessage("dialog.importproject.button.append"));
		appendButton.setSelection(true);
		overrideButton = new Button(generalPage, SWT.RADIO);
		overrideButton.setText(Messages.getMessage("dialog.importproject.button.override"));
	}

	@Override
	protected void okPressed() {
		// The path is read from the text field, so a typed path is what gets imported, while the
		// table only reflects a file chosen with Browse.
		fileName = fileNameText.getText();
		if (StringUtil.isEmpty(fileName)) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.filename.empty"));
			fileNameText.setFocus();
			return;
		}
		// Read here on the UI thread, before the task starts.
		isOverride = overrideButton.getSelection();
		ProgressDialog.Task task = new ProgressDialog.Task() {
			public void run() throws Exception {
				// importProject reads the table widget and refreshes the navigator, so it must run
				// on the display thread.
				ImportProjectDialog.this.getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						importProject();
					}
				});
			}

			public String getTitle() {
				return Messages.getMessage("progressDialog.import.title");
			}

			@Override
			public String getName() {
				return Messages.getMessage("progressDialog.import.name");
			}

			@Override
			public void handleException(Throwable t) {
				SimpleMessageDialog.openError(ImportProjectDialog.this.getShell(), Messages.getMessage("error.importProject.failed"), t);
			}
		};

		ProgressDialog.runWithProgress(getShell(), task);
		// Reached once the progress task finishes. If no row was checked, importProject returned
		// early and this error keeps the dialog open.
		if (!isSelectProject) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.importProject.empty"));
			return;
		}
		super.okPressed();
	}

	/**
	 * Walks the table rows in order and dispatches each checked row's node object by type to a
	 * TransformService add call. Plugin ids are collected into transformFiles, and checked data
	 * type mapping nodes are grouped by project name. Then it calls importProject with the archive
	 * path, destroys the service and reloads the workspace tree. Any exception is rethrown wrapped
	 * in a RuntimeException.
	 */
	private void importProject() {
		TransformService transformService = TransformService.getInstance();
		List<String> transformFiles = new ArrayList<String>();
		Map<String, List<Map<String, String>>> dataMappings = new HashMap<String, List<Map<String, String>>>();
		try {
			Object[] elements = tableViewer.getElements();
			for (int i = 0; i < elements.length; i++) {
				Object item = elements[i];

				if (tableViewer.isChecked(i)) {
					isSelectProject = true;
					Object obj = ((NavigatorTreeNode) item).getNodeObject();
					if (obj instanceof Project) { // 项目
						// addProject may assign the project a new id. When it does, every row's
						// Group, Plugin, Schedule or Job carrying the old project id is repointed,
						// whether checked or not. Rows that come later in this loop are then added
						// with the new id.
						long oldProjectId = ((Project) obj).getId();
						transformService.addProject((Project) obj, null, isOverride);
						long newProjectId = ((Project) obj).getId();
						if (oldProjectId != newProjectId) {
							// 项目ID产生变化
							for (int j = 0; j < elements.length; j++) {
								Object item1 = elements[j];
								Object childObj = ((NavigatorTreeNode) item1).getNodeObject();
								if (childObj instanceof Group) {
									if (((Group) childObj).getProjectId() == oldProjectId) {
										((Group) childObj).setProjectId(newProjectId);
									}
								} else if (childObj instanceof Plugin) {
									if (((Plugin) childObj).getProjectId() == oldProjectId) {
										((Plugin) childObj).setProjectId(newProjectId);
									}
								} else if (childObj instanceof Schedule) {
									if (((Schedule) childObj).getProjectId() == oldProjectId) {
										((Schedule) childObj).setProjectId(newProjectId);
									}
								} else if (childObj instanceof Job) {
									if (((Job) childObj).getProjectId() == oldProjectId) {
										((Job) childObj).setProjectId(newProjectId);
									}
								}
							}
						}
					} else if (obj instanceof Group) { // 分组
						// A group with id 0 is treated as the default group and is not added.
						if (((Group) obj).getId() != 0) {
							// 非默认分组
							transformService.addGroup((Group) obj, ((Group) obj).getPluginType(), null, isOverride);
						}
					} else if (obj instanceof Plugin) { // 插件
						transformService.addPlugin((Plugin) obj, null, isOverride);
						// Plugin ids are passed as strings, for example id 42 becomes "42".
						transformFiles.add(((Plugin) obj).getId() + "");
					} else if (obj instanceof Schedule) { // 调度
						transformService.addSchedule((Schedule) obj, null, isOverride);
					} else if (obj instanceof Job) { // 作业
						transformService.addJob((Job) obj, null, isOverride);
					} else if (item instanceof DataTypeMappingDestNode) {
						NavigatorTreeNode parentNode = (NavigatorTreeNode) ((DataTypeMappingDestNode) item).getParent();
						Map<String, String> map = new HashMap<String, String>();
						// The key is the parent node's text and the value is this node's text, for
						// example {"VARCHAR": "NVARCHAR2"}.
						map.put(parentNode.getText(), ((DataTypeMappingDestNode) item).getText());
						List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
						maps.add(map);

						// 数据类型映射
						while (!(parentNode instanceof ProjectNode)) {
							parentNode = (NavigatorTreeNode) parentNode.getParent();
						}

						Project project = (Project) parentNode.getNodeObject();
						// The first mapping of a project stores the new list. Later mappings are
						// appended, so two checked mappings under project "A" give {"A": [m1,
						// m2]}.
						List<Map<String, String>> projectMaps = dataMappings.get(project.getName());
						if (projectMaps == null) {
							dataMappings.put(project.getName(), maps);
						} else {
							projectMaps.add(map);
						}

					}
				}
			}

			// With nothing checked, nothing is imported and the workspace tree is not reloaded.
			if (!isSelectProject) {
				return;
			}

			transformService.importProject(fileName, transformFiles, dataMappings, isOverride);

			transformService.destroy();

			rootNode.reload();
			rootNode.getOwnerTreeViewer().refresh();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 创建树结构
	 */
	private void buildTree(String fileName) {
		// Entries are scanned in order and the scan stops at the first entry named exactly
		// "dts.xml". The match is case-sensitive and ignores entries in subfolders.
		File zipFile = new File(fileName);
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry = null;
			while ((entry = zin.getNextEntry()) != null) {
				if (entry.getName().equals("dts.xml")) {
					XMLReader xmlReader = XMLHandlerFactory.getXMLReader();
					// Parses directly from the zip stream, which is positioned at this entry,
					// decoding it as UTF-8.
					Object doc = xmlReader.parse(new InputStreamReader(zin, "UTF-8"));
					// Loading this tree's children turns user checking off. The finally block
					// turns it back on even if loading throws.
					this.importRootNode = new ProjectsNode(null, doc) {
						@Override
						protected void loadChildren() {
							// 加载导入节点时暂不校验用户
							transformService.setCheckUser(false);
							try {
								super.loadChildren();
							} finally {
								transformService.setCheckUser(true);
							}
						};
					};
					break;
				}
			}
		} catch (IOException e) {
			// IO errors are only printed, and importRootNode keeps its previous value.
			e.printStackTrace();
		} finally {
			// Closes the archive on every path, including after the early break.
			MiscUtil.close(zin);
		}
	}
}
