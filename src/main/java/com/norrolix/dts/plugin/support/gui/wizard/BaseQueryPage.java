/*
 * A wizard page where the user types or loads SQL query text and, optionally, picks a destination
 * schema and sets flags for formatting SQL, using parsed source schemas and creating the schema.
 * lazyCreateControl builds the widgets, and fillPage restores them from the TransformerMetaData
 * and its TransformerConfigMode. afterCurrentPageShow clears the metadata's items and, when a
 * refresh is flagged, reloads the schema list from the destination service. beforeNextPageShow
 * passes the SQL to the BaseTransformer, blocks navigation if that fails, then writes the widget
 * state back, builds schema-creation items, saves and clears the refresh flag. The schema widgets
 * exist only when showSchemaSelection is true, and two of them also depend on the support hooks,
 * so later code null-checks them.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.TransformItem;
import com.norrolix.dts.core.model.TransformerConfigMode;
import com.norrolix.dts.core.service.IDbService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.plugin.support.gui.dialog.ExplainDialog;
import com.norrolix.dts.plugin.support.transformer.BaseTransformer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.text.SqlTextViewer;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * 基于query的页面
 */
public class BaseQueryPage extends AbstractPluginWizardPage {

	//sql内容
	protected StyledText queryText;
	//目标schema
	protected Label schemaLabel;
	/**
	 * Editable combo (no READ_ONLY style), so the user may type a schema that is not in the loaded
	 * list; null when showSchemaSelection is false.
	 */
	protected Combo destSchemasCombo;
	// 是否创建目标的架构
	protected Button createCheckButton;
	// 是否显示目标schema的选择
	protected boolean showSchemaSelection;

	// 是否根据源schema设置目标schema
	private Button useSourceSchemaButton;
	//是否需要美化SQL
	private Button formatButton;
	
	/**
	 * Shows the destination schema row by default.
	 */
	public BaseQueryPage() {
		this(true);
	}

	/**
	 * @param showSchemaSelection
	 *            是否显示目标schema
	 */
	public BaseQueryPage(boolean showSchemaSelection) {
		// "Query" is the name this page is registered under; getNextPage looks up its successor by
		// name in the same way.
		super("Query");
		setTitle(Messages.getMessage("page.title.inputquerysql"));
		setDescription(Messages.getMessage("page.description.inputquerysql"));
		this.showSchemaSelection = showSchemaSelection;
	}

	/**
	 * Lays out a four-column grid: the first row holds the label, format checkbox, explain button
	 * and browse button, the query editor spans all four columns, and an optional bottom row holds
	 * the schema controls.
	 */
	public void lazyCreateControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		composite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.BEGINNING,
				SWT.CENTER, true, false);
		Label label = new Label(composite, SWT.NULL);
		label.setText(Messages.getMessage("page.label.querysql"));
		label.setLayoutData(gridData);

		gridData = new GridData(GridData.END,
				SWT.CENTER, true, false);
		formatButton = new Button(composite, SWT.CHECK);
		formatButton.setText(Messages.getMessage("dts.page.baseQueryPage.button.format"));
		formatButton.setLayoutData(gridData);
		// The checkbox state is read only when leaving the page and restored in fillPage.
		formatButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		
		gridData = new GridData(GridData.FILL, SWT.CENTER,
				false, false);
		// Scaled by DPI so the button keeps its proportions on high-resolution displays.
		gridData.widthHint = SWTUtility.scaleByDPI(90);
		Button formatExplainButton = new Button(composite, SWT.PUSH);
		formatExplainButton.setText(Messages.getMessage("dts.page.baseQueryPage.button.explain"));
		formatExplainButton.setLayoutData(gridData);
		formatExplainButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog shows fixed localized explanatory text about SQL formatting.
				ExplainDialog explainDialog = new ExplainDialog(getShell(),Messages.getMessage("dts.page.baseQueryPage.sqlExplain.title"),Messages.getMessage("dts.page.baseQueryPage.sqlExplain"));
				explainDialog.open();
				
			}
		});
				
		Button button = new Button(composite, SWT.PUSH);
		button.setText(Messages.getMessage("common.button.browse"));
		button.setLayoutData(gridData);
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setFilterNames(Globals.SQL_FILE_FILTER_NAMES);
				dlg.setFilterExtensions(Globals.SQL_FILE_FILTER_EXTENSIONS);
				// open returns null when the user cancels, in which case the query text is left
				// unchanged.
				String fileName = dlg.open();
				if (fileName != null) {
					String text = null;
					try {
						File file = new File(fileName);
						text = FileUtil.readText(file);
					} catch (Exception e1) {
						SimpleMessageDialog.openWarning(getShell(),
								Messages.getMessage("error.readfile"));
						return;
					}
					queryText.setText(text);
				}
			}
		});

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 4;
		// createQueryText is overridable, so subclasses can supply a different editor widget.
		queryText = createQueryText(composite);
		queryText.setLayoutData(gridData);
		setModifyListener(queryText);
		// The editor starts empty; fillPage later puts any stored SQL into it.
		queryText.setText("");

		if (showSchemaSelection) {
			Composite bottomComposite = new Composite(composite, SWT.NONE);
			bottomComposite.setLayoutData(new GridData(GridData.FILL,
					SWT.BOTTOM, true, false, 4, 1));
			gridLayout = new GridLayout(4, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
			bottomComposite.setLayout(gridLayout);
			schemaLabel = new Label(bottomComposite, SWT.NULL);
			schemaLabel.setText(Messages.getMessage("page.label.selectdestschema"));

			destSchemasCombo = new Combo(bottomComposite, SWT.BORDER);
			// Picking from the dropdown writes the schema to the metadata at once; typed text
			// reaches the metadata only when the page is left.
			destSchemasCombo.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					getTransformerMetaData().setDestSchema(destSchemasCombo.getText());
				}
			});
			setModifyListener(destSchemasCombo);
			// When the source-schema checkbox follows, the combo does not grab extra width,
			// leaving it to the checkbox.
			if (this.supportParseTableName()) {
				gridData = new GridData(GridData.BEGINNING,
						SWT.CENTER, false, false);
			} else {
				gridData = new GridData(GridData.BEGINNING,
						SWT.CENTER, true, false);
			}
			destSchemasCombo.setLayoutData(gridData);

			if (this.supportParseTableName()) {
				gridData = new GridData(GridData.BEGINNING,
						SWT.CENTER, true, false);
				useSourceSchemaButton = new Button(bottomComposite, SWT.CHECK);
				useSourceSchemaButton.setText(Messages.getMessage("dts.page.query.button.useSourceSchema"));
				useSourceSchemaButton.setLayoutData(gridData);
				useSourceSchemaButton.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						destSchemasCombo.setEnabled(!useSourceSchemaButton.getSelection());
					}
				});
				// SWT's setSelection fires no selection event, so notifyListeners runs the
				// listener by hand and disables the combo to match the initially checked box.
				useSourceSchemaButton.setSelection(true);
				useSourceSchemaButton.notifyListeners(SWT.Selection, null);
			}

			if (supportCreateCheck()) {
				gridData = new GridData(GridData.END,
						SWT.CENTER, false, false);
				createCheckButton = new Button(bottomComposite, SWT.CHECK);
				createCheckButton.setText(Messages.getMessage("common.checkbutton.createSchema"));
				createCheckButton.setLayoutData(gridData);
				createCheckButton.setSelection(true);
			}
		}
	}

	/**
	 * Returns the text widget of a SqlTextViewer whose highlighting keyword list comes from the
	 * dialect.
	 */
	protected StyledText createQueryText(Composite parent) {
		SqlTextViewer sqlViewer = new SqlTextViewer(parent);
		sqlViewer.getConfiguration().setKeywords(
				getDialect(true).getKeywords());
		return sqlViewer.getTextWidget();
	}

	@Override
	public boolean beforePreviousPageShow() {
		return super.beforePreviousPageShow();
	}
	
	
	@Override
	public void afterCurrentPageShow() {
		TransformerMetaData metaData = this.getTransformerMetaData();
		// Items are cleared on every visit so schema items built on an earlier exit are dropped;
		// they are rebuilt when the page is left.
		metaData.setItems(null);

		// The list reloads only when a refresh is flagged; beforeNextPageShow clears the flag, so
		// coming back from the next page keeps the user's list and text.
		if (isNeedRefresh() && showSchemaSelection) {
			try {
				Session destSession = metaData.getDestSession();
				IDbService destService = getTransformService(false);
				String[] schemas = destService.getSchemas(destSession);
				destSchemasCombo.removeAll();
				for (String schema : schemas) {
					destSchemasCombo.add(schema);
				}
				String selectedSchema = metaData.getDestSchema();
				// With no stored schema, the session's current schema is used and stored as well,
				// so the combo and metadata agree.
				if (StringUtil.isEmpty(selectedSchema)) {
					selectedSchema = destService.getCurrentSchema(destSession);
					metaData.setDestSchema(selectedSchema);
				}
				destSchemasCombo.setText(selectedSchema);
			} catch (Exception se) {
				log.error(se.getMessage(), se);
				ExceptionDialog.showCommonException(this.getShell(),
						Messages.getMessage("error.fetchschema.fails"), se);
			}
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// The next page is always the one named "Object", whatever was chosen here.
		return this.getWizard().getPage("Object");
	}

	@Override
	public void createPageMetadata() {
		// Writes the current widget state into the metadata like beforeNextPageShow, but without
		// handing the SQL to the transformer first.
		String sqlText = queryText.getText();
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		TransformerConfigMode configMode = (TransformerConfigMode)transformerMetaData.getConfig();

		transformerMetaData.setQueryText(sqlText);
		
		if (showSchemaSelection) {
			if (destSchemasCombo != null) {
				transformerMetaData.setDestSchema(destSchemasCombo.getText());
			}
			if (useSourceSchemaButton != null) {
				configMode.destUseParsedsourceSchema.setValue(useSourceSchemaButton.getSelection());
			}
			if (createCheckButton != null) {
				configMode.createParseDestSchema.setValue(createCheckButton.getSelection());
				if(createCheckButton.getSelection()) {//需要创建模式
					if(configMode.destUseParsedsourceSchema.getValue()) {//获取源表
						// Items come from the transformer's parsed statements; a null result
						// leaves items as they were, which is null after afterCurrentPageShow.
						List<TransformItem> items = getTransformer().createSchemaItemsFormSqls();
						if(items !=null) {
							transformerMetaData.setItems(items);
						}
					}else {
						// Example: with "sales" in the combo and the source-schema box unchecked,
						// one item maps sales to sales and carries a create strategy.
						TransformItem schemaItem = new TransformItem();
						schemaItem.setSourceSchema(destSchemasCombo.getText());
						schemaItem.setDestSchema(destSchemasCombo.getText());
						schemaItem.addCreateStrategy();
						transformerMetaData.setItems(Arrays.asList(schemaItem));
					}
				}
			}
		}
	}
	@Override
	public boolean beforeNextPageShow() {
		// The result of the superclass call is ignored; only the SQL handling below decides
		// whether navigation goes ahead.
		super.beforeNextPageShow();
		String sqlText = queryText.getText();
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		TransformerConfigMode configMode = (TransformerConfigMode)transformerMetaData.getConfig();

		// The SQL goes to the transformer first, together with the format flag, so a failure
		// returns false before this page writes anything to the metadata.
		try {
			 ((BaseTransformer)getPluginer()).setQuerySqls(sqlText,formatButton.getSelection());
		} catch (Exception e) {
			// An SQLException found inside the error gets the SQL-specific dialog, any other error
			// the generic one; both keep the user on this page.
			SQLException sqlException = SQLUtil.getSqlException(e);
			if (sqlException != null) {
				ExceptionDialog.showException(this.getShell(),
						Messages.getMessage("error.sql.parse"), e);
			} else {
				ExceptionDialog.showCommonException(this.getShell(),
						Messages.getMessage("error.sql.parse"), e);
			}
			return false;
		}

		//设置sql美化
		configMode.formatSql.setValue(formatButton.getSelection());
		// Same write-back and item building as createPageMetadata, now run after the SQL has been
		// handed to the transformer.
		if (showSchemaSelection) {
			transformerMetaData.setDestSchema(destSchemasCombo.getText());
			if (useSourceSchemaButton != null) {
				configMode.destUseParsedsourceSchema.setValue(useSourceSchemaButton.getSelection());
			}
			if (createCheckButton != null) {
				configMode.createParseDestSchema.setValue(createCheckButton.getSelection());
				if(createCheckButton.getSelection()) {//需要创建模式
					if(configMode.destUseParsedsourceSchema.getValue()) {//获取源表
						List<TransformItem> items = getTransformer().createSchemaItemsFormSqls();
						if(items !=null) {
							transformerMetaData.setItems(items);
						}
					}else {
						TransformItem schemaItem = new TransformItem();
						schemaItem.setSourceSchema(destSchemasCombo.getText());
						schemaItem.setDestSchema(destSchemasCombo.getText());
						schemaItem.addCreateStrategy();
						transformerMetaData.setItems(Arrays.asList(schemaItem));
					}
				}
			}
		}
		// The check boxes and the parsed statements reach the saved configuration only here.
		savePageMetadata();
		// Clearing the flag stops afterCurrentPageShow from reloading the schema list when the
		// user returns.
		setNeedRefresh(false);
		return true;
	}

	@Override
	protected void validatePage() {
		// Example: with schema selection shown, query "select 1" and an empty combo leave the page
		// incomplete; without schema selection the same query completes it.
		boolean pageComplete;
		if (showSchemaSelection) {
			pageComplete = StringUtil.isNotEmpty(queryText.getText())
					&& StringUtil.isNotEmpty(destSchemasCombo.getText());
		} else {
			pageComplete = StringUtil.isNotEmpty(queryText.getText());
		}
		setPageComplete(pageComplete);
	}

	@Override
	protected void fillPage() {
		// A null stored query leaves the editor text unchanged.
		super.fillPage();
		TransformerMetaData metaData = this.getTransformerMetaData();
		TransformerConfigMode configMode = (TransformerConfigMode)metaData.getConfig();

		String sql = metaData.getQueryText();
		
		if (sql != null) {
			queryText.setText(sql);
		}
		
		formatButton.setSelection(configMode.formatSql.getValue());
		
		if (showSchemaSelection) {
			String destSchema = metaData.getDestSchema();
			if (destSchema != null) {
				destSchemasCombo.setText(destSchema);
			}
			if (useSourceSchemaButton != null) {
				useSourceSchemaButton.setSelection(configMode.destUseParsedsourceSchema.getValue());
				// Fires the listener so the combo's enabled state follows the restored checkbox.
				useSourceSchemaButton.notifyListeners(SWT.Selection, null);
			}
			if (createCheckButton != null) {
				createCheckButton.setSelection(configMode.createParseDestSchema.getValue());
			}
		}
	}

	@Override
	public void performHelp() {
		// Inside a dialog container, help opens at once, using the page's context id when there is
		// one; otherwise a fixed help id is bound to the page control.
		if (this.isDialogContainer()) {
			String contextId = getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			WorkbenchManager.setHelp(this.getControl(),
					"com.norrolix.dts.TransformModeQuery");
		}
	}

	/**
	 * Hooks that subclasses override to omit the create checkbox or the source-schema checkbox;
	 * they are consulted only while building the controls, which is why other methods null-check
	 * those buttons.
	 */
	protected boolean supportCreateCheck() {
		return true;
	}

	protected boolean supportParseTableName() {
		return true;
	}
}
