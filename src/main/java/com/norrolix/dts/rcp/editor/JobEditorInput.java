/*
 * Wraps a project and a job as a workbench editor input. Name and tooltip come from the job, and
 * equality compares the job name and project id, which the workbench uses to match an input
 * against open editors.
 */
package com.norrolix.dts.rcp.editor;

import com.norrolix.dts.rcp.model.Job;
import com.norrolix.dts.rcp.model.Project;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class JobEditorInput implements IEditorInput {
    private Project project;
    private Job job;

    public JobEditorInput(Project project, Job job) {
        this.project = project;
        this.job = job;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object getAdapter(Class adapter) {
        // A request for the Job type returns the wrapped job directly; every other type goes to
        // the platform adapter manager.
        if (adapter == Job.class) {
            return job;
        }
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

    public boolean exists() {
        // Returning false keeps the input off the workbench's recently-used file list.
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    public String getName() {
        return job.getName();
    }

    public IPersistableElement getPersistable() {
        // With no persistable element, the editor is not restored when the workbench restarts.
        return null;
    }

    public String getToolTipText() {
        // For example, job "Load" in project "P1" gives "Load(P1)" with no space. A job with no
        // project name gives just "Load".
        return job.getName() + (job.getProjectName() == null ? "" : ("(" + job.getProjectName() + ")"));
    }

    public Job getJob() {
        return job;
    }

    public Project getProject() {
        return project;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof JobEditorInput) {
            JobEditorInput input = (JobEditorInput) obj;
            String thisName = getName();
            if (thisName.equals(input.getName())) {
                // Inputs match when the job names are equal and the jobs' project ids compare
                // equal with ==. The stored project field is not compared.
                if (getJob().getProjectId() == input.getJob().getProjectId()) {
                    return true;
                }
            }
        }

        return false;
    }

}
