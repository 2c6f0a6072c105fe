/*
 * Builds the summary step of a plugin wizard: three header labels, a headerless two-column table
 * of key/value rows and a right-aligned row of buttons. lazyCreateControl only creates the
 * widgets; afterCurrentPageShow fills them from the pluginer and page metadata, and only when the
 * refresh flag is set, which beforePreviousPageShow sets again whenever the user steps back. Both
 * validatePage and afterCurrentPageShow mark the page incomplete; finishing is allowed through
 * setCanFinish while this page is shown and withdrawn on going back. The check box decides which
 * execute page getNextPage returns.
 */
package com.norrolix.dts.plugin.support.gui.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.wizard.IWizardContainer3;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizard;
import com.norrolix.dts.core.gui.wizard.AbstractPluginWizardPage;
import com.norrolix.dts.core.model.GlobalStrategyConfigs;
import com.norrolix.dts.plugin.support.gui.dialog.StrategyConfigDialog;
import com.norrolix.dts.plugin.support.gui.dialog.SummaryDetailDialog2;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BaseSummaryPage extends AbstractPluginWizardPage {

	protected final static int MAX_LEN = 10000;
	protected final static String indent = "  ";

	/**
	 * Check box whose selection is read by getNextPage; it stays null if a subclass overrides
	 * createButtons without creating it.
	 */
	private Button easyExcutePageBtn;
	protected Button detailButton;

	public BaseSummaryPage() {
		super("Summay");
		setTitle(Messages.getMessage("page.title.summary"));
		setDescription(Messages.getMessage("page.description.summary"));
	}

	protected Label pluginItem;
	protected Label sourceHostItem;
	protected Label destHostItem;

	private CommonTableViewer summaryTable;

	protected final static int MAX_LIST_ITEM_COUNT = 15;

	/**
	 * Children of the single-column root grid stack in creation order: the three labels, the table
	 * (which takes the spare space) and the button group. The labels stay blank until
	 * afterCurrentPageShow.
	 */
	public void lazyCreateControl(Composite parent) {

		// 根容器
		Composite rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		rootComposite.setLayout(new GridLayout());

		pluginItem = new Label(rootComposite, SWT.NONE);
		pluginItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		sourceHostItem = new Label(rootComposite, SWT.NONE);
		sourceHostItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Unlike the other two labels this one wraps, so a long destination summary breaks onto
		// more lines instead of being cut off.
		destHostItem = new Label(rootComposite, SWT.WRAP);
		destHostItem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		// Each row is a String[] holding a key and a value; column 0 appends a colon only when the
		// key is not empty, so {"Mode","Full"} shows "Mode:" and "Full", while {"","x"} shows a
		// blank key and "x".
		summaryTable = new CommonTableViewer(rootComposite) {

			protected Object getColumnText(Object element, int columnIndex) {
				String[] config = (String[]) element;
				switch (columnIndex) {
				case 0:
					return StringUtil.isEmpty(config[0]) ? config[0] : config[0] + ":";
				case 1:
					return config[1];
				default:
					return "";
				}
			}

			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 200;
				case 1:
					return 620;
				case 2:
					return 220;
				default:
					return super.getColumnWidth(columnIndex);
				}
			}

			protected int getColumnStyle(int columnIndex) {

				return SWT.LEFT;
			}

			public boolean isRowHeaderVisible() {

				return false;
			}

			public boolean isHeaderVisible() {

				return false;
			}

		};
		summaryTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The first argument defines two columns with blank names, which do not show because
		// headers are hidden; the rows arrive later in afterCurrentPageShow.
		summaryTable.setElements(new String[] { "", "" }, null);

		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		// Three columns put the three buttons made by createButtons on one row; END alignment
		// pushes the group to the right edge.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.horizontalSpacing = GUIConstant.BUTTON_HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));

		createButtons(btnComposite);
	}

	/**
	 * Protected so subclasses can replace the button row. The check box listener is only attached
	 * when supportSummaryPage returns true, but getNextPage reads the check box state either way.
	 */
	protected void createButtons(Composite btnComposite) {
		easyExcutePageBtn = new Button(btnComposite, SWT.CHECK);
		easyExcutePageBtn.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		easyExcutePageBtn.setText(Messages.getMessage("dts.page.summary.btn.easyExecutePage"));
		if (supportSummaryPage())
			easyExcutePageBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

				}
			});

		// 右半边的按钮
		detailButton = new Button(btnComposite, SWT.PUSH);
		detailButton.setText(Messages.getMessage("dts.page.summary.button.detail"));
		detailButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				SummaryDetailDialog2 dlg = new SummaryDetailDialog2(getShell(), getPluginer());
				dlg.open();
			}
		});
		Button stategyConfigButton = new Button(btnComposite, SWT.PUSH);
		stategyConfigButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		stategyConfigButton.setText(Messages.getMessage("dts.page.baseSummaryPage.button.strategyConfig"));
		stategyConfigButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the strategy config groups looked up by the pluginer's type
				// and id.
				StrategyConfigDialog dlg = new StrategyConfigDialog(getShell(), getPluginer(),
						GlobalStrategyConfigs.getConfigGroups(getPluginer().getPluginType(), getPluginer().getId()));
				dlg.open();
			}
		});
	}

	@Override
	public boolean canSavePageMetadata() {

		return true;
	}

	@Override
	protected void validatePage() {
		// Validation here always leaves the page incomplete, so completeness is never gained
		// through validatePage.
		doSetPageComplete(false);
	}

	@Override
	public boolean beforePreviousPageShow() {
		super.beforePreviousPageShow();
		((AbstractPluginWizard) getWizard()).setCanFinish(false);
		setNeedRefresh(true);
		return true;

	}

	@Override
	public void afterCurrentPageShow() {
		doSetPageComplete(false);

		((AbstractPluginWizard) getWizard()).setCanFinish(true);
		// When no refresh is pending, the labels and table keep what they showed last time.
		if (!isNeedRefresh()) {
			return;
		}
		String transformerName = getPluginer().getName();
		// Tabs become spaces and the loop repeats until no double space remains, since a single
		// replace pass leaves pairs behind: "A\t\t\tB" becomes "A   B", then "A  B", then "A B".
		transformerName = transformerName.replace('\t', ' ');

		// 合并连续空格
		while (transformerName.indexOf("  ") != -1) {
			transformerName = transformerName.replace("  ", " ");
		}
		pluginItem.setText(transformerName);// 转换名称
		// A label shows '&' as a mnemonic unless doubled, and URLs hold them.
		sourceHostItem.setText((Messages.getMessage("common.text.sourcehost") + getMetaData().getSourceSumary()).replace("&", "&&"));// 源主机名称
		destHostItem.setText((Messages.getMessage("common.text.desthost") + getMetaData().getDestSumary()).replace("&", "&&"));// 目标主机名称

		IWizardContainer3 wizardContainer = (IWizardContainer3) getContainer();
		// While the summary list is built, buttons 16 (finish) and 14 (back) and cancel are
		// disabled, and turned back on afterwards. Cancel may be absent, hence the null checks.
		wizardContainer.getButton(16).setEnabled(false);
		wizardContainer.getButton(14).setEnabled(false);
		Button cancelButton = wizardContainer.getButton(1);// 取消
		if (cancelButton != null)
			cancelButton.setEnabled(false);

		// The metadata task is cleared before getSummaryList runs.
		getMetaData().setTask(null);

		// 设置关键参数项信息

		try {
			// The list is turned into a String[][] so each row is the String[] that getColumnText
			// expects. On failure a warning shows the exception message and the table keeps its
			// previous rows.
			summaryTable.setElements(getPluginer().getSummaryList().toArray(new String[0][]));
		} catch (Exception e) {
			SimpleMessageDialog.openWarning(getShell(), e.getMessage());
		}

		// Re-enabling comes after the try/catch, so an exception while building the list does not
		// leave the wizard buttons disabled.
		wizardContainer.getButton(16).setEnabled(true);
		wizardContainer.getButton(14).setEnabled(true);
		if (cancelButton != null)
			cancelButton.setEnabled(true);
	}

	@Override
	public boolean beforeNextPageShow() {
		return super.beforeNextPageShow();

	}

	@Override
	public IWizardPage getNextPage() {
		// Selected check box leads to the "Execute_Text" page; otherwise, or when the check box
		// was never created, to "Execute_Summary".
		if (easyExcutePageBtn != null && easyExcutePageBtn.getSelection())
			return getWizard().getPage("Execute_Text");
		else
			return getWizard().getPage("Execute_Summary");
	}

	@Override
	protected String getHelpContextId() {
		return "com.norrolix.dts.TransformSummary";
	}
	
	/**
	 * Hook for subclasses; in the shown code it only decides whether createButtons attaches the
	 * check box listener.
	 */
	protected boolean supportSummaryPage() {
		return true;
	}

}
