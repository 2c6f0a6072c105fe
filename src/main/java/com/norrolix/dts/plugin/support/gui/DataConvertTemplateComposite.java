/*
 * Shows data-conversion templates in a six-column table, built on BaseTemplateComposite, which
 * holds the shared service, table and add/config flow that the overrides here plug into. The
 * constructor stores the system templates from DataConvertSystemTemplates before calling
 * refreshCmp, so the refresh can see them. Adding and configuring both open
 * DataConvertTemplateDialog, with its existence check routed back to this composite's isExist.
 * Each returns the dialog's template, or null if the dialog was not closed with OK. When canModify
 * is set, an extra button opens a dialog for loading user functions for the project path.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.Template;
import com.norrolix.dts.core.template.DataConvertTemplateService;
import com.norrolix.dts.core.template.ITemplateService;
import com.norrolix.dts.core.transformer.DataConvertSystemTemplates;
import com.norrolix.dts.plugin.support.gui.dialog.DataConvertLoadFunDialog;
import com.norrolix.dts.plugin.support.gui.dialog.DataConvertTemplateDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DataConvertTemplateComposite extends BaseTemplateComposite {

    /**
     * Labels indexed by category ordinal, so their order must match the declaration order of the
     * category enum's constants. Column 2 reads convertTypes[getCategory().ordinal()], and a
     * category whose ordinal is 10 or more would throw ArrayIndexOutOfBoundsException. The
     * messages are resolved once, when the class loads.
     */
    private static final String[] convertTypes = new String[] {
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.math"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.string"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.datetime"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.ifnull"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.equals"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.other"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.sta_mask"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.dyn_mask"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.db_fun"),
    		Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.user_fun"),
    };

    public DataConvertTemplateComposite(Composite parent,String projectPath, String filePath, boolean canModify) {
        super(parent, projectPath, filePath, canModify);
        // The super constructor has already run, so this assignment must come before refreshCmp
        // for the refresh to include the system templates.
        this.systemTemplates = DataConvertSystemTemplates.getSystemTemplates();
        refreshCmp();
    }

    @Override
    protected ITemplateService createService() {
        return new DataConvertTemplateService();
    }
    
    protected Composite createTableTopButton(Composite parent){
    	// The user-function button is added after the inherited buttons, so it sits last in that
    	// row. Read-only composites get only the inherited buttons.
    	Composite content = super.createTableTopButton(parent);    	
    	if(canModify){
    		Button userFunButton = new Button(content, SWT.PUSH);
    		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
    		userFunButton.setLayoutData(gd);
    		userFunButton.setText(Messages.getMessage("dts.page.DataConvertTemplateComposite.userFunButton"));
    		userFunButton.addSelectionListener(new SelectionAdapter(){
    			public void widgetSelected(SelectionEvent e){
    				// The dialog's return value is ignored, and nothing in this table is refreshed
    				// after it closes.
    				DataConvertLoadFunDialog dlg = new DataConvertLoadFunDialog(getShell(), projectPath);
    				dlg.open();
    			}
    			
    		});
    	}
    	return content;
    }

	@Override
	protected Template doAdd() {
		// A null template opens the dialog for a new entry. The anonymous subclass makes the
		// dialog's duplicate check use this composite's isExist.
		DataConvertTemplateDialog dlg = new DataConvertTemplateDialog(getShell(), projectPath, null) {
            @Override
            public boolean existDataConvertTemplate(DataConvertTemplate convertTemplate) {
                return DataConvertTemplateComposite.this.isExist(convertTemplate);
            }
        };
        // Any way of closing other than OK yields null.
        if (dlg.open() == IDialogConstants.OK_ID) {
        	return dlg.getConvertTemplate();
        }
        return null;
	}

	@Override
	protected Template doConfig(Template template) {
		// The template must be a DataConvertTemplate, or this cast throws ClassCastException.
		DataConvertTemplateDialog dlg = new DataConvertTemplateDialog(getShell(), projectPath, (DataConvertTemplate) template) {
            @Override
            public boolean existDataConvertTemplate(DataConvertTemplate convertTemplate) {
                return DataConvertTemplateComposite.this.isExist(convertTemplate);
            }
        };
        if (dlg.open() == IDialogConstants.OK_ID) {
        	return dlg.getConvertTemplate();
        }
        return null;
	}
    
    protected CommonTableViewer createTableViewer(Composite parent){
    	return new CommonTableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {
            @Override
            protected int getColumnStyle(int columnIndex) {
                // Only the type (1) and category (2) columns are centred. Every other index is
                // left-aligned.
                switch (columnIndex) {
                    case 1:
                    case 2:
                        return SWT.CENTER;
                    default:
                        return SWT.LEFT;
                }
            }

            @Override
            protected Object getColumnText(Object element, int columnIndex) {
                DataConvertTemplate dataConvertTemplate = (DataConvertTemplate) element;
                switch (columnIndex) {
                    case 0:
                        return dataConvertTemplate.getName();
                    case 1:
                        // type 1 marks a system template
                        if (dataConvertTemplate.getType() == 1) {
                            return Messages.getMessage("dts.template.type.system");
                        }
                        // Any type other than 1, including 0 or a negative value, is shown as a
                        // user template.
                        return Messages.getMessage("dts.template.type.user");                        
                    case 2:
                        return convertTypes[dataConvertTemplate.getCategory().ordinal()];
                    case 3:
                        // When StringUtil.isEmpty reports the function name empty, the shared
                        // "none" message is shown in its place. Columns 4 and 5 treat the
                        // parameter string and expression the same way.
                        return StringUtil.isEmpty(dataConvertTemplate.getFunName()) ? Messages.getMessage("dts.template.name.none") : dataConvertTemplate.getFunName();
                    case 4:
                        return StringUtil.isEmpty(dataConvertTemplate.getParamStr()) ? Messages.getMessage("dts.template.name.none") : dataConvertTemplate.getParamStr();
                    case 5:
                        return StringUtil.isEmpty(dataConvertTemplate.getFunExp()) ? Messages.getMessage("dts.template.name.none") : dataConvertTemplate.getFunExp();
                    default:
                        // Indexes outside 0–5 render as blank text.
                        return "";
                }
            }

            @Override
            protected int getColumnWidth(int columnIndex) {
                // The six widths add up to 1500 pixels, with the expression column taking 600. Any
                // other index gets 100.
                switch (columnIndex) {
                    case 0:
                        return 300;
                    case 1:
                        return 80;
                    case 2:
                        return 150;
                    case 3:
                        return 170;
                    case 4:
                        return 200;
                    case 5:
                        return 600;
                    default:
                        return 100;
                }
            }
        };
    }
        
    /**
     * Six names, whose order must match column indexes 0–5 in getColumnText, getColumnStyle and
     * getColumnWidth.
     */
    protected String[] getColumnNames(){
    	return new String[] { 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col1"), 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col2"), 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col3"), 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col4"), 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col5"), 
    			Messages.getMessage("dts.page.DataConvertTemplate.table.col6"), 
        };    	
    }

}
