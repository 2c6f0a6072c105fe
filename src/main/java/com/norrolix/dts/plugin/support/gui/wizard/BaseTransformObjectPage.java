/*
 * Drives the wizard page where the user picks source objects to migrate and configures each one's
 * destination, then saves the whole setup to a file. refresh clears the inherited totalItems list
 * and refills it from the transformer's createObjectItems, either directly or under a progress
 * dialog, and then calls afterRefresh. Opening a config dialog runs createDestObject,
 * setDefaultStrategies and initForMappingDialog in that order, and only then does
 * createMappingDialog choose a dialog by item type through overridable create*MappingDialog hooks.
 * fillItem carries a saved item's edits onto a freshly built item. afterModify resets derived
 * destination state after the user renames an object in the table.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.dialect.Dialect;
import com.norrolix.dts.core.model.BaseItem;
import com.norrolix.dts.core.model.Category;
import com.norrolix.dts.core.model.DataSourceType;
import com.norrolix.dts.core.model.ItemType;
import com.norrolix.dts.core.model.ObjectStrategyConfigs;
import com.norrolix.dts.core.model.SelectObjectType;
import com.norrolix.dts.core.model.Strategy;
import com.norrolix.dts.core.model.Table;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformObject;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.ITransformer;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.dts.plugin.support.gui.GUIUtil;
import com.norrolix.dts.plugin.support.gui.dialog.ContextMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DirectoryMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ImportObjectDialog;
import com.norrolix.dts.plugin.support.gui.dialog.JobMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MViewMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.MappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PackageMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.PreviewDataDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ProfileMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ProgramMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.RoleMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ScheduleMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SequenceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SynonymMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TableMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TableSpaceMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.TriggerMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.UserMappingDialog;
import com.norrolix.dts.plugin.support.gui.dialog.ViewMappingDialog;
import com.norrolix.dts.plugin.support.task.TaskComputation;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 迁移对象页面，提供了基础的功能
 */
public class BaseTransformObjectPage extends BaseObjectPage {

	/** 导出迁移对象按钮 */
	private Button expTransformObjectButton;

	/** 导入迁移对象按钮 */
	private Button impTransformObjectButton;

	/** 分析按钮 */
	private Button transformAnalyButton;

	/** 保存配置按钮 */
	protected Button saveConfigButton;

	/**
	 * Delegates with the fixed page name "Object".
	 */
	public BaseTransformObjectPage() {
		this("Object");
	}

	public BaseTransformObjectPage(String pageName) {
		super(pageName);
		// The description is set once here, so every subclass that passes through this constructor
		// shows the same prompt unless it sets its own.
		this.setDescription(Messages.getMessage("page.description.selecttransformobject"));
	}

	@Override
	protected String getConfigButtonText() {
		return Messages.getMessage("common.button.transform");
	}

	@Override
	protected void createTableTopButton(Composite optionsComposite) {
		// Only the first button created gets END alignment with horizontal grab, which pushes the
		// button group to the right. That is the analyze button when supportAnaly is true and the
		// export button otherwise. gridData is replaced after each use because each button needs
		// its own GridData instance.
		GridData gridData = new GridData(SWT.END, SWT.CENTER, true, false);
		if (this.supportAnaly()) {
			transformAnalyButton = createAnalyzeButton(optionsComposite);
			transformAnalyButton.setLayoutData(gridData);
			gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		}

		expTransformObjectButton = createExpItemButton(optionsComposite);
		expTransformObjectButton.setLayoutData(gridData);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		if (supportImportTransformObjectButton()) {
			impTransformObjectButton = new Button(optionsComposite, SWT.PUSH);
			impTransformObjectButton.setSelection(true);
			impTransformObjectButton.setText(Messages.getMessage("dts.page.basetransformobjectpage.button.impTransformObject"));
			impTransformObjectButton.setLayoutData(gridData);
			impTransformObjectButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ImportObjectDialog dlg = new ImportObjectDialog(getShell(), getPluginer());
					if (dlg.open() == Window.OK) {
						List<BaseItem> importItems = dlg.getImportItems();
						// The dialog's ignore-case flag is passed through to importObject, and the
						// returned count goes to selectedChange even when nothing was imported.
						int select = getPluginer().importObject(importItems, totalItems, dlg.isIgnorecase(), true);
						tableViewer.selectedChange(select);
						// The viewer is refreshed and the page marked complete only when the
						// dialog returned at least one item, so an empty import leaves the page's
						// completion state unchanged.
						if (importItems.size() > 0) {
							tableViewer.refreshDatas();
							setPageComplete(true);
						}
					}
				}
			});
		}
	}

	/**
	 * The import button is offered for every category except FILE_TO_DM.
	 */
	protected boolean supportImportTransformObjectButton() {
		if (getPluginer().getCategory().getId() != Category.FILE_TO_DM) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Exporting is allowed in every selection mode except TYPE_QUERY, which matches the button
	 * state set in afterCurrentPageShow.
	 */
	protected boolean supportExpTransformObj() {
		if (getMetaData().getSelectObjectType() != SelectObjectType.TYPE_QUERY) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void createTableBottomButton(Composite parent) {
		super.createTableBottomButton(parent);
		// The save-configuration button exists only when the page is hosted in a dialog container,
		// so saveConfigButton stays null otherwise.
		if (this.isDialogContainer()) {
			saveConfigButton = new Button(parent, SWT.PUSH);
			saveConfigButton.setText(Messages.getMessage("common.button.saveconfig"));
			GridData gridData = new GridData(SWT.END, SWT.CENTER, true, true);
			saveConfigButton.setLayoutData(gridData);
			saveConfigButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					openSaveConfigDialog();
				}
			});
		}
	}

	protected void openSaveConfigDialog() {
		// The callback returns true even when saving fails, because saveConfig reports IOException
		// itself instead of throwing.
		GUIUtil.saveToFile(getShell(), 5, fileName -> {
			saveConfig(fileName);
			return true;
		});
	}

	protected void saveConfig(String fileName) {
		// The page's leave step runs only when this page is the one currently shown. Calling it
		// for a hidden page would act on state the user is not looking at.
		if (getWizard().getContainer().getCurrentPage() == this) {
			beforeNextPageShow();
		}
		// Page metadata must be stored before the configuration is written, otherwise the file
		// would lack this page's latest choices.
		savePageMetadata();
		File configFile = new File(fileName);
		try {
			if (!configFile.exists()) configFile.createNewFile();
			// try-with-resources closes the stream even if write throws. Any IOException from
			// creating, opening or writing the file ends in an error dialog and does not
			// propagate.
			try (FileOutputStream fos = new FileOutputStream(configFile)) {
				getTransformer().getConfiguration().write(getTransformer(), fos);
			}
		} catch (IOException e) {
			SimpleMessageDialog.openError(this.getShell(), Messages.getMessage("error.save"), e);
		}

	}

	@Override
	public void afterCurrentPageShow() {
		super.afterCurrentPageShow();
		// Query selection mode disables export and analysis, and every other mode enables them.
		// The analyze button is null-checked because it is created only when supportAnaly is true.
		// The export button is not checked, so createTableTopButton must have run first.
		if (getMetaData().getSelectObjectType() == SelectObjectType.TYPE_QUERY) {
			expTransformObjectButton.setEnabled(false);
			if (transformAnalyButton != null) {
				transformAnalyButton.setEnabled(false);
			}
		} else {
			expTransformObjectButton.setEnabled(true);
			if (transformAnalyButton != null) {
				transformAnalyButton.setEnabled(true);
			}
		}
	}

	@Override
	protected void fillPage() {
		super.fillPage();
	}

	@Override
	protected void refresh(boolean refresh) {
		super.refresh(refresh);
		TransformerMetaData transformerMetaData = getTransformerMetaData();

		// Clearing first means a repeated refresh replaces the list instead of appending
		// duplicates.
		totalItems.clear();
		int type = transformerMetaData.getSelectObjectType();
		// Selection type 3 loads synchronously with a null callback, so no progress dialog
		// appears. afterRefresh then runs right away on the calling thread.
		if (type == 3) {
			totalItems.addAll(getTransformer().createObjectItems(null, null));
			afterRefresh();
		} else {
			ProgressDialog.runWithProgress(getShell(), new ProgressDialog.Task() {

				@Override
				public void run() throws Exception {
					// The callback returns false once the progress monitor reports cancellation
					// and true otherwise, and createObjectItems receives it as its second
					// argument.
					totalItems.addAll(getTransformer().createObjectItems(null, t -> {
						return getMonitor().isCanceled() ? false : true;
					}));
				}

				@Override
				public boolean isCancelable() {
					return false;
				}

				@Override
				public String getTitle() {
					if (refresh)
						return Messages.getMessage("dts.page.baseTransfromObjectPage.refreshObject.progressDialog.title");
					else
						return Messages.getMessage("dts.page.baseTransfromObjectPage.getObject.progressDialog.title");
				}

				@Override
				public void afterFinish() {
					// afterRefresh runs from afterFinish, so in this branch it sees totalItems
					// only after loading has ended.
					afterRefresh();
				}

				@Override
				public String getName() {
					if (refresh)
						return Messages.getMessage("dts.page.baseTransfromObjectPage.refreshObject.progressDialog.title");
					else
						return Messages.getMessage("dts.page.baseTransfromObjectPage.getObject.progressDialog.title");
				}

				@Override
				public void handleException(Throwable t) {
					// ReconnectManager gets the first chance to handle the failure. The generic
					// exception dialog appears only when it reports the error as unhandled.
					if (!ReconnectManager.handleException(getShell(), getTransformer(), t)) {
						ExceptionDialog.showException(getShell(), Messages.getMessage("error.queryobjinfo"), t, false);
					}
				}
			});
		}
	}

	@Override
	protected void preview() {
		// Only the first selected element is previewed, and with no selection the method warns and
		// returns before building a dialog.
		Object[] elements = tableViewer.getSelectionElements();
		if (elements.length == 0) {
			SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("error.selectobject"));
			return;
		}
		// 打开数据预览对话框
		PreviewDataDialog dlg = createPreviewDataDialog(getShell());
		dlg.setTransformer(getTransformer());
		TransformItem transforItem = (TransformItem) elements[0];
		// Query items preview their stored SQL. Tables and views get "select * from " followed by
		// the source dialect's full object name. For any other item type the dialog opens with no
		// SQL set.
		if (transforItem.getItemType() == ItemType.QUERY) {
			dlg.setSql(transforItem.getSourceTable().getQuerySQL());
		} else if (transforItem.getItemType() == ItemType.TABLE || transforItem.getItemType() == ItemType.VIEW) {
			Table table = transforItem.getSourceTable();
			String sql = "select * from ";
			if (table != null) {
				Dialect dialect = getTransformer().getSourceDialect();
				sql += dialect.getFullObjectName(table);
			} else {
				// This throw happens before the busy cursor is shown, so the cursor is untouched
				// when a table or view item has no source table.
				throw new ServiceException("table is null");
			}
			dlg.setSql(sql);
		}
		try {
			// The finally block restores the normal cursor whether open succeeds or fails.
			// Exceptions from open are printed and not rethrown.
			SWTUtility.showBusyCursor();
			dlg.open();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * Factory hook so subclasses can supply a specialised preview dialog.
	 */
	protected PreviewDataDialog createPreviewDataDialog(Shell shell) {
		return new PreviewDataDialog(shell);
	}

	@Override
	protected void setDefaultStrategies(BaseItem transformItem) {
		// destExist starts false and stays false for item types other than table, view and query,
		// and when no connected destination session is available.
		int transformItemType = transformItem.getItemType();
		boolean destExist = false;
		// 处理是否存在
		if ((transformItemType == ItemType.TABLE || transformItemType == ItemType.VIEW || transformItemType == ItemType.QUERY) && transformItem.getStrategys() == null) {
			Session destSession = getSession(false);
			IDbService destTransformService = getTransformService(false);
			// No lookup is done when the item creates its schema, or when the destination service
			// or session is missing or disconnected.
			if (!((TransformItem) transformItem).isCreateSchema() && destTransformService != null && destSession != null && destSession.isConnect()) {
				try {
					destExist = destTransformService.isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
				} catch (Exception e) {
					// On a failed lookup the connection is tested. If the test fails the method
					// returns, leaving both the exist flag and the strategies unset. If it
					// succeeds the lookup is retried once, and a second failure propagates to the
					// caller.
					boolean success = ReconnectManager.testConnection(getShell(), getTransformer(), destSession, getDialect(false));
					if (!success) {
						return;
					} else {
						destExist = destTransformService.isDbObjectExist(destSession, transformItem.getDestTable(), transformItem.getItemType());
					}
				}
			}
			// getDestTable must be non-null here, which is why openConfigDialog calls
			// createDestObject before this method.
			transformItem.getDestTable().setExist(destExist);
		}
		// Default strategies depend on both the item type and whether the destination object
		// exists. For example, an existing destination table gets getDefaultStrategies(TABLE,
		// true).
		if (transformItem.getStrategys() == null) transformItem.setStrategys(getTransformer().getDefaultStrategies(transformItemType, destExist));
	}

	public MappingDialog createMappingDialog(TransformItem transformItem) {
		final int transformItemType = transformItem.getItemType();
		MappingDialog mappingDialog = null;
		// The dialog is chosen by item type. Any type not listed falls through and leaves the
		// result null, which makes openConfigDialog skip opening a dialog.
		if (transformItemType == ItemType.TABLE || transformItemType == ItemType.QUERY) {
			mappingDialog = createTableMappingDialog(transformItem);
			// Only for a DM7 destination, testLob checks the table for LOB columns, and when any
			// are found a FORCE_NOCLUSTERD_PRIMARYKEY strategy is added under the primary-key
			// option before the dialog opens.
			if (getTransformer().getDestType() == DataSourceType.DM7) {
				TaskComputation.testLob(transformItem);
				if (transformItem.hasLob()) {
					transformItem.addStrategy(ObjectStrategyConfigs.newStrategy(ObjectStrategyConfigs.pkOption, Strategy.FORCE_NOCLUSTERD_PRIMARYKEY));
				}
			}
		} else if (transformItemType == ItemType.VIEW) {
			mappingDialog = createViewMappingDialog(transformItem);
		} else if (transformItemType == ItemType.MVIEW) {
			mappingDialog = createMViewMappingDialog(transformItem);
		} else if (transformItemType == ItemType.SEQUENCE) {
			mappingDialog = createSequenceMappingDialog(transformItem);
		} else if (transformItemType == ItemType.SYNONYM_PRIVATE || transformItemType == ItemType.SYNONYM_PUBLIC) {
			mappingDialog = createSynonymMappingDialog(transformItem);
		} else if (transformItemType == ItemType.TRIGGER) {
			mappingDialog = createTriggerMappingDialog(transformItem);
		} else if (transformItemType == ItemType.PROCEDURE || transformItemType == ItemType.FUNCTION) {
			mappingDialog = createProcedureMappingDialog(transformItem);
		} else if (transformItemType == ItemType.PACKAGE) {
			mappingDialog = createPackageMappingDialog(transformItem);
		} else if (transformItemType == ItemType.CLASS) {
			mappingDialog = createClassMappingDialog(transformItem);
		} else if (transformItemType == ItemType.TYPE) {
			mappingDialog = createTypeMappingDialog(transformItem);
		} else if (transformItemType == ItemType.DIRECTORY) {
			mappingDialog = createDirectoryMappingDialog(transformItem);
		} else if (transformItemType == ItemType.CONTEXT) {
			mappingDialog = createContextMappingDialog(transformItem);
		} else if (transformItemType == ItemType.JOB) {
			mappingDialog = createJobMappingDialog(transformItem);
		} else if (transformItemType == ItemType.PROGRAM) {
			mappingDialog = createProgramMappingDialog(transformItem);
		} else if (transformItemType == ItemType.SCHEDULE) {
			mappingDialog = createScheduleMappingDialog(transformItem);
		} else if (transformItemType == ItemType.TABLE_SAPCE) {
           mappingDialog = createTableSpaceMappingDialog(transformItem);
		} else if (transformItemType == ItemType.USER) {
           mappingDialog = createUserMappingDialog(transformItem);
		} else if (transformItemType == ItemType.ROLE) {
           mappingDialog = createRoleMappingDialog(transformItem);
		} else if (transformItemType == ItemType.PROFILE) {
           mappingDialog = createpProfileMappingDialog(transformItem);
		}
		return mappingDialog;
	}

	@Override
	protected void openConfigDialog(BaseItem item) {
		// 显示等待光标
		SWTUtility.showBusyCursor();
		try {
		TransformItem transformItem = (TransformItem) item;
		MappingDialog mappingDialog = null;
		// 把已经选择的放到创建的目标对象里面
		createDestObject(transformItem);
		setDefaultStrategies(transformItem);
		// 初始化
		initForMappingDialog(transformItem);
		mappingDialog = createMappingDialog(transformItem);
		if (mappingDialog != null) {
			List<BaseItem> itemList = new ArrayList<>();
			// The item being configured is excluded by equals. Only other checked items of exactly
			// the same type are collected, and they are handed to the dialog as same-type items.
			for (BaseItem item1 : totalItems) {
				if (item1.equals(transformItem)) {
					continue;
				}
				if (item1.isChecked() && item1.getItemType() == transformItem.getItemType()) {
					itemList.add(item1);
				}
			}
			mappingDialog.setTransformer(getTransformer());
			mappingDialog.setMappingTransformItem(transformItem);
			mappingDialog.setSameTypeTransformItems(itemList.toArray(new TransformItem[itemList.size()]));
			mappingDialog.open();
		}
		} finally {
			// 恢复光标
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * Emptiness is sampled before fillItem runs, because fillItem itself may fill the column map.
	 */
	private void initForMappingDialog(TransformItem transformItem) {
		boolean columnMapIsEmpty = transformItem.getColumnsMap().isEmpty();
		getPluginer().fillItem(transformItem, null);
		if(columnMapIsEmpty) {
			// 原本没有列映射时，清空fillItem填充的列映射
			transformItem.getColumnsMap().clear();
		}
	}

	protected MappingDialog createTableMappingDialog(TransformItem transformItem) {
		return new TableMappingDialog(getShell());
	}

	protected MappingDialog createViewMappingDialog(TransformItem transformItem) {
		return new ViewMappingDialog(getShell());
	}

	protected MappingDialog createSequenceMappingDialog(TransformItem transformItem) {
		return new SequenceMappingDialog(getShell());
	}

	protected MappingDialog createMViewMappingDialog(TransformItem transformItem) {
		return new MViewMappingDialog(getShell());
	}

	protected MappingDialog createSynonymMappingDialog(TransformItem transformItem) {
		return new SynonymMappingDialog(getShell());
	}

	protected MappingDialog createTriggerMappingDialog(TransformItem transformItem) {
		return new TriggerMappingDialog(getShell());
	}

	/**
	 * Returns null, so procedures and functions open no mapping dialog unless a subclass overrides
	 * this hook.
	 */
	protected MappingDialog createProcedureMappingDialog(TransformItem transformItem) {
		return null;
	}

	protected MappingDialog createPackageMappingDialog(TransformItem transformItem) {
		return new PackageMappingDialog(getShell());
	}

	/**
	 * Returns null, so class items open no mapping dialog unless overridden.
	 */
	protected MappingDialog createClassMappingDialog(TransformItem transformItem) {
		return null;
	}

	/**
	 * Returns null, so type items open no mapping dialog unless overridden.
	 */
	protected MappingDialog createTypeMappingDialog(TransformItem transformItem) {
		return null;
	}

	protected MappingDialog createDirectoryMappingDialog(TransformItem transformItem) {
		return new DirectoryMappingDialog(getShell());
	}

	protected MappingDialog createContextMappingDialog(TransformItem transformItem) {
		return new ContextMappingDialog(getShell());
	}

	protected MappingDialog createJobMappingDialog(TransformItem transformItem) {
		return new JobMappingDialog(getShell());
	}

	protected MappingDialog createProgramMappingDialog(TransformItem transformItem) {
		return new ProgramMappingDialog(getShell());
	}

	protected MappingDialog createScheduleMappingDialog(TransformItem transformItem) {
		return new ScheduleMappingDialog(getShell());
	}

	protected MappingDialog createTableSpaceMappingDialog(TransformItem transformItem) {
		return new TableSpaceMappingDialog(getShell());
	}

	protected MappingDialog createUserMappingDialog(TransformItem transformItem) {
		return new UserMappingDialog(getShell());
	}

	protected MappingDialog createRoleMappingDialog(TransformItem transformItem) {
		return new RoleMappingDialog(getShell());
	}

	protected MappingDialog createpProfileMappingDialog(TransformItem transformItem) {
		return new ProfileMappingDialog(getShell());
	}

	@Override
	protected void fillItem(BaseItem newItem, BaseItem savedItem) {
		// 填充改变了的属性, 策略，目标表，字段
		TransformItem existTransformItem = (TransformItem) newItem;
		TransformItem transformItem = (TransformItem) savedItem;

		existTransformItem.setStrategys(ObjectStrategyConfigs.copyStrategyConfigs(transformItem.getStrategys()));
		existTransformItem.setTransformFile(transformItem.getTransformFile());
		existTransformItem.setEditedTabPropertyMap(transformItem.getEditedTabPropertyMap());
		existTransformItem.setCustomColumnMap(transformItem.isCustomColumnMap());

		// Table, view and query items also carry the destination table, column map and source
		// partition setting.
		if (transformItem.getItemType() == ItemType.TABLE || transformItem.getItemType() == ItemType.VIEW || transformItem.getItemType() == ItemType.QUERY) {
			existTransformItem.setDestTable(transformItem.getDestTable());
			existTransformItem.setColumnsMap(transformItem.getColumnsMap());
			existTransformItem.getSourceTable().setPart(transformItem.getSourceTable().getPart());
			if (transformItem.getItemType() == ItemType.QUERY) {
				existTransformItem.getSourceTable().setQuerySQL(transformItem.getSourceTable().getQuerySQL());
				// For a query item, a non-empty destination table name taken from its query SQL
				// overrides the carried destination table's name.
				if (existTransformItem.getDestTable() != null && StringUtil.isNotEmpty(existTransformItem.getQuerySqlDestTableName())) {
					existTransformItem.getDestTable().setName(existTransformItem.getQuerySqlDestTableName());
				}
			}
		}

		// Exactly one destination object setter runs per type. Private and public synonyms both
		// use setDestSynonym.
		if (transformItem.getItemType() == ItemType.MVIEW) {
			existTransformItem.setDestMView(transformItem.getDestMView());
		} else if (transformItem.getItemType() == ItemType.SEQUENCE) {
			existTransformItem.setDestSequence(transformItem.getDestSequence());
		} else if (transformItem.getItemType() == ItemType.SYNONYM_PRIVATE) {
			existTransformItem.setDestSynonym(transformItem.getDestSynonym());
		} else if (transformItem.getItemType() == ItemType.SYNONYM_PUBLIC) {
			existTransformItem.setDestSynonym(transformItem.getDestSynonym());
		} else if (transformItem.getItemType() == ItemType.TRIGGER) {
			existTransformItem.setDestTrigger(transformItem.getDestTrigger());
		} else if (transformItem.getItemType() == ItemType.PROCEDURE || transformItem.getItemType() == ItemType.FUNCTION) {
			existTransformItem.setDestProc(transformItem.getDestProc());
		} else if (transformItem.getItemType() == ItemType.PACKAGE) {
			existTransformItem.setDestPackage(transformItem.getDestPackage());
		} else if (transformItem.getItemType() == ItemType.CLASS) {
			existTransformItem.setDestClass(transformItem.getDestClass());
		} else if (transformItem.getItemType() == ItemType.TYPE) {
			existTransformItem.setDestType(transformItem.getDestType());
		} else if (transformItem.getItemType() == ItemType.DIRECTORY) {
			existTransformItem.setDestDirectory(transformItem.getDestDirectory());
		} else if (transformItem.getItemType() == ItemType.CONTEXT) {
			existTransformItem.setDestContext(transformItem.getDestContext());
		} else if (transformItem.getItemType() == ItemType.JOB) {
			existTransformItem.setDestJob(transformItem.getDestJob());
		} else if (transformItem.getItemType() == ItemType.PROGRAM) {
			existTransformItem.setDestProgram(transformItem.getDestProgram());
		} else if (transformItem.getItemType() == ItemType.SCHEDULE) {
			existTransformItem.setDestSchedule(transformItem.getDestSchedule());
		} else if (transformItem.getItemType() == ItemType.ROLE) {
           existTransformItem.setDestRole(transformItem.getDestRole());
		} else if (transformItem.getItemType() == ItemType.PROFILE) {
           existTransformItem.setDestProfile(transformItem.getDestProfile());
		} else if (transformItem.getItemType() == ItemType.TABLE_SAPCE) {
			existTransformItem.setDestTableSpace(transformItem.getDestTableSpace());
		} else if (transformItem.getItemType() == ItemType.USER) {
           existTransformItem.setDestUser(transformItem.getDestUser());
		}
		
		// Every item restored from saved settings ends up checked, whatever its state before.
		existTransformItem.setChecked(true);
	}

	@Override
	protected void afterModify(Object element, int columnIndex, Object newValue) {
		TransformItem transformItem = (TransformItem) element;
		try {
			TransformObject dest = createDestObject(transformItem);
			if (dest != null) {
				dest.setName(newValue.toString());
			}
			switch (transformItem.getItemType()) {
				case ItemType.QUERY:
				case ItemType.TABLE:
					Table destTable = ((Table) dest);
					// For tables and queries the destination columns and column map are cleared
					// along with the name change.
					destTable.setColumns(null);
					transformItem.getColumnsMap().clear();
					break;
			}
			// Nulling the strategies means setDefaultStrategies recomputes them, including the
			// existence check, the next time the config dialog opens.
			transformItem.getDestObject().setDefinitionAutoGenerated(true);
			transformItem.getDestObject().setDefinition(null);
			transformItem.setStrategys(null);
		} catch (Exception ex) {
			// Any failure in these steps, including reaching the destination object, is offered to
			// ReconnectManager first and shown as a system error only if it is left unhandled.
			if (!ReconnectManager.handleException(getShell(), getTransformer(), ex)) {
				ExceptionDialog.showException(getShell(), Messages.getMessage("error.system"), ex, false);
			}
		}
	}

	/**
	 * 对勾选对象进行处理操作, 对取消勾选的对象清除其中间文件设置
	 * 
	 * @param checked 选中状态
	 * @param element 元素
	 * @param rowIndex 行索引
	 * @param onlyUI 是否只更新界面
	 */
	@Override
	protected void doRowChecked(boolean checked, Object element, int rowIndex, boolean onlyUI) {
		super.doRowChecked(checked, element, rowIndex, onlyUI);
		// Only a real uncheck, not a UI-only update, clears the transform file, and FILE_TO_DM
		// transformers keep it.
		if (!checked && !onlyUI) {
			TransformItem item = (TransformItem) element;
			if (getTransformer().getCategory() != ITransformer.FILE_TO_DM) {
				item.setTransformFile(null);
			}
		}
	}

	@Override
	protected TransformObject createDestObject(BaseItem item) {
		TransformObject to = super.createDestObject(item);
		// In query selection mode, a query item with a non-empty destination table name from its
		// SQL gets that name in place of the one the superclass assigned.
		if (getMetaData().getSelectObjectType() == SelectObjectType.TYPE_QUERY) {
			if (item.getItemType() == ItemType.QUERY && StringUtil.isNotEmpty(((TransformItem) item).getQuerySqlDestTableName())) {
				to.setName(((TransformItem) item).getQuerySqlDestTableName());
			}
		}
		return to;
	}
}
