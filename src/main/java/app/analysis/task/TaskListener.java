/*
 * Callbacks for an analysis run on an AnalysisResult: progress messages, an error together with
 * its cause, and completion.
 */
package app.analysis.task;

import app.chart.data.AnalysisResult;

public interface TaskListener {

    void onMessage(AnalysisResult ctx, String message);

    void onError(AnalysisResult ctx, String message, Throwable cause);

    void onComplete(AnalysisResult ctx);
}
