/*
 * Shows templates in an SWT table, listing systemTemplates followed by userTemplates, and lets the
 * user filter them and, when canModify is set, reload, import, export, add, configure and delete
 * them. The user list is read from the XML file at xmlPath through the service that the subclass
 * creates. Each editing action changes userTemplates in memory, redraws the table through
 * refreshCmp and then fires a configuration change on the service. Nothing reaches the file until
 * save writes the list and reads it back. Subclasses supply the service, the table viewer, the
 * column names and the add and configure dialogs.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.config.IConfigurationListener;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.template.ITemplateService;
import com.norrolix.dts.rcp.editor.ITemplateComposite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class BaseTemplateComposite extends Composite implements ITemplateComposite {

	protected CommonTableViewer tableViewer;
	/**
	 * The only list that the buttons edit and that save and getXmlText pass to the service; init,
	 * refresh and save replace it with a new list object.
	 */
	protected List<Template> userTemplates = new ArrayList<>();
	protected List<Template> systemTemplates = new ArrayList<>();
	protected String projectPath;
	protected String xmlPath;
	public boolean canModify;
	protected ITemplateService service;

	/**
	 * createService runs first because create and init both use the service; all the abstract
	 * hooks run inside this super constructor, so subclass overrides must not depend on the
	 * subclass's own instance fields being set yet.
	 */
	public BaseTemplateComposite(Composite parent, String projectPath, String xmlPath, boolean canModify) {
		super(parent, SWT.NONE);
		this.projectPath = projectPath;
		this.xmlPath = xmlPath;
		this.canModify = canModify;
		this.service = createService();

		create();
		init();
	}

	/**
	 * The button row is built before the table, so it comes first among this composite's children;
	 * the table starts with an empty element array until init loads data.
	 */
	protected void create() {
		createTableTopButton(this);
		tableViewer = createTableViewer(this);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableViewer.setElements(getColumnNames(), new Object[0]);

		tableViewer.getTable().addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {

			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				Object[] elements = tableViewer.getSelectionElements();
				if (elements.length == 0) {
					return;
				}

				ViewerCell viewerCell = tableViewer.getProxy().getCell(new Point(e.x, e.y));
				if (viewerCell == null) {
					return;
				}

				doOpenConfigDialog(elements[0]);
			}
		});
	}

	/**
	 * Builds a new list on each call, so filtering and redrawing never change the two source
	 * lists.
	 */
	protected List<Template> getAllTemplates() {
		List<Template> allTemplates = new ArrayList<Template>();
		allTemplates.addAll(systemTemplates);
		allTemplates.addAll(userTemplates);
		return allTemplates;
	}

	/**
	 * Matching is decided by Template.isFilter; the result is not stored, so the next refreshCmp
	 * shows every template again while the text box keeps its filter.
	 */
	private void doFilter(String filterText) {
		List<Template> allTemplates = getAllTemplates();
		tableViewer.setElements(allTemplates.stream().filter(mode -> mode.isFilter(filterText))
				.collect(Collectors.toList()).toArray());
	}

	private List<Template> doImport(String fileName) {
		return service.importTemplates(fileName);
	}

	private void doExport(String fileName, Object[] elements) {
		List<Template> modes = new ArrayList<>();
		for (Object element : elements) {
			// Every element must be a Template, or the cast throws.
			modes.add((Template) element);
		}
		service.exportTemplates(fileName, modes);
	}

	protected abstract Template doAdd();

	protected abstract Template doConfig(Template mode);

	private void templateChanged() {
		service.fireConfigChanged();
	}

	/**
	 * Loads the user templates from the XML file and shows them; the constructor calls this after
	 * create, because refreshCmp needs tableViewer.
	 */
	protected void init() {
		userTemplates = service.getTemplates(new File(xmlPath));
		refreshCmp();
	}

	protected Composite createTableTopButton(Composite parent) {
		Composite content = new Composite(parent, SWT.NONE);
		// Ten columns leave room for the three filter widgets and all six buttons in one row.
		GridLayout gridLayout = new GridLayout(10, false);
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		gridLayout.horizontalSpacing = 2;
		gridLayout.verticalSpacing = 0;
		content.setLayout(gridLayout);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		content.setLayoutData(gd);

		Label filterLabel = new Label(content, SWT.NONE);
		filterLabel.setText(Messages.getMessage("page.label.filter"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.verticalIndent = GUIConstant.VERTICAL_SMALL_SPACING;
		filterLabel.setLayoutData(gridData);

		Text filterText = new Text(content, SWT.BORDER);
		gridData = new GridData();
		gridData.widthHint = 100;
		filterText.setLayoutData(gridData);
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doFilter(filterText.getText());
			}
		});

		// An empty label that takes up the spare width, which pushes the buttons to the right end
		// of the row.
		Label label = new Label(content, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		label.setLayoutData(gridData);

		// In read-only mode the row stops after the filter, so none of the editing buttons exist.
		if(!canModify) return content;
		
		Button refreshTemplateButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		refreshTemplateButton.setLayoutData(gd);
		refreshTemplateButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.refreshTemplateButton.title"));
		refreshTemplateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reloading from the file drops every in-memory change that has not been saved.
				userTemplates = service.getTemplates(new File(xmlPath));
				refreshCmp();
				templateChanged();
			}
		});
		
		Button importTemplateButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		importTemplateButton.setLayoutData(gd);
		importTemplateButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.importTemplateButton.title"));
		importTemplateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.xml") });
				dialog.setFilterExtensions(new String[] { "*.xml" });

				// trimToEmpty turns a cancelled dialog result into an empty string, so cancelling
				// returns here.
				String fileName = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isEmpty(fileName)) {
					return;
				}

				if (!new File(fileName).exists()) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("error.io.file.noexist", new Object[] { fileName }));
					return;
				}

				List<Template> importModes = doImport(fileName);
				if (importModes.isEmpty()) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("dts.page.BaseTemplateComposite.importTemplateButton.importTemplatesIsEmpty"));
					return;
				}

				// A return inside this lambda skips only the current template; for example, with
				// imports [A, B] where A exists and the user declines, only B is added.
				importModes.forEach(importMode -> {
					if (isExist(importMode)) {
						boolean overwrite = SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage(
								"dts.page.BaseTemplateComposite.importTemplateButton.importModeExist",
								new Object[] { importMode.getName() }));
						if (!overwrite) {
							return;
						}
						// Finds the same entry that isExist matched: a user template with the same
						// name whose type is not 1.
						Template existTemplate = userTemplates.stream()
								.filter(mode -> mode.getName().equals(importMode.getName()) && mode.getType() != 1)
								.findFirst().get();
						// The imported object then takes the place of the existing one, so the
						// replaced entry moves to the end of userTemplates.
						importMode.copyTo(existTemplate);

						userTemplates.add(importMode);
						userTemplates.remove(existTemplate);
					} else {
						userTemplates.add(importMode);
					}
				});

				refreshCmp();
				templateChanged();
			}
		});

		Button exportTemplateButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		exportTemplateButton.setLayoutData(gd);
		exportTemplateButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.exportTemplate"));
		exportTemplateButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is read when the button is clicked and kept for the save callback.
				Object[] selectedElements = tableViewer.getSelectionElements();
				if (selectedElements == null || selectedElements.length <= 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("dts.page.BaseTemplateComposite.exportElementsIsEmpty"));
					return;
				}

				GUIUtil.saveToFileWithProgress(getShell(), GUIUtil.FILE_TYPE_XML, fileName -> {
					// The target file is deleted first so the export writes a new file instead of
					// adding to an existing one.
					FileUtil.delete(fileName);
					doExport(fileName, selectedElements);
					return true;
				}, GUIUtil.getControlTitle(exportTemplateButton.getText()));
			}
		});

		Button addDataConvertButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		addDataConvertButton.setLayoutData(gd);
		addDataConvertButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.addDataConvertButton"));
		addDataConvertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from doAdd counts as a cancel and changes nothing.
				Template newTemplate = doAdd();
				if (newTemplate == null) {
					return;
				}
				// Only non-type-1 user templates are compared, so a name used by a type-1 entry or
				// by systemTemplates is still accepted.
				if (isExist(newTemplate)) {
					SimpleMessageDialog
							.openError(getShell(),
									Messages.getMessage(
											"dts.page.BaseTemplateComposite.templateExisted",
											new Object[] { newTemplate.getName() }));
					return;
				}

				userTemplates.add(newTemplate);
				refreshCmp();
				templateChanged();
			}
		});

		Button configDataConvertButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		configDataConvertButton.setLayoutData(gd);
		configDataConvertButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.configDataConvertButton"));
		configDataConvertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectedElements = tableViewer.getSelectionElements();
				if (selectedElements == null || selectedElements.length <= 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("dts.page.BaseTemplateComposite.configTemplatesIsEmpty"));
					return;
				}

				doOpenConfigDialog(selectedElements[0]);
			}
		});

		Button deleteDataConvertButton = new Button(content, SWT.PUSH);
		gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		deleteDataConvertButton.setLayoutData(gd);
		deleteDataConvertButton.setText(Messages.getMessage("dts.page.BaseTemplateComposite.deleteTemplateButton"));
		deleteDataConvertButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Object[] selectedElements = tableViewer.getSelectionElements();
				if (selectedElements == null || selectedElements.length <= 0) {
					SimpleMessageDialog.openError(getShell(),
							Messages.getMessage("dts.page.BaseTemplateComposite.deleteTemplatesIsEmpty"));
					return;
				}

				// All selected templates are checked before anything is removed, so a single
				// type-1 template cancels the whole deletion.
				for (Object selectedElement : selectedElements) {
					Template temp = (Template) selectedElement;
					if (temp.getType() == 1) {
						SimpleMessageDialog.openError(getShell(),
								Messages.getMessage("dts.page.BaseTemplateComposite.deleteSystemTemplateError"));
						return;
					}
				}

				boolean delete = SimpleMessageDialog.openConfirm(getShell(),
						Messages.getMessage("dts.page.BaseTemplateComposite.deleteTemplateVerify"));
				if (!delete) {
					return;
				}

				for (Object selectElement : selectedElements) {
					// Removal goes through List.remove, so it depends on how Template defines
					// equals.
					userTemplates.remove(selectElement);
				}
				refreshCmp();
				templateChanged();
			}
		});

		return content;
	}

	protected abstract CommonTableViewer createTableViewer(Composite parent);

	protected abstract String[] getColumnNames();

	/**
	 * doConfig is expected to edit the given template in place, because its returned value is only
	 * tested for null and never stored; null means no redraw and no change event.
	 */
	protected void doOpenConfigDialog(Object element) {
		Template mode = (Template) element;

		Template newTemplate = doConfig(mode);
		if(newTemplate == null) {
			return;
		}

		refreshCmp();
		templateChanged();
	}

	/**
	 * Shows the full list, which drops any filter still typed in the box.
	 */
	protected void refreshCmp() {
		tableViewer.setElements(getAllTemplates().toArray());
	}

	public boolean isExist(Template template) {
		return isExist(template.getName());
	}

	/**
	 * Name matching is exact and case-sensitive, and it only looks at userTemplates entries whose
	 * type is not 1.
	 */
	public boolean isExist(String name) {
		return userTemplates.stream()
				.filter(mode -> mode.getName().equals(name) && mode.getType() != 1)
				.findFirst().isPresent();
	}

	@Override
	public void save() throws Exception {
		try {
			service.saveTemplates(new File(xmlPath), userTemplates);
			// Reading the file back after the write makes the in-memory list match what the
			// service parses; the table is not redrawn here, so it still holds the old objects.
			userTemplates = service.getTemplates(new File(xmlPath));
		} catch (Exception e) {
			// Failures are printed and rethrown, so the caller learns that the write failed.
			e.printStackTrace();
			throw e;
		}

	}
	
	@Override
	public void addConfigurationListener(IConfigurationListener listener) throws Exception {
		service.addConfigurationListener(listener);
	}

	/**
	 * Shows the given elements directly, without getAllTemplates; the next refreshCmp replaces
	 * them.
	 */
	public void setElements(Object[] elements) {
		tableViewer.setElements(elements);
	}

	public Object[] getSelectElements() {
		return tableViewer.getSelectionElements();
	}

	protected abstract ITemplateService createService();

	@Override
	public String getXmlText(){
		// Serializes the in-memory user list, including changes that have not been saved.
		return service.getXmlText(userTemplates);
	}

}
