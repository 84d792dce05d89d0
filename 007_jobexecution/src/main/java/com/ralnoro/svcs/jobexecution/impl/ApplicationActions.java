/*
 * Holds the application action names as string constants, each spelled the same as its own field
 * name, so code refers to an action through these fields instead of repeating the text.
 */
package com.ralnoro.svcs.jobexecution.impl;

/**
 * Names of the application actions, kept as constants to avoid hard-coding magic strings.
 */
public final class ApplicationActions {
    /**
     * The six submit constants cover each pairing of High, Normal or Low priority with Batch or
     * Interactive.
     */
    public static final String SubmitHighPriorityBatchJob = "SubmitHighPriorityBatchJob";
    public static final String SubmitHighPriorityInteractiveJob = "SubmitHighPriorityInteractiveJob";
    public static final String SubmitNormalPriorityBatchJob = "SubmitNormalPriorityBatchJob";
    public static final String SubmitNormalPriorityInteractiveJob = "SubmitNormalPriorityInteractiveJob";
    public static final String SubmitLowPriorityBatchJob = "SubmitLowPriorityBatchJob";
    public static final String SubmitLowPriorityInteractiveJob = "SubmitLowPriorityInteractiveJob";
    public static final String CancelJob = "CancelJob";
    public static final String ReleaseJob = "ReleaseJob";
    public static final String GetJobStatus = "GetJobStatus";
    public static final String GetJobResults = "GetJobResults";
    public static final String GetJobIds = "GetJobIds";
    public static final String AddJob = "AddJob";
    public static final String UpdateJob = "UpdateJob";
    public static final String RemoveJob = "RemoveJob";
    public static final String AddTask = "AddTask";
    public static final String UpdateTask = "UpdateTask";
    public static final String RemoveTask = "RemoveTask";
    /**
     * Scheduling is defined only for batch jobs at the three priorities, with no interactive
     * variant.
     */
    public static final String ScheduleHighPriorityBatchJob = "ScheduleHighPriorityBatchJob";
    public static final String ScheduleNormalPriorityBatchJob = "ScheduleNormalPriorityBatchJob";
    public static final String ScheduleLowPriorityBatchJob = "ScheduleLowPriorityBatchJob";
    public static final String GetFlowForScheduledJob = "GetFlowForScheduledJob";
    public static final String TriggerScheduledJob = "TriggerScheduledJob";

    /**
     * The private constructor and the final class stop instantiation and subclassing, so the type
     * serves only as a holder for the constants.
     */
    private ApplicationActions() {
        super();
    }

}
// final class ApplicationActions
