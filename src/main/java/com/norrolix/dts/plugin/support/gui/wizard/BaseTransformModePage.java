/*
 * Lets the user choose whether the transform copies objects from the source data source,
 * optionally limited to one schema, or runs an entered query. When the page is shown it may load
 * the source's schemas into a combo whose item 0 means all schemas. Before moving on it tests the
 * source connection and writes the chosen schema and TransformMode into the shared
 * TransformerMetaData. The selected radio picks the next page, "Object" or "Query". fillPage
 * restores the radios from that metadata by firing synthetic selection events so the enable-state
 * listeners run.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.dts.core.gui.wizard.AbstractTransformWizardPage;
import com.norrolix.dts.core.model.TransformMode;
import com.norrolix.dts.core.service.ITransformService;
import com.norrolix.dts.core.transformer.TransformerMetaData;
import com.norrolix.dts.core.util.ReconnectManager;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class BaseTransformModePage extends AbstractTransformWizardPage {
	protected Combo schemaCombo;
	protected Button datasourceButton;
	protected Button queryButton;
	protected Label schemaLabel;
	/**
	 * Label for the datasource radio, read in lazyCreateControl, so it must be set before the
	 * controls are created.
	 */
	protected String datasourceText;

	public BaseTransformModePage() {
		super("Mode");
		setTitle(Messages.getMessage("page.title.selecttransformmode"));
		setDescription(Messages.getMessage("page.description.selecttransformmode"));
		datasourceText = Messages.getMessage("page.radiobutton.copytv");
	}

	public void lazyCreateControl(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootComposite.setLayout(gridLayout);
		// This one GridData is also given to the query radio, so both radios span all three
		// columns.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 3;
		// Use Datasource
		datasourceButton = new Button(rootComposite, SWT.RADIO);
		datasourceButton.setText(datasourceText);
		// Datasource mode is the default, so the schema combo and refresh button start enabled.
		datasourceButton.setSelection(true);
		datasourceButton.setLayoutData(gridData);

		GridData schemaGridData = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		schemaGridData.horizontalIndent = 18;
		schemaLabel = new Label(rootComposite, SWT.NONE);
		schemaLabel.setText(Messages.getMessage("page.label.selectsourceschema"));
		schemaLabel.setLayoutData(schemaGridData);

		GridData comboGridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
		schemaCombo = new Combo(rootComposite, SWT.BORDER | SWT.READ_ONLY);
		schemaCombo.setLayoutData(comboGridData);

		final Button refreshButton = new Button(rootComposite, SWT.NONE);
		refreshButton.setText(Messages.getMessage("common.button.refresh"));
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The fetch runs synchronously on the UI thread, and BusyIndicator shows a busy
				// cursor meanwhile.
				BusyIndicator.showWhile(getContainer().getShell().getDisplay(), new Runnable() {
					public void run() {
						fetchSchemas();
					}
				});
			}
		});

		// Use Query.
		queryButton = new Button(rootComposite, SWT.RADIO);
		queryButton.setText(Messages.getMessage("page.radiobutton.querytransformdata"));
		queryButton.setLayoutData(gridData);

		// These listeners keep the combo and refresh button enabled only in datasource mode;
		// fillPage fires them explicitly.
		datasourceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				schemaCombo.setEnabled(true);
				refreshButton.setEnabled(true);
			}
		});
		queryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				schemaCombo.setEnabled(false);
				refreshButton.setEnabled(false);
			}
		});
	}

	public void afterCurrentPageShow() {
		// Schemas are fetched only when the base page asks for a refresh and datasource mode is
		// selected.
		if (!isNeedRefresh()) {
			return;
		}
		if (datasourceButton.getSelection()) {
			fetchSchemas();
		}
	}

	protected void fetchSchemas() {
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		Session sourceSession = transformerMetaData.getSourceSession();
		ITransformService transformService = getTransformer().getSourceTransformService();
		String[] sourceSchemas;
		try {
			sourceSchemas = transformService.getSchemas(sourceSession);
		} catch (ServiceException e) {
			// On failure an error dialog is shown and the combo and metadata are left as they
			// were.
			sourceSchemas = null;
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("error.fetchschema.fails"));
		}
		if (sourceSchemas == null) {
			return;
		}
		String sourceSchema = transformService.getCurrentSchema(sourceSession, sourceSchemas);
		schemaCombo.removeAll();
		schemaCombo.add(Messages.getMessage("page.combo.allschema"));
		// index ends as the position in sourceSchemas of the last case-insensitive match with the
		// current schema, or stays 0 if none matches.
		int index = 0, count = 0;
		for (String schema : sourceSchemas) {
			schemaCombo.add(schema);
			if (schema.equalsIgnoreCase(sourceSchema)) {
				index = count;
			}
			count++;
		}

		// Select the current schema; item 0 is the "all schemas" entry.
		if (sourceSchemas.length > 1) {
			// The +1 skips the all-schemas entry: for [A, B, C] with current schema "b", index is
			// 1 and item 2 ("B") is selected. With one schema or an empty list, item 0 is
			// selected.
			schemaCombo.select(index + 1);
		} else {
			schemaCombo.select(0);
		}
		// Stores the service-reported schema, not the combo selection, which may be the
		// all-schemas entry.
		transformerMetaData.setSourceSchema(sourceSchema);
		transformerMetaData.setSourceSchemas(sourceSchemas);
	}

	public void createPageMetadata() {
		TransformerMetaData transformerMetaData = getTransformerMetaData();
		if (datasourceButton.getSelection()) {
			int schemaIndex = schemaCombo.getSelectionIndex();
			// Index 0 (all schemas) and -1 (nothing selected) both map to a null schema.
			String sourceSchema = schemaIndex <= 0 ? null : schemaCombo.getItem(schemaIndex);

			transformerMetaData.setSourceSchema(sourceSchema);
			transformerMetaData.setTransformMode(TransformMode.SELECT_OBJECT);
		} else {
			transformerMetaData.setTransformMode(TransformMode.INPUT_QUERY);
		}
	}

	public boolean beforeNextPageShow() {
		super.beforeNextPageShow();

		TransformerMetaData transformerMetaData = getTransformerMetaData();
		Session sourceSession = transformerMetaData.getSourceSession();
		// A failed connection test returns false, keeping the user on this page without updating
		// the metadata.
		boolean connectSuccess = ReconnectManager.testConnection(getShell(), getTransformer(), sourceSession, getTransformer().getSourceDialect());
		if (!connectSuccess) {
			return false;
		}
		if (datasourceButton.getSelection()) {
			int schemaIndex = schemaCombo.getSelectionIndex();
			// Same mapping as createPageMetadata: the all-schemas entry or no selection gives
			// null.
			String sourceSchema = schemaIndex <= 0 ? null : schemaCombo.getItem(schemaIndex);
			transformerMetaData.setSourceSchema(sourceSchema);
			transformerMetaData.setTransformMode(TransformMode.SELECT_OBJECT);
		} else {
			transformerMetaData.setTransformMode(TransformMode.INPUT_QUERY);
		}
		return true;
	}

	public IWizardPage getNextPage() {
		if (datasourceButton.getSelection()) {
			return getWizard().getPage("Object");
		} else if (queryButton.getSelection()) {
			return getWizard().getPage("Query");
		} else {
			// Reached only when neither radio is selected, deferring to the wizard's default page
			// order.
			return super.getNextPage();
		}
	}

	protected void fillPage() {
		super.fillPage();
		// Any mode other than INPUT_QUERY, including null, restores datasource mode.
		boolean isInputQuery = getTransformerMetaData().getTransformMode() == TransformMode.INPUT_QUERY ? true : false;
		if (isInputQuery) {
			queryButton.setSelection(true);
			datasourceButton.setSelection(false);
			Event event = new Event();
			event.item = queryButton;
			// setSelection does not fire selection events, so the listener is invoked directly to
			// update the enabled state of the combo and refresh button.
			queryButton.notifyListeners(SWT.Selection, event);
		} else {
			datasourceButton.setSelection(true);
			queryButton.setSelection(false);
			Event event = new Event();
			event.item = datasourceButton;
			datasourceButton.notifyListeners(SWT.Selection, event);
			// Set "Source Schema".
			String sourceSchema = getTransformerMetaData().getSourceSchema();
			if (sourceSchema != null) {
				// On a read-only combo this selects the matching item if one exists.
				schemaCombo.setText(sourceSchema);
			}
		}
	}

	public void performHelp() {
		// In a dialog container help is shown directly, using the page's context id when one is
		// set. Otherwise a fixed help context is attached to the page control.
		if (isDialogContainer()) {
			String helpID = getHelpContextId();
			if (helpID != null)
				HelpSystem.displayHelp(helpID);
			else
				HelpSystem.displayHelp();
		} else {
			WorkbenchManager.setHelp(getControl(), "com.norrolix.dts.TransformMode");
		}
	}
}
