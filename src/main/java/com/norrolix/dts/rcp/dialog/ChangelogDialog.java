/*
 * A read-only dialog that shows changelog text from the class path in one Text control filling an
 * 810x660 shell. afterCreate reads the resource as UTF-8, line by line, and appends "..." when it
 * stops at 100000 lines. Any exception, including a missing resource (a null stream makes the
 * InputStreamReader constructor throw), shows "no changelog!" instead. Both streams are passed to
 * MiscUtil.close afterwards.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dts.resource.image.Images;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ChangelogDialog extends AbstractDialog {

	private Text logText;
	
	public ChangelogDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setSize(810, 660);
		newShell.setText("Changelog");
		newShell.setImage(ImageFactory.getImage(Images.CHANGELOG));
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);

		GridLayout rootLayout = (GridLayout) rootContainer.getLayout();
		rootLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		rootLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		rootLayout.horizontalSpacing = 0;

		this.logText = new Text(rootContainer, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		
		this.logText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return rootContainer;
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();

		// A class loader resource name has no leading slash and is resolved from the class path
		// root.
		String path = "com/norrolix/dts/changelog.txt";
		InputStream is = null;
		InputStreamReader reader = null;
		try{
			is = ChangelogDialog.class.getClassLoader().getResourceAsStream(path);
			reader = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(reader);

			StringBuffer str = new StringBuffer();
			String line = null;
			int lineNo = 0;
			// 最多读取 100000 行
			while ( (line = br.readLine() )!= null ){
				str.append(line).append(StringUtil.LINE_SEPARATOR);
				// lineNo counts the line just appended. After the 100000th line the marker is
				// added and reading stops, so at most 100000 lines are shown.
				if ( ++lineNo >= 100000 ) {
					str.append("...");
					break;
				}
			}

			this.logText.setText(str.toString());
		}catch(Exception e){
			this.logText.setText("no changelog!");
		}finally{
			MiscUtil.close(is);
			MiscUtil.close(reader);
		}
	}
	
	/**
	 * Reports no help for this dialog, although the workbench advisor enables dialog help in
	 * general.
	 */
	public boolean isHelpAvailable() {
		return false;
	}
}
