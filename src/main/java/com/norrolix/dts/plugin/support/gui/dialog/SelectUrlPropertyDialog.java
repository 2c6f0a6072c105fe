/*
 * Shows JDBC URL properties in an editable table with a text filter, working on copies so a
 * cancelled edit leaves the caller's data alone. setPropertyInfos keeps the caller's array and
 * builds a parallel array of fresh JDBCProperty copies; the table is bound to those copies in
 * createDialogArea and filled in create. On OK each copy's fields go into new objects placed in
 * the caller's array at the same index, which getPropertyInfos then returns. setPropertyInfos and
 * setSelectedPropertyMap must therefore be called before the dialog is created.
 */
package com.norrolix.dts.plugin.support.gui.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.gui.BaseDtsDialog;
import com.norrolix.dts.core.gui.DtsTableViewer;
import com.norrolix.dts.core.gui.UrlPropertyComposite;
import com.norrolix.dts.core.model.JDBCProperty;
import com.norrolix.tool.WorkbenchManager;

import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SelectUrlPropertyDialog extends BaseDtsDialog {
    private UrlPropertyComposite urlPropertyComposite;
    private String jdbcURL;
    /**
     * Working copies shown and edited in the table.
     */
    JDBCProperty[] propertyInfos = null;
    /**
     * The caller's own array; its slots are replaced only on OK.
     */
    JDBCProperty[] storageInfos = null;
    /**
     * Handed to UrlPropertyComposite when it is built; the dialog itself never changes it.
     */
    Map<String, Object> selectedPropertyMap = null;

    private Text filterText;

    public SelectUrlPropertyDialog(Shell parent, String jdbcURL) {
        super(parent);
        this.jdbcURL = jdbcURL;
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dts.dialog.SelectUrlPropertyDialog.title"));
        shell.setImage(getDefaultImage());
        shell.setSize(800, 600);
        super.configureShell(shell);
        WorkbenchManager.setHelp(shell, "com.norrolix.dts.SelectUrlPropertyDialog");
    }

    protected Control createDialogArea(Composite parent) {
        Composite rootComposite = (Composite) super.createDialogArea(parent);
        Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout(7, false);
        gridLayout.horizontalSpacing = 6;
        gridLayout.verticalSpacing = 4;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        optionsComposite.setLayout(gridLayout);
        optionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label filterLabel = new Label(optionsComposite, SWT.NONE);
        filterLabel.setText(Messages.getMessage("page.label.filter"));

        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        filterLabel.setLayoutData(gridData);

        filterText = new Text(optionsComposite, SWT.BORDER);
        gridData = new GridData();
        gridData.widthHint = 200;
        filterText.setLayoutData(gridData);
        filterText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Re-runs the viewer filter below on every keystroke.
                urlPropertyComposite.refresh();
            }
        });

        urlPropertyComposite = new UrlPropertyComposite(propertyInfos, selectedPropertyMap, rootComposite,
                            2180) {
            @Override
            protected void setTableViewerProp(DtsTableViewer tableViewer) {
                super.setTableViewerProp(tableViewer);
                GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
                tableViewer.getTable().setLayoutData(gridData);

                ViewerFilter nameFilter = new ViewerFilter() {
                    public boolean select(Viewer viewer, Object parentElement, Object element) {
                        String filterTxt = SelectUrlPropertyDialog.this.filterText.getText();
                        boolean filtered = false;
                        JDBCProperty propertyInfo = (JDBCProperty) element;

                        // Case-insensitive substring match: a row is hidden only when the text is
                        // in neither the name nor the description, and an empty filter shows every
                        // row. For example, the filter "TIME" keeps a property named loginTimeout.
                        if (!filtered && StringUtil.isNotEmpty(filterTxt)) {
                            filtered = propertyInfo.getName().toLowerCase().indexOf(filterTxt.toLowerCase()) == -1
                                    && propertyInfo.getDescription().toLowerCase().indexOf(filterTxt.toLowerCase()) == -1;
                        }

                        return !filtered;
                    }
                };
                tableViewer.getProxy().addFilter(nameFilter);
            }
        };

        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        gl.marginWidth = 0;
        urlPropertyComposite.setLayout(gl);

        urlPropertyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        return rootComposite;
    }

    public void create() {
        super.create();
        // Filled after super.create, so the table from createDialogArea exists; propertyInfos must
        // already be set.
        urlPropertyComposite.setElements(propertyInfos);
    }

    protected void okPressed() {
        // 逐个复制propertyInfos的值到storageInfos，不与编辑中的对象共享引用
        for (int i = 0; i < storageInfos.length; i++) {
            storageInfos[i] = new JDBCProperty();
            storageInfos[i].setName(propertyInfos[i].getName());
            storageInfos[i].setRequired(propertyInfos[i].isRequired());
            storageInfos[i].setValue(propertyInfos[i].getValue());
            storageInfos[i].setDefaultValue(propertyInfos[i].getDefaultValue());
            storageInfos[i].setDescription(propertyInfos[i].getDescription());
            storageInfos[i].setChoices(propertyInfos[i].getChoices());
        }
        // Closes only after the write-back, so once open returns OK, getPropertyInfos already
        // holds the edited values.
        super.okPressed();
    }

    public JDBCProperty[] getPropertyInfos() {
        // Returns the caller's own array; after a cancel its elements are still the ones first
        // passed in.
        return storageInfos;
    }

    public void setPropertyInfos(JDBCProperty[] propertyInfos) {
        this.storageInfos = propertyInfos;
        this.propertyInfos = new JDBCProperty[storageInfos.length];
        // The bound is the parameter's length, which equals storageInfos.length since both name
        // the same array.
        for (int i = 0; i < propertyInfos.length; i++) {
            this.propertyInfos[i] = new JDBCProperty();
            this.propertyInfos[i].setName(storageInfos[i].getName());
            this.propertyInfos[i].setRequired(storageInfos[i].isRequired());
            this.propertyInfos[i].setValue(storageInfos[i].getValue());
            this.propertyInfos[i].setDefaultValue(storageInfos[i].getDefaultValue());
            this.propertyInfos[i].setDescription(storageInfos[i].getDescription());
            this.propertyInfos[i].setChoices(storageInfos[i].getChoices());
        }
    }

    public Map<String, Object> getSelectedPropertyMap() {
        return selectedPropertyMap;
    }

    public void setSelectedPropertyMap(Map<String, Object> selectedPropertyMap) {
        this.selectedPropertyMap = selectedPropertyMap;
    }

    public String getJdbcURL() {
        return jdbcURL;
    }

    public void setJdbcURL(String jdbcURL) {
        this.jdbcURL = jdbcURL;
    }

}
