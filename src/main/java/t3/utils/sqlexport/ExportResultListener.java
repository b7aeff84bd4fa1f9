/*
 * A callback pair for an export unit: one reports success with a job id, the other reports failure
 * with its cause.
 */
package t3.utils.sqlexport;

public interface ExportResultListener {
    void onCompleted(ExportUnit unit, String jobId);
    void onFailed(ExportUnit unit, Throwable exception);
}
