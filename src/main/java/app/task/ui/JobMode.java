/*
 * Two modes that separate executing a job from scheduling one.
 */
package app.task.ui;

public enum JobMode {
    JOB_EXECUTION, JOB_SCHEDULING;
}
