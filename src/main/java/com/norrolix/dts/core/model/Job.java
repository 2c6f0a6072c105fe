/*
 * Describes a scheduled database job being transferred: what, nextDate and interval fields sit
 * alongside type, action, class, program, schedule and credential fields, plus mail notifications
 * and arguments. The two ways to replicate a job share data differently. mappingDestObject builds
 * a new Job whose mail and argument lists are the same list objects as this one's. copyPropertyTo
 * runs the superclass copy and then gives the target new lists of element copies. clear resets
 * most fields, and isFilled reports whether any field that defines the job's body is present.
 */
package com.norrolix.dts.core.model;

import java.util.ArrayList;
import java.util.List;

public class Job extends TransformObject {
    private static final long serialVersionUID = 3352386661156378605L;
    private String what;
    private String nextDate;
    private String interval;
    private boolean versionNew;
    private String jobType;
    private String jobAction;
    private int numberOfArguments;
    private String startDate;
    private String repeatInterval;
    private String endDate;
    private String jobClass;
    private Boolean enabled;
    private Boolean autoDrop;
    private String comments;
    private String credentialName = null;
    private String destinationName;
    /**
     * Defaults to REGULAR, but clear sets it to null rather than back to this default.
     */
    private String jobStyle = "REGULAR";
    private String programName;
    private String scheduleName;
    /**
     * Either list may be null; copyPropertyTo copies them only when they are non-null.
     */
    private List<JobMail> jobMails;
    private List<Argument> jobArguments;

    /**
     * 返回 jobMails
     * 
     * @return jobMails
     */
    public List<JobMail> getJobMails() {
        return jobMails;
    }

    /**
     * 设置 jobMails
     * 
     * @param jobMails
     */
    public void setJobMails(List<JobMail> jobMails) {
        this.jobMails = jobMails;
    }

    /**
     * 返回 jobArguments
     * 
     * @return jobArguments
     */
    public List<Argument> getJobArguments() {
        return jobArguments;
    }

    /**
     * 设置 jobArguments
     * 
     * @param jobArguments
     */
    public void setJobArguments(List<Argument> jobArguments) {
        this.jobArguments = jobArguments;
    }

    public String getWhat() {
        return what;
    }

    public void setWhat(String what) {
        this.what = what;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public boolean isVersionNew() {
        return versionNew;
    }

    public void setVersionNew(boolean versionNew) {
        this.versionNew = versionNew;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobAction() {
        return jobAction;
    }

    public void setJobAction(String jobAction) {
        this.jobAction = jobAction;
    }

    public int getNumberOfArguments() {
        return numberOfArguments;
    }

    public void setNumberOfArguments(int numberOfArguments) {
        this.numberOfArguments = numberOfArguments;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(String repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getJobClass() {
        return jobClass;
    }

    public void setJobClass(String jobClass) {
        this.jobClass = jobClass;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getAutoDrop() {
        return autoDrop;
    }

    public void setAutoDrop(Boolean autoDrop) {
        this.autoDrop = autoDrop;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCredentialName() {
        return credentialName;
    }

    public void setCredentialName(String credentialName) {
        this.credentialName = credentialName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getJobStyle() {
        return jobStyle;
    }

    public void setJobStyle(String jobStyle) {
        this.jobStyle = jobStyle;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    @Override
    public String toString() {
        // Shows only the name from the superclass, which may be null.
        return this.name;
    }

    @Override
    public TransformObject mappingDestObject() {
        // Builds the destination directly, without create or copyPropertyTo, and takes only the
        // name from inherited state; the lists are passed by reference, so changing one job's list
        // changes the other's.
        Job destJob = new Job();
        destJob.setName(name);
        destJob.setAutoDrop(autoDrop);
        destJob.setComments(comments);
        destJob.setCredentialName(credentialName);
        destJob.setDestinationName(destinationName);
        destJob.setEnabled(enabled);
        destJob.setEndDate(endDate);
        destJob.setInterval(interval);
        destJob.setJobAction(jobAction);
        destJob.setJobClass(jobClass);
        destJob.setJobStyle(jobStyle);
        destJob.setJobType(jobType);
        destJob.setNextDate(nextDate);
        destJob.setNumberOfArguments(numberOfArguments);
        destJob.setProgramName(programName);
        destJob.setRepeatInterval(repeatInterval);
        destJob.setScheduleName(scheduleName);
        destJob.setStartDate(startDate);
        destJob.setVersionNew(versionNew);
        destJob.setWhat(what);
        destJob.setJobMails(jobMails);
        destJob.setJobArguments(jobArguments);
        return destJob;
    }

    @Override
    public void clear() {
        // The superclass resets its own state first. enabled and versionNew are not reset here and
        // keep their values, and autoDrop becomes false rather than null.
        super.clear();
        this.setAutoDrop(false);
        this.setComments(null);
        this.setCredentialName(null);
        this.setDestinationName(null);
        this.setEndDate(null);
        this.setInterval(null);
        this.setJobAction(null);
        this.setJobClass(null);
        this.setJobStyle(null);
        this.setJobType(null);
        this.setNextDate(null);
        this.setNumberOfArguments(0);
        this.setProgramName(null);
        this.setRepeatInterval(null);
        this.setScheduleName(null);
        this.setStartDate(null);
        this.setWhat(null);
        this.setJobMails(null);
        this.setJobArguments(null);
    }

    @Override
    public boolean isFilled() {
        // True when any one of jobAction, jobClass or what is non-null; for example, a job with
        // only what set counts as filled, while a job with only a name does not.
        if (this.jobAction == null && this.jobClass == null && this.what == null)
            return false;
        return true;
    }

    @Override
    public int getType() {
        return ItemType.JOB;
    }

    @Override
    protected TransformObject create() {
        return new Job();
    }

    @Override
    public void copyPropertyTo(TransformObject to) {
        // The superclass copies its state first; the cast below throws ClassCastException if the
        // target is not a Job.
        super.copyPropertyTo(to);
        Job job = (Job) to;
        job.setWhat(what);
        job.setNextDate(nextDate);
        job.setInterval(interval);
        job.setVersionNew(versionNew);
        job.setJobType(jobType);
        job.setJobAction(jobAction);
        job.setNumberOfArguments(numberOfArguments);
        job.setStartDate(startDate);
        job.setRepeatInterval(repeatInterval);
        job.setEndDate(endDate);
        job.setJobClass(jobClass);
        job.setEnabled(enabled);
        job.setAutoDrop(autoDrop);
        job.setComments(comments);
        job.setCredentialName(credentialName);
        job.setDestinationName(destinationName);
        job.setJobStyle(jobStyle);
        job.setProgramName(programName);
        job.setScheduleName(scheduleName);
        // Each mail is duplicated with copyTo into a new list, so edits on the copy do not reach
        // this job's mails, and a null element throws NullPointerException. When this list is
        // null, the target's list is left as it was.
        if (this.jobMails != null) {
            List<JobMail> newJobMails = new ArrayList<JobMail>();
            for (JobMail jobMail : this.jobMails) {
                newJobMails.add(jobMail.copyTo());
            }
            job.setJobMails(newJobMails);
        }
        // Arguments get the same element-by-element copy, and a null list here likewise leaves the
        // target's arguments unchanged.
        if (this.jobArguments != null) {
            List<Argument> newJobArguments = new ArrayList<Argument>();
            for (Argument argument : this.jobArguments) {
                newJobArguments.add(argument.copyTo());
            }
            job.setJobArguments(newJobArguments);
        }
    }
}
