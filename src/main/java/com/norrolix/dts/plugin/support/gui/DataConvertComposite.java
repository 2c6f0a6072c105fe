/*
 * Builds an SWT panel that edits one DataConvertTemplate: a read-only combo picks the conversion
 * category, and a StackLayout shows one of three pages under it. The dynamic-mask page holds a
 * policy and a mask function, the database page holds an expression, and every other category
 * shares the Java-function page. The constructor builds the widgets first, then calls init to load
 * a template into them. Callers then use check to validate the visible page and fillTemplate to
 * write that page back into the same template object. The combo's selection index is treated
 * everywhere as a DataConvertType ordinal.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.script.FunctionBean;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.model.ConvertFunParam;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.dts.core.model.DataConvertType;
import com.norrolix.dts.plugin.support.gui.dialog.DtsFunctionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataConvertComposite extends Composite{

	protected Combo templateFunCombo;
	protected Text javaFunText;
	protected Text dbFunText;
	protected Button funBtn;
	protected Text paramDescText;
	protected CommonTableViewer paramTv;
	protected Text policyText;
	protected Text dynMaskText;
	protected Composite dynMaskComposite;
	protected Composite javaFunComposite;//java方法
	protected Composite dbFunComposite;//数据库方法
	protected StackLayout pageStackLayout;
	/**
	 * Jar that holds the chosen Java function; set by the function dialog or by init, and written
	 * back by fillTemplate only for Java-function categories.
	 */
	private String jarFileName;

	private static final String[] paramColNames = new String[] { Messages.getMessage("dts.dialog.DataConvertTemplateDialog.param.colName0"),
			Messages.getMessage("dts.dialog.DataConvertTemplateDialog.param.colName1"),
			Messages.getMessage("dts.dialog.DataConvertTemplateDialog.param.colName2")};
	/**
	 * Combo labels; their positions are read as DataConvertType ordinals by
	 * convertTypeComboChanged, init, fillTemplate and check, so this order follows the enum order.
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
			Messages.getMessage("dts.page.DataConvertTemplate.convertTypes.user_fun")};
	
	/**
	 * The template that init loads and fillTemplate mutates and returns; canModify in the
	 * parameter table also reads its type.
	 */
	private DataConvertTemplate dataConvertTemplate;
	private String projectPath;

	/**
	 * Widgets must exist before init runs, because init selects the combo and sets texts; a null
	 * template is accepted and replaced by a new one.
	 */
	public DataConvertComposite(Composite parent, DataConvertTemplate dataConvertTemplate, String projectPath) {
		super(parent,SWT.NONE);
		this.dataConvertTemplate = dataConvertTemplate;
		this.projectPath = projectPath;
		
		createContent(this);
		init(dataConvertTemplate);
	}
	
	private void createContent(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = 5;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginBottom = 0;
		parent.setLayout(gridLayout);
		
		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		cmp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cmp.setLayoutData(gd);
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.templateFunType"));
		templateFunCombo = new Combo(cmp, SWT.READ_ONLY);
		templateFunCombo.setItems(convertTypes);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		templateFunCombo.setLayoutData(gd);	

		Composite pageComposite = new Composite(cmp, SWT.NONE);
		pageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		pageStackLayout = new StackLayout();
		pageStackLayout.marginHeight = 0;
		pageStackLayout.marginWidth = 0;
		pageComposite.setLayout(pageStackLayout);
		
		// All three pages are created before the combo listener first fires, because
		// convertTypeComboChanged reads each of them.
		javaFunComposite = createJavaFunctionCmp(pageComposite);
		dynMaskComposite = createDynamicDataMaskCmp(pageComposite);
		dbFunComposite = createDbFunctionCmp(pageComposite);
	
		templateFunCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				convertTypeComboChanged();
			}
		});
		// Storing index 0 as the previous type before firing the event matters: the listener casts
		// this data to int, so a missing value would fail on unboxing, and equal indexes skip the
		// clearing of the Java page.
		templateFunCombo.select(0);
		templateFunCombo.setData("oldTemplateType", 0);
		templateFunCombo.notifyListeners(SWT.Selection, null);
		
		pageComposite.layout();
	}

	private Composite createJavaFunctionCmp(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		cmp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cmp.setLayoutData(gd);
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.javaFunName"));
		javaFunText = new Text(cmp, SWT.NONE|SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 2;
		javaFunText.setLayoutData(gd);	
		// The function name is filled only from the function dialog, never typed.
		javaFunText.setEditable(false);
		
		funBtn = new Button(cmp, SWT.NONE);
		funBtn.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.allFunsBtn"));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
		funBtn.setLayoutData(gd);	
		funBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The dialog receives the combo's current label as the category and the project's
				// loadFun directory to search for jars.
				DtsFunctionDialog dlg = new DtsFunctionDialog(getShell(), templateFunCombo.getText(), getJarFileDir());
				if(dlg.open() == Window.OK) {
					FunctionBean fun = dlg.getSelectFun();
					// Cancelling inside the dialog without a selection leaves every field as it
					// was.
					if(fun == null) return;
					jarFileName = fun.getJarFileName();
					javaFunText.setText(fun.getName());
					StringBuffer text = new StringBuffer();
					text.append(fun.getName()).append("(");
					if(fun.getParamCount() > 0) {
						List<ConvertFunParam> params = new ArrayList<ConvertFunParam>();
						// One table row is made per comma-separated entry of the parameter
						// description, named by position: "int, String" gives param0 of type int
						// and param1 of type String.
						String[] types = fun.getParamDescription().split(",");
						for(int i=0; i<types.length; i++){
							String type = types[i].trim();
							ConvertFunParam param = new ConvertFunParam();
							param.setName("param" + i);
							param.setType(type);
							params.add(param);
						}
						for(int i=0; i<fun.getParamCount(); i++){
							text.append("<param").append(i).append(">");
							if(i < fun.getParamCount() - 1) text.append(", ");
						}
						text.append(")");
						javaFunText.setToolTipText(fun.getDescription());
						paramDescText.setText(fun.getParamDescription());
						paramTv.setElements(params.toArray());
					}else{
						text.append(")");
						javaFunText.setToolTipText(fun.getDescription());
						paramDescText.setText(fun.getParamDescription());
						paramTv.setElements(new ConvertFunParam[0]);
					}
				}
			}
		});
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.paramDescText"));
		paramDescText = new Text(cmp, SWT.NONE|SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		paramDescText.setLayoutData(gd);	
		paramDescText.setEnabled(false);
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.paramTv"));
		// Empty filler cell, so the table, spanning all four columns, starts on its own row.
		new Label(cmp, SWT.NONE).setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		paramTv = createParamTableViewer(cmp);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | 
				GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		gd.horizontalSpan = 4;
		paramTv.getTable().setLayoutData(gd);		
		// This call also sets the three column headers; later calls pass rows only.
		paramTv.setElements(paramColNames, new ConvertFunParam[0]);
		
		return cmp;
	}
	
	private Composite createDbFunctionCmp(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(4, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		cmp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cmp.setLayoutData(gd);
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.dbFunText"));
		dbFunText = new Text(cmp, SWT.NONE|SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		dbFunText.setLayoutData(gd);	
		// Grey hint text only; the field stays empty until the user types.
		dbFunText.setMessage("LCASE(?)");
		
		return cmp;
	}
	
	private Composite createDynamicDataMaskCmp(Composite parent) {
		Composite cmp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 5;
		cmp.setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		cmp.setLayoutData(gd);
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.policyText"));
		policyText = new Text(cmp, SWT.NONE|SWT.BORDER);
		policyText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | 
				GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));	
		policyText.setMessage("USER01.RLS_FUN07_CHAR");
		
		new Label(cmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.dynMaskText"));
		dynMaskText = new Text(cmp, SWT.NONE|SWT.BORDER);
		dynMaskText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_FILL | 
				GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		dynMaskText.setMessage("USER01.MF");
		
		return cmp;
	}

	/**
	 * For a project path "/ws/p" this yields "/ws/p" + file separator + "loadFun".
	 */
	private String getJarFileDir() {
		return projectPath + SystemUtil.FILE_SEPARATOR + "loadFun";
	}
	
	/**
	 * Clears the Java page only when the index differs from the one stored under
	 * "oldTemplateType", then shows the page for the new index and stores it; the database and
	 * mask fields are never cleared here.
	 */
	protected void convertTypeComboChanged() {
		int oldTemplateType = (int)templateFunCombo.getData("oldTemplateType");
		if(templateFunCombo.getSelectionIndex() != oldTemplateType) {	
			javaFunText.setText("");
			javaFunText.setToolTipText("");
	        paramDescText.setText("");
			paramTv.setElements(new ConvertFunParam[0]);
		}
		
		if (templateFunCombo.getSelectionIndex() == DataConvertType.DYN_MASK.ordinal()) {
			pageStackLayout.topControl = dynMaskComposite;
	        dynMaskComposite.getParent().layout();
		}
		else if (templateFunCombo.getSelectionIndex() == DataConvertType.DB_FUN.ordinal()) {
			pageStackLayout.topControl = dbFunComposite;
	        dbFunComposite.getParent().layout();
		}
		else { //默认使用java方法
			pageStackLayout.topControl = javaFunComposite;
	        javaFunComposite.getParent().layout();
		}
		
		// Recording the index here is what lets the next call tell a real change from a repeated
		// event.
		templateFunCombo.setData("oldTemplateType", templateFunCombo.getSelectionIndex());
	}

	/**
	 * Loads a template into the widgets; only the page that matches the template's category is
	 * filled, and empty values leave the existing field text or hint in place.
	 */
	public void init(DataConvertTemplate template) {
		if (template != null) {
			dataConvertTemplate = template;
			// Setting the previous type to the template's category before firing the event keeps
			// convertTypeComboChanged from clearing the Java page it is about to fill.
			templateFunCombo.setData("oldTemplateType", dataConvertTemplate.getCategory().ordinal());
			templateFunCombo.select(dataConvertTemplate.getCategory().ordinal());
			templateFunCombo.notifyListeners(SWT.Selection, null);
			
			jarFileName = dataConvertTemplate.getJarFileName();
			String funName = dataConvertTemplate.getFunName();
			if (templateFunCombo.getSelectionIndex() == DataConvertType.DYN_MASK.ordinal()) {
				
				if (StringUtil.isNotEmpty(dataConvertTemplate.getPolicyFun())) {
					policyText.setText(dataConvertTemplate.getPolicyFun());
				}
				if (StringUtil.isNotEmpty(dataConvertTemplate.getDynMaskFun())) {
					dynMaskText.setText(dataConvertTemplate.getDynMaskFun());
				}
			}
			else if (templateFunCombo.getSelectionIndex() == DataConvertType.DB_FUN.ordinal()) {
				String dbFunExp = dataConvertTemplate.getFunExp();
				if (StringUtil.isNotEmpty(dbFunExp)) {
					dbFunText.setText(dbFunExp);
				}
			}
	 		else{
				if (StringUtil.isNotEmpty(funName)) {
					javaFunText.setText(funName);
				}
				String paramStr = dataConvertTemplate.getParamStr();
				if  (StringUtil.isNotEmpty(paramStr)) {
					paramDescText.setText(paramStr);
				}
				
				// With no saved parameters the table keeps the empty rows set at creation.
				List<ConvertFunParam> params = dataConvertTemplate.getParams();
				if (params != null && params.size() > 0) {
					paramTv.setElements(params.toArray());
				}
	 		}
		
			// Templates of type 1 lock the category combo, the function name and the function
			// button; the parameter table checks the same type in canModify.
			boolean isSystemTemplate = dataConvertTemplate.getType() == 1;
			javaFunText.setEnabled(!isSystemTemplate);
			funBtn.setEnabled(!isSystemTemplate);
			templateFunCombo.setEnabled(!isSystemTemplate);
		} else {
			// With no template, a fresh one is created so fillTemplate has an object to write
			// into; widgets keep their defaults.
			dataConvertTemplate = new DataConvertTemplate();
		}
	}
	
	/**
	 * Writes the visible page into the template and returns the same object; values belonging to
	 * other categories are left unchanged on it.
	 */
	public DataConvertTemplate fillTemplate() {
		int selectionIndex = templateFunCombo.getSelectionIndex();
		// The selection index is mapped straight to the enum: index 7 gives values()[7], the same
		// ordinal the combo label was placed at.
		dataConvertTemplate.setCategory(DataConvertType.values()[selectionIndex]);
		// Database and mask categories carry no Java function, so the name is set to empty and the
		// parameter list replaced with an empty one.
		if(selectionIndex == DataConvertType.DB_FUN.ordinal()) {
			dataConvertTemplate.setFunExp(dbFunText.getText());
			dataConvertTemplate.setFunName("");
			dataConvertTemplate.setParams(new ArrayList<ConvertFunParam>());
		}else if(selectionIndex == DataConvertType.DYN_MASK.ordinal()) {
			dataConvertTemplate.setPolicyFun(policyText.getText());
			dataConvertTemplate.setDynMaskFun(dynMaskText.getText());
			dataConvertTemplate.setFunName("");
			dataConvertTemplate.setParams(new ArrayList<ConvertFunParam>());
		}else{
			dataConvertTemplate.setJarFileName(jarFileName);
			dataConvertTemplate.setFunName(javaFunText.getText());
			// The rows are the ConvertFunParam objects shown in the table, so values typed into
			// the value column via modify are already on them.
			Object[] elements = paramTv.getElements();
			List<ConvertFunParam> params = new ArrayList<ConvertFunParam>();
			for(Object element : elements) params.add((ConvertFunParam)element);
			dataConvertTemplate.setParams(params);
		}
		return dataConvertTemplate;
	}

	/**
	 * Validates only the page that is visible; the first empty required field opens an error
	 * dialog and returns false. Database needs its expression, dynamic mask needs both policy and
	 * mask function, and every other category is checked by verifyCheck.
	 */
	public boolean check() {
		int selectionIndex = templateFunCombo.getSelectionIndex();
		if (selectionIndex == DataConvertType.DB_FUN.ordinal()) {
			if (StringUtil.isEmpty(dbFunText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.dbFunTextIsEmpty"));
				return false;
			}
		}else if (selectionIndex == DataConvertType.DYN_MASK.ordinal()) {
			if (StringUtil.isEmpty(policyText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.policyFunTextIsEmpty"));
				return false;
			}
			if (StringUtil.isEmpty(dynMaskText.getText())) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.dynMaskTextIsEmpty"));
				return false;
			}
		}else {
			return verifyCheck();
		}
		return true;
	}

	/**
	 * A Java-function template needs a chosen function name; parameter values are not checked.
	 */
	private boolean verifyCheck() {
		if (StringUtil.isEmpty(javaFunText.getText())) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dts.dialog.DataConvertTemplateDialog.check.javaFunTextIsEmpty"));
			return false;
		}
		return true;
	}
	
	/**
	 * Three columns: parameter name, type and value, each read from a ConvertFunParam row.
	 */
	private CommonTableViewer createParamTableViewer(Composite parent) {
		return new CommonTableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				ConvertFunParam param = (ConvertFunParam) element;
				switch (columnIndex) {
				case 0:
					return param.getName();
				case 1:
					return param.getType();
				case 2:
					return param.getValue();
				default:
					return "";
				}
			}
			
			@Override
			protected boolean canModify(Object element, int columnIndex) {
				// Templates of type 1 are read-only in every column; otherwise the value column is
				// editable and other columns follow the base viewer.
				if (dataConvertTemplate.getType() == 1) {
					return false;
				}
				else if(columnIndex == 2) return true;
				return super.canModify(element, columnIndex);
			}

			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 100;
				case 1:
					return 100;
				case 2:
					return 300;
				default:
					return super.getColumnWidth(columnIndex);

				}
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				switch (columnIndex) {
				case 0 :
				case 2 :
					return SWT.LEFT;
				case 1 :
					return SWT.CENTER;
				default :
					return super.getColumnStyle(columnIndex);
				}
			}
			
			// Only the value column is stored on the parameter; String.valueOf turns a null edit
			// into the text "null". The base modify is still called afterwards for every column.
			protected void modify(Object element, int columnIndex, Object newValue) {
				ConvertFunParam param = (ConvertFunParam) element;
				String netText = String.valueOf(newValue);
				switch (columnIndex) {						
				case 2:
					param.setValue(netText);
					break;
				}
				super.modify(element, columnIndex, newValue);
			};

		};
	}
}
