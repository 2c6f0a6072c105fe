/*
 * Provides a test panel inside a titled group: the user types test data and presses the verify
 * button. The template's function expression is then shown with the input substituted, and the
 * conversion result is printed. The constructor builds the widgets before storing the template and
 * project directory. This works because those fields are read only when the button is pressed.
 * doVerify builds the path to the template's jar, gets a DataConverter for the expression and jar,
 * and converts the raw test text. An exception opens an exception dialog and leaves the result
 * field unchanged.
 */
package com.norrolix.dts.plugin.support.gui;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.core.DataConverter;
import com.norrolix.dts.core.model.DataConvertTemplate;
import com.norrolix.tool.dialog.ExceptionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataConvertVerifyComposite extends Composite {

	protected Text testDataText;
    protected Text funExpText;
    protected Text resultText;
    protected Button verifyButton;
    
    protected DataConvertTemplate dataConvertTemplate;
    
    private String projectDir;

	public DataConvertVerifyComposite(Composite parent, DataConvertTemplate dataConvertTemplate, String projectDir) {
		super(parent, SWT.NONE);
		createContent(this);
        this.dataConvertTemplate = dataConvertTemplate;
        this.projectDir = projectDir;
	}
	
	public void createContent(Composite parent) {

        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        GridLayout gridLayout = new GridLayout(1, false);
        group.setLayout(gridLayout);
        group.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.verifyGroup.title"));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
        gridData.verticalIndent = GUIConstant.VERTICAL_SPACING - GUIConstant.VERTICAL_SMALL_SPACING;
        group.setLayoutData(gridData);

        Composite testCmp = new Composite(group, SWT.NONE);
        // Three columns: the first row holds label, input and button. Later rows hold a label and
        // a field spanning the other two columns.
        GridLayout gl = new GridLayout(3, false);
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        gl.verticalSpacing = 5;
        gl.horizontalSpacing = 5;
        testCmp.setLayout(gl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        testCmp.setLayoutData(gd);

        new Label(testCmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.testDataText"));
        testDataText = new Text(testCmp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        testDataText.setLayoutData(gd);

        verifyButton = new Button(testCmp, SWT.NONE);
        gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        verifyButton.setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.verifyBtn"));
        verifyButton.setLayoutData(gd);
        verifyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Reads the field at click time, after the constructor has assigned it.
            	doVerify(dataConvertTemplate);
            }
        });

        new Label(testCmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.funExpText"));
        funExpText = new Text(testCmp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        funExpText.setLayoutData(gd);
        // Read-only: only doVerify writes the substituted expression here.
        funExpText.setEditable(false);

        new Label(testCmp, SWT.NONE).setText(Messages.getMessage("dts.dialog.DataConvertTemplateDialog.resultText"));
        resultText = new Text(testCmp, SWT.BORDER);
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
        resultText.setLayoutData(gd);
        resultText.setEditable(false);
        resultText.setEditable(false);
        
    }
	
	protected void doVerify(DataConvertTemplate dataConvertTemplate) {
        Object result = null;
        // The template must have a non-null expression, because contains runs before the try
        // block.
        String exp = dataConvertTemplate.getFunExp();
        String jarFileName = dataConvertTemplate.getJarFileName();
        String testData = testDataText.getText();
        
        // substitute the placeholder with the test input
        if(exp.contains("<?>")){
        	// Every placeholder is replaced. For example, "f(<?>, <?>)" with test data "abc"
        	// becomes "f(abc, abc)".
        	exp = exp.replace("<?>", testData);
        }
        // The expression is shown before conversion, so it stays visible even when conversion
        // fails.
        funExpText.setText(exp.toString());
        String jarFilePath;
        try {
        	// The load-function directory plus separator plus jar name. For example, "/p/fun" and
        	// "a.jar" give "/p/fun/a.jar" with "/" as separator. A null directory or jar name
        	// becomes the text "null".
        	jarFilePath = new StringBuilder(String.valueOf(DataConverter.getLoadFunDir(projectDir)))
            				.append(SystemUtil.FILE_SEPARATOR).append(jarFileName).toString();
			DataConverter convert = DataConverter.getConverter(exp.toString(), jarFilePath);
			// The converter is given the raw test text, while the substituted form is used only in
			// the expression.
			result = convert.convert(testData);
		} catch (Exception e) {
			// Any exception from path building, converter lookup or conversion ends here.
			// Returning early leaves the previous result text in place.
			ExceptionDialog.showCommonException(this.getShell(), Messages.getMessage("dts.dialog.DataConvertTemplateDialog.verifyException"), e);
			return;
		}
        // String.valueOf renders a null result as "null".
        resultText.setText(String.valueOf(result));
    }

}
