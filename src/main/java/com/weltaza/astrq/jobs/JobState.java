/*
 * Lists the lifecycle states of a job, from starting to cancelled.
 */
package com.weltaza.astrq.jobs;

public enum JobState {
    STARTING,
    RUNNING,
    PAUSED,
    FINISHED,
    CANCELLED,
}
