/*
 * Creates or edits a Project's name and description. actionType 1 creates; any other value gets
 * the property title and help, and only 2 loads current values and remembers the old name.
 * okPressed runs checkFields, which writes the trimmed name and the description into project, then
 * the inherited doService. Success closes the dialog, and a Throwable is shown in an
 * ExceptionDialog. service either adds the project with a time-based id or, when the name changed,
 * renames its directory before saving.
 */
package com.norrolix.dts.rcp.dialog;

import com.norrolix.common.gui.dialog.AbstractPropertyDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dts.rcp.model.Project;
import com.norrolix.dts.rcp.service.TransformService;
import com.norrolix.dts.resource.image.Images;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProjectDialog extends AbstractPropertyDialog{
	
	private Text nameText;
    private Text descriptionText;
    
    private Project project;
    
    private int actionType;
    
    /**
     * Name at construction time, set only when actionType is 2; service compares against it to
     * decide whether the directory must be renamed.
     */
    private String oldName;
    
	public ProjectDialog(Project project,int actionType){
	    super(null);
        this.project = project;
        this.actionType = actionType;
        if(actionType == 2){
            this.oldName = project.getName();
        }
	}
	
	@Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        if(actionType == 1){
            newShell.setText(Messages.getMessage("dialog.project.new.title"));
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ProjectDialogCreate");
        }else{
            newShell.setText(Messages.getMessage("dialog.project.property.title"));
            WorkbenchManager.setHelp(newShell, "com.norrolix.dts.ProjectDialogProperty");
        }
        newShell.setImage(ImageFactory.getImage(Images.PROJECT));
    }
    
    protected void addPages() {
        addGeneralPage();
    }
    
    private void addGeneralPage(){
        Composite generalPage = newPage(Messages.getMessage("page.general"));
        GridLayout generalLayout = (GridLayout)generalPage.getLayout();
        // Two columns, so each label sits to the left of its input.
        generalLayout.numColumns = 2;
        
        Label pojectLabel = new Label(generalPage,SWT.NONE);
        pojectLabel.setText(Messages.getMessage("dialog.label.projectName"));
        nameText = new Text(generalPage,SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL,GridData.CENTER,true,false));
        
        
        Label descriptionLabel = new Label(generalPage,SWT.NONE);
        descriptionLabel.setText(Messages.getMessage("dialog.label.projectDesc"));
        descriptionLabel.setLayoutData(new GridData(GridData.BEGINNING,GridData.BEGINNING,false,false));
        descriptionText = new Text(generalPage,SWT.BORDER|SWT.WRAP|SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.FILL,GridData.FILL,true,false);
        gridData.heightHint = 200;
        descriptionText.setLayoutData(gridData);
        
    }
    
	@Override
    protected void initDialog() {
        // Values are loaded only in edit mode; null fields become empty because SWT Text rejects
        // null.
        if(actionType == 2){
            nameText.setText(project.getName()!=null?project.getName():"");
            descriptionText.setText(project.getDescription()!=null?project.getDescription():"");
        }
        super.initDialog(); 
    }
	
	@Override
	protected void service(){
	    TransformService transformService = TransformService.getInstance();
	    if(actionType == 1){
	        // The current time in milliseconds serves as the new project's id.
	        project.setId(System.currentTimeMillis());
	        transformService.addProject(project,null,null);
	    }else{
	    	// Renames the directory on disk before saving: a project whose parent path is /work,
	    	// renamed from alpha to beta, moves from /work/alpha to /work/beta. renameTo reports
	    	// failure only by returning false, so that case is turned into an exception and the
	    	// save is skipped.
	    	if (!oldName.equals(project.getName())) {
		    	File oldDir = new File(project.getPath());
		    	File newDir = new File(project.getParentPath(),project.getName());
		    	if(!oldDir.renameTo(newDir)){
		    	    throw new IllegalStateException(Messages.getMessage("error.operate.fail"));
		    	}
		    	// The path is updated only after a successful rename, so the saved project matches
		    	// the disk.
		    	project.setPath(newDir.getAbsolutePath());
	    	}
	        transformService.modifyProject(project);
	    }
	}
	
	/**
	 * Writes into project directly, so the caller's object holds the new name even if service then
	 * fails. The name must be non-empty after trimming and a valid directory name for the current
	 * OS, since it becomes a folder name.
	 */
	private boolean checkFields(){
	    String name = nameText.getText().trim();
	   
	    if(StringUtil.isNotEmpty(name)){
	        boolean isWin = SystemUtil.isWindows(); 
	        if(!SystemUtil.isValidDirName(name, isWin)){
	        	if(isWin){
	               SimpleMessageDialog.openError(getShell(),Messages.getMessage("error.projectName.valid.window"));
	        	}else{
	        		SimpleMessageDialog.openError(getShell(),Messages.getMessage("error.projectName.valid.linux"));
	        	}
	            nameText.setFocus();
	            return false;
	        }
	        project.setName(name);
	    }else{
	        SimpleMessageDialog.openError(getShell(),Messages.getMessage("error.projectName.empty"));
	        nameText.setFocus();
	        return false;
	    }
	    // The description is stored untrimmed.
	    project.setDescription(descriptionText.getText());

	    return true;
	}
	
	@Override
	protected void okPressed() {
	    if(!checkFields()){
	        return;
	    }
	    Throwable t = doService();
	    if(t == null){
	        super.okPressed();
	    }else{
	        if(t.getMessage() != null){
	            ExceptionDialog.showException(getShell(),t.getMessage(),t);
	        }else{
	            ExceptionDialog.showException(getShell(),Messages.getMessage("error.operate.fail"),t);
	        }
	    }
	}
	
	/**
	 * Returns the Project passed to the constructor, now holding the edited values and, for a new
	 * project, its id.
	 */
	public Project getProject(){
	    return project;
	}
}
