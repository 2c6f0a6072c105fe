/*
 * Lets the user edit fast loader property text in a highlighted text viewer and checks it on OK
 * before closing. okPressed copies the text into dm7FastLoaderProperty and parses it with
 * IDmFldr.parseProperties, passing the java and ctrl flags unchanged. If nothing parses, an
 * information message appears and the dialog stays open. Otherwise ConfirmFldrParamDialog lists
 * the parsed items, and the dialog closes only when that confirmation returns OK. A button opens
 * ViewFldrParaDialog, a filterable table of the items IDmFldr.getSupportItems returns for the java
 * flag.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.text.highlight.HighlightTextViewer;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.fldr.IDmFldr;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.model.DMFldrPropertyItem;
import com.norrolix.tool.WorkbenchManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Dm7FastLoaderPropertyDialog extends BaseDtsDialog
{
    /**
     * Holds the text the caller passed in until okPressed replaces it with the viewer's text.
     * Callers read the result through getDm7FastLoaderProperty.
     */
    protected String dm7FastLoaderProperty;

    private HighlightTextViewer textViewer;
    
    /**
     * Passed unchanged as the second argument of IDmFldr.parseProperties.
     */
    private boolean ctrl;
    
    /**
     * Passed to IDmFldr.parseProperties and, from the inner ViewFldrParaDialog, to
     * IDmFldr.getSupportItems, so both dialogs use the same item set.
     */
    private boolean java;

    public Dm7FastLoaderPropertyDialog(Shell parent, boolean java, String dm7FastLoaderProperty, boolean ctrl)
    {
        super(parent);
        this.java = java;
        this.dm7FastLoaderProperty = dm7FastLoaderProperty;
        this.ctrl = ctrl;
    }

    protected boolean isShowProgressBar()
    {
        return false;
    }

    protected void configureShell(Shell shell)
    {
        shell.setText(Messages.getMessage("dts.dialog.dm7FastLoaderPropertyDialog.title"));
        shell.setSize(600, 550);
        shell.setImage(getParentShell().getImage());
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.Dm7FastLoaderPropertyDialog");
    }

    /**
     * The root composite is built inside a ScrolledComposite so the content can scroll when it is
     * larger than the fixed 600x550 shell. setMinSize must run after doCreateDialogArea has added
     * the children; computed earlier, it would measure an empty composite and the scroll bars
     * would never show.
     */
    protected Control createDialogArea(Composite parent)
    {
        ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        scrolledComposite.setLayout(new GridLayout());
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);

        Composite rootComposite = (Composite) super.createDialogArea(scrolledComposite);
        doCreateDialogArea(rootComposite);

        scrolledComposite.setContent(rootComposite);
        scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return rootComposite;
    }

    protected void doCreateDialogArea(Composite rootComposite)
    {
        // The cast assumes the base createDialogArea gives the composite a GridLayout; any other
        // layout throws ClassCastException here.
        GridLayout gl = (GridLayout) rootComposite.getLayout();
        // Two columns: the tip label and the view button share the first row, and the text viewer
        // below spans both columns.
        gl.numColumns = 2;
        gl.makeColumnsEqualWidth = false;
        Label label = new Label(rootComposite, SWT.NONE);
        label.setText(Messages.getMessage("dts.dialog.dm7FastLoaderPropertyDialog.label.paraTipLabel"));
        Button button = new Button(rootComposite, SWT.PUSH);
        button.setText(Messages.getMessage("dts.dialog.dm7FastLoaderPropertyDialog.label.viewParaButton"));
        // Grabbing spare horizontal space while aligning to END pushes the button to the right
        // edge of its row.
        GridData gd = new GridData(SWT.END, SWT.FILL, true, false);
        button.setLayoutData(gd);
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Each click builds a new dialog. Being an inner class, it reads the outer java
                // flag when it loads its items.
                new ViewFldrParaDialog(getShell()).open();
            }
        });
        textViewer = new HighlightTextViewer(rootComposite, SWT.BORDER | SWT.V_SCROLL);
        textViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    public void create()
    {
        // initDialog must run after super.create because textViewer only exists once the dialog
        // area has been built.
        super.create();
        initDialog();
    }

    protected void initDialog()
    {
        // A null or empty initial value leaves the viewer with no text.
        if (StringUtil.isNotEmpty(dm7FastLoaderProperty)) textViewer.setText(dm7FastLoaderProperty);
    }

    protected boolean checkFields()
    {
        // Always passes, so okPressed goes straight to parsing. Subclasses can override this to
        // add checks.
        return true;
    }

    protected void okPressed()
    {
        if (checkFields())
        {
            // The field is overwritten before parsing, so it holds the edited text even when
            // parsing then fails.
            dm7FastLoaderProperty = textViewer.getText();
            List<DMFldrPropertyItem> items = IDmFldr.parseProperties(java, ctrl, dm7FastLoaderProperty);
            // A null or empty list counts as no parameters. Returning without calling
            // super.okPressed keeps the dialog open for correction.
            if (items == null || items.size() == 0)
            {
                SimpleMessageDialog.openInformation(getShell(),
                        Messages.getMessage("dts.dialog.dm7FastLoaderPropertyDialog.warn.noPara"));
                return;
            }

            ConfirmFldrParamDialog dlg = new ConfirmFldrParamDialog(getShell(), items);
            // Any result other than OK_ID from the confirmation, such as closing it, leaves this
            // dialog open with its text intact.
            if (dlg.open() != IDialogConstants.OK_ID) return;

            super.okPressed();
        }
    }

    public String getDm7FastLoaderProperty()
    {
        return dm7FastLoaderProperty;
    }

    /**
     * Read-only reference of supported parameters with a name filter. Its only button, created
     * with OK_ID, just closes it.
     */
    class ViewFldrParaDialog extends AbstractDialog
    {
        private CommonTableViewer tv;

        public ViewFldrParaDialog(Shell parent)
        {
            super(parent);
        }

        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.getMessage("dts.dialog.viewFldrParaDialog.title"));
            newShell.setSize(550, 400);
            SWTUtility.centerShell(newShell);
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.f");
        }

        protected void createButtonsForButtonBar(Composite parent)
        {
            createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("common.button.close"), true);
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite comp = (Composite) super.createDialogArea(parent);
            GridLayout gl = new GridLayout(1, false);
            comp.setLayout(gl);

            Composite optionsComposite = new Composite(comp, SWT.NONE);
            GridLayout gridLayout = new GridLayout(2, false);

            gridLayout.horizontalSpacing = 5;
            gridLayout.verticalSpacing = 0;
            gridLayout.marginWidth = 0;
            gridLayout.marginHeight = 0;
            optionsComposite.setLayout(gridLayout);
            optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

            Label colLable = new Label(optionsComposite, SWT.NONE);
            colLable.setText(Messages.getMessage("page.label.filter"));
            GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, false, 1, 1);
            colLable.setLayoutData(gd);
            final Text filterText = new Text(optionsComposite, SWT.BORDER);
            gd = new GridData();
            gd.widthHint = 100;
            filterText.setLayoutData(gd);

            // Every edit fetches the full item list again and keeps the items whose names contain
            // the filter, ignoring case. For example, the filter "size" keeps an item named
            // "BufferSize". An empty filter shows every item.
            filterText.addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e)
                {
                    String filter = filterText.getText();
                    DMFldrPropertyItem[] items = IDmFldr.getSupportItems(java);
                    if (!StringUtil.isEmpty(filter))
                    {
                        List<DMFldrPropertyItem> filterList = new ArrayList<DMFldrPropertyItem>();
                        for (DMFldrPropertyItem item : items)
                        {
                            if (item.getName().toLowerCase().contains(filter.toLowerCase()))
                            {
                                filterList.add(item);
                            }
                        }
                        tv.setElements(filterList.toArray());
                    }
                    else
                    {
                        tv.setElements(items);
                    }
                }

            });

            // tv is assigned after the modify listener is registered but before the listener first
            // fires at the notifyListeners call below. The listener dereferences tv, so that call
            // must stay after this assignment.
            tv = new CommonTableViewer(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL)
            {

                @Override
                protected Object getColumnText(Object element, int columnIndex)
                {
                    // Rows are always DMFldrPropertyItem because setElements only receives
                    // getSupportItems results. Columns 0 to 2 show name, default and description,
                    // and any other index gets an empty string.
                    DMFldrPropertyItem item = (DMFldrPropertyItem) element;
                    switch (columnIndex)
                    {
                        case 0:
                            return item.getName();
                        case 1:
                            return item.getDef();
                        case 2:
                            return item.getDesc();
                        default:
                            return "";
                    }

                }

                protected int getColumnWidth(int columnIndex)
                {
                    switch (columnIndex)
                    {
                        case 0:
                            return 180;
                        case 1:
                            return 80;
                        case 2:
                            return 200;
                        default:
                            return super.getColumnWidth(columnIndex);
                    }
                }

                protected int getColumnStyle(int columnIndex)
                {
                    switch (columnIndex)
                    {
                        case 0:
                            return SWT.LEFT;
                        case 1:
                            return SWT.CENTER;
                        case 2:
                            return SWT.LEFT;
                        default:
                            return super.getColumnStyle(columnIndex);
                    }
                }

            };
            tv.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            // The array sets the three column headers and the Object[0] starts the table empty.
            // The following notifyListeners call then fills it through the filter listener with an
            // empty filter, which shows every item.
            tv.setElements(new String[] { Messages.getMessage("dts.dialog.viewFldrParaDialog.col.name"), Messages.getMessage("dts.dialog.viewFldrParaDialog.col.def"),
                    Messages.getMessage("dts.dialog.viewFldrParaDialog.col.desc") }, new Object[0]);
            filterText.notifyListeners(SWT.Modify, null);
            return comp;
        }

    }
    
    /**
     * Shows the parsed items as read-only "name=value" lines. okPressed in the outer dialog
     * proceeds only if open returns OK_ID.
     */
    class ConfirmFldrParamDialog extends AbstractDialog
    {
        private HighlightTextViewer viewer;
        private List<DMFldrPropertyItem> items;

        public ConfirmFldrParamDialog(Shell parent, List<DMFldrPropertyItem> items)
        {
            super(parent);
            this.items = items;
        }

        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.getMessage("dts.dialog.confirmFldrParamDialog.title"));
            newShell.setSize(550, 400);
            SWTUtility.centerShell(newShell);
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ConfirmFldrParamDialog");
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            ScrolledComposite scrolledComposite = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
            scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            scrolledComposite.setLayout(new GridLayout());
            scrolledComposite.setExpandHorizontal(true);
            scrolledComposite.setExpandVertical(true);
            Composite rootComposite = (Composite) super.createDialogArea(scrolledComposite);
            viewer = new HighlightTextViewer(rootComposite);
            viewer.setEditable(false);
            StringBuffer buffer = new StringBuffer();
            for (DMFldrPropertyItem item : items)
            {
                // String.valueOf turns a null value into the text "null". For example, an item
                // named "a" with no value is shown as "a=null".
                buffer.append(item.getName()).append("=").append(String.valueOf(item.getValue())).append(StringUtil.LINE_SEPARATOR);
            }
            viewer.setText(buffer.toString());
            viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            scrolledComposite.setContent(rootComposite);
            // As in the outer dialog, the minimum size is computed after the text is set so the
            // scroll area fits the full listing.
            scrolledComposite.setMinSize(rootComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            return rootComposite;
        }
    }

}
