/*
 * Tracks an analysis run as a status code, a time value and an error, starting in the wait state.
 * startAnaly moves the status to analysing, and endAnaly stores the final status, time and error.
 * Each of them updates the fields first and then calls every registered listener in the order they
 * were added, so listeners see the new state.
 */
package com.norrolix.dts.core.model;

import com.norrolix.common.i18n.Messages;

import java.util.ArrayList;
import java.util.List;

public class TransformAnalyInfo {
    public static final int ANALY_STATUS_WAIT = 1;
    public static final int ANALY_STATUS_ANALYING = 2;
    public static final int ANALY_STATUS_SUCESS = 3;
    public static final int ANALY_STATUS_FAILED = 4;
    private int analyStatus = ANALY_STATUS_WAIT;
    private long time;
    private List<ITransformAnalyListener> listeners = new ArrayList<ITransformAnalyListener>();
    private Throwable error;


    public String getAnalyStatusStr() {
        return getAnalyStatusStr(analyStatus);
    }

    /**
     * Maps each of the four status codes to its localized message by key; any other code returns
     * an empty string instead of failing.
     */
    public static String getAnalyStatusStr(int status) {
        switch (status) {
            case ANALY_STATUS_WAIT:
                return Messages.getMessage("dts.transformAnalyInfo.analy_status_wait");
            case ANALY_STATUS_ANALYING:
                return Messages.getMessage("dts.transformAnalyinfo.analy_status_analying");
            case ANALY_STATUS_SUCESS:
                return Messages.getMessage("dts.transformAnalyinfo.analy_status_sucess");
            case ANALY_STATUS_FAILED:
                return Messages.getMessage("dts.transformAnalyinfo.analy_status_failed");
            default:
                return "";
        }
    }

    /**
     * Status changes before listeners run; if a listener throws, the loop stops and later
     * listeners are not called, but the status has already changed.
     */
    public void startAnaly(TransformItem transformItem){
    	this.analyStatus = ANALY_STATUS_ANALYING;
    	for (ITransformAnalyListener analyChangeListener : listeners) {
            analyChangeListener.startAnaly(transformItem);
        }
    }
    
    /**
     * No check limits status to the declared constants, and error is stored even when null,
     * replacing any earlier error.
     */
    public void endAnaly(TransformItem transformItem, int status, long time,
            Throwable error) {
        this.analyStatus = status;
        this.time = time;
        this.error = error;
        for (ITransformAnalyListener analyChangeListener : listeners) {
            analyChangeListener.endAnaly(transformItem);
        }
    }

    public int getAnalyStatus() {
        return analyStatus;
    }

    public long getTime() {
        return time;
    }

    public void addTransformAnalyListener(ITransformAnalyListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes all listeners; status, time and error keep their current values.
     */
    public void removeTransformAnalyListeners() {
        listeners.clear();
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

}
