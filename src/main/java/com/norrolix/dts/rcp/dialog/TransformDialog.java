/*
 * Shows a one-page property dialog that either creates a new transform (actionType 1) or edits an
 * existing one, with fields for name, an enable flag and a description. In edit mode initDialog
 * fills the fields from the given transform. okPressed first runs checkFields, which builds a new
 * Transform in create mode and then copies the field values onto the transform. It then calls
 * doService and closes the dialog only when that returns no throwable. service() either creates an
 * empty XML file for a new transform and adds it, or saves a modified transform and deletes its
 * mappings. The nested ScheduleSelectDialog lists the project's schedules that are not already
 * given and collects the checked rows.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.model.Schedule;
import com.norrolix.dts.rcp.model.Transform;
import com.norrolix.dts.rcp.model.TransformGroup;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Title: Transform 属性对话框</p>
 */
public class TransformDialog extends AbstractPropertyDialog {
	private static final Log log = LogFactory.getLog(TransformDialog.class);

	private Text nameText;

	private Button enableButton;

	private Text descriptionText;

	private Project project;
	
	/**
	 * In create mode this may be null until checkFields replaces it with a new object;
	 * getTransform returns whatever is held here after OK.
	 */
	private Transform transform;

	private TransformGroup transformGroup;

	/**
	 * configureShell and service treat every value other than 1 as modify, but initDialog fills
	 * the fields only when the value is exactly 2.
	 */
	private int actionType;

	/**
	 * @param actionType 1 to create a transform, 2 to modify an existing one
	 */
	public TransformDialog(Project project, TransformGroup transformGroup, Transform transform, int actionType) {
		super(null);
		
		this.project = project;
		this.transformGroup = transformGroup;
		this.transform = transform;
		this.actionType = actionType;
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Both the shell title and the help context id depend on the mode.
		if (this.actionType == 1) {
			newShell.setText(Messages.getMessage("dialog.transform.new.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransDialogCreate");
		} else {
			newShell.setText(Messages.getMessage("dialog.transform.property.title"));
			WorkbenchManager.setHelp(newShell, "com.norrolix.dts.TransDialogProperty");
		}
		newShell.setImage(ImageFactory.getImage(Images.TRANSFORM));
	}

	protected void addPages() {
		addGeneralPage();
	}

	private void addGeneralPage() {
		Composite generalPage = newPage(Messages.getMessage("page.general"));
		GridLayout generalLayout = (GridLayout) generalPage.getLayout();
		// Three columns: the first row holds label, name text and enable checkbox; the second
		// holds the description label and a text spanning the other two columns.
		generalLayout.numColumns = 3;

		Label nameLabel = new Label(generalPage, SWT.NONE);
		nameLabel.setText(Messages.getMessage("dialog.label.transformName"));
		nameText = new Text(generalPage, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		enableButton = new Button(generalPage, SWT.CHECK);
		enableButton.setText(Messages.getMessage("dialog.button.enable"));

		Label descriptionLabel = new Label(generalPage, SWT.NONE);
		descriptionLabel.setText(Messages.getMessage("dialog.label.transformDesc"));
		// Top-aligned so the label sits beside the first line of the tall description box rather
		// than its vertical middle.
		descriptionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		descriptionText = new Text(generalPage, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gridData.heightHint = 200;
		descriptionText.setLayoutData(gridData);
	}

	@Override
	protected void initDialog() {
		if (this.actionType == 2) {
			// SWT Text.setText rejects null, so missing name or description values are shown as
			// empty strings.
			this.nameText.setText(transform.getName() != null ? transform.getName() : "");
			this.descriptionText.setText(transform.getDescription() != null ? transform.getDescription() : "");
			this.enableButton.setSelection(transform.isEnabled());
		}

		super.initDialog();
	}

	protected void service() {
		TransformService transformService = TransformService.getInstance();
		if (this.actionType == 1) {
			// The file is named after the transform id in the project directory, e.g. id 42 gives
			// "42.xml". createNewFile's false return for an existing file is not checked; only an
			// IOException is turned into a RuntimeException with a localized message.
			File transformFile = new File(project.getPath(), transform.getId() + ".xml");
			log.info(transformFile.getAbsolutePath());
			try {
				transformFile.createNewFile();
			} catch (IOException e) {
				throw new RuntimeException(Messages.getMessage("error.file.new.fail"), e);
			}
			transformService.addTransform(this.transform, null, null); //保存transform对象到磁盘
		} else {
			transformService.modifyTransform(this.transform); //保存transform对象到磁盘
			// Mappings stored under this transform's id are removed after the modified transform
			// is saved.
			transformService.deleteTransformMapping(transform.getId());
		}
	}

	/** 
	 * 检查对话框字段输入是否合法
	 */
	private boolean checkFields() {
		if (this.actionType == 1) {
			// A name that is empty or only whitespace shows an error, moves focus to the name
			// field and returns false, so okPressed leaves the dialog open.
			if (StringUtil.isEmpty(nameText.getText().trim())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.transformName.empty"));
				nameText.setFocus();
				return false;
			}
			// The new object is built only after the name passes validation; its id is the current
			// time in milliseconds, and it takes its project and group ids from the objects given
			// to the constructor.
			this.transform = new Transform();
			transform.setId(System.currentTimeMillis());
			transform.setProjectId(project.getId());
			transform.setGroupId(transformGroup.getId());
		}
		// The name is stored trimmed, the description exactly as typed. In modify mode this writes
		// into the caller's transform before doService runs, so the object is changed even if
		// saving later fails.
		transform.setName(nameText.getText().trim());
		transform.setEnabled(enableButton.getSelection());
		transform.setDescription(descriptionText.getText());

		return true;
	}

	protected void okPressed() {
		if (!checkFields()) {
			return;
		}

		// A null result means success and the superclass closes the dialog. Otherwise an error
		// dialog shows the throwable's message, or a generic text when it has none, and this
		// dialog stays open.
		Throwable t = doService();
		if (t == null) {
			super.okPressed();
		} else {
			if (t.getMessage() != null) ExceptionDialog.showException(this.getShell(), t.getMessage(), t);
			else ExceptionDialog.showException(this.getShell(), Messages.getMessage("error.operate.fail"), t);
		}
	}
	
	public Transform getTransform() {
		return transform;
	}

	/**
	 * Lists the project's schedules, minus those passed in as existsSchedules, in a checkbox
	 * table; on OK the checked rows are kept for getSelected.
	 */
	class ScheduleSelectDialog extends AbstractDialog {
		private CommonTableViewer projectSchedulesTableViewer;

		private Object[] existsSchedules;

		private List<Object> selectedSchedules = new ArrayList<Object>();

		public ScheduleSelectDialog(Shell parent, Object[] existsSchedules) {
			super(parent);
			this.existsSchedules = existsSchedules;
		}

		protected void configureShell(Shell newShell) {
			newShell.setSize(480, 420);
			newShell.setText(Messages.getMessage("dialog.scheduleSelect.title"));
			newShell.setImage(null);
			super.configureShell(newShell);
		}

		protected Control createDialogArea(Composite parent) {
			Composite rootContainer = (Composite) super.createDialogArea(parent);
			GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
			rootLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
			rootLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
			rootLayout.horizontalSpacing = 0;

			Label choices = new Label(rootContainer, SWT.NONE);
			choices.setText(Messages.getMessage("dialog.scheduleSelect.label.choices"));
			GridData choicesLayoutData = new GridData(GridData.FILL_HORIZONTAL | GridData.BEGINNING);
			choicesLayoutData.grabExcessHorizontalSpace = true;
			choices.setLayoutData(choicesLayoutData);

			createTableViewer(rootContainer);

			return rootContainer;
		}

		private void createTableViewer(Composite parent) {
			// Column 0 is the checkbox column: centered, 24 pixels wide, not resizable and with
			// empty text. Column 1 shows the schedule name at 150 pixels, and every higher column
			// shows the description at 280 pixels.
			projectSchedulesTableViewer = new CommonTableViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.CHECK) {
				public boolean isRowHeaderVisible() {
					return false;
				}

				public boolean canResize(int columnIndex) {
					if (columnIndex > 0) return true;
					else return false;
				}

				protected int getColumnStyle(int columnIndex) {
					return columnIndex == 0 ? SWT.CENTER : SWT.LEFT;
				}

				public int getColumnWidth(int columnIndex) {
					if (columnIndex == 0) return 24;
					else if (columnIndex == 1) return 150;
					else return 280;
				}

				protected Object getColumnText(Object element, int columnIndex) {
					if (columnIndex == 0) return "";
					else if (columnIndex == 1) return ((Schedule) element).getName();
					else return ((Schedule) element).getDescription();
				}
			};

			TransformService transformService = TransformService.getInstance();
			List<Schedule> schedules = transformService.getSchedules(project);
			// Schedules already present are dropped from the list using the schedules' equals, so
			// only new choices are offered.
			for (Object existsSchedule : existsSchedules) {
				if (schedules.contains(existsSchedule)) {
					schedules.remove(existsSchedule);
				}
			}

			projectSchedulesTableViewer.setElements(new String[] {"", Messages.getMessage("projectSchedules.column.name"), Messages.getMessage("projectSchedules.column.desc")}, schedules.toArray());
			projectSchedulesTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		protected void afterCreate() {
			super.afterCreate();
			getOkButton().setFocus();
		}

		public void okPressed() {
			// The list is cleared first so pressing OK again does not add the same schedules
			// twice.
			selectedSchedules.clear();
			Object[] allElements = projectSchedulesTableViewer.getElements();
			for (Object element : allElements) {
				if (projectSchedulesTableViewer.getChecked(element)) selectedSchedules.add(element);
			}
			super.okPressed();
		}

		/**
		 * ArrayList.toArray returns a new array, so callers cannot change the stored selection
		 * through it.
		 */
		public final Object[] getSelected() {
			return selectedSchedules.toArray();
		}
	}
}
