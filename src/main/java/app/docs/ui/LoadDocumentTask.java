package app.docs.ui;

import java.util.function.BiConsumer;

import app.chart.data.AnalysisResult;

/**
 * Loads an analysis result by source name and reports the outcome to the callback, on whichever
 * thread runs this task.
 */
class LoadDocumentTask implements Runnable {

    final String sourceName;
    final String primaryValue;
    final String secondaryValue;
    final BiConsumer<AnalysisResult, Exception> resultCallback;
    final BaseAnalysisManager owner;

    LoadDocumentTask( final BaseAnalysisManager owner,
                      final String sourceName,
                      final String primaryValue,
                      final String secondaryValue,
                      final BiConsumer<AnalysisResult, Exception> resultCallback ) {
        this.owner = owner;
        this.sourceName = sourceName;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.resultCallback = resultCallback;
    }

    /**
     * When an object implementing interface <code>Runnable</code> is used to
     * create a thread, starting the thread causes the object's
     * <code>run</code> method to be called in that separately executing
     * thread.
     * <p>
     * The general contract of the method <code>run</code> is that it may
     * take any action whatsoever.
     *
     * @see Thread#run()
     */
    @Override
    public void run() {

        AnalysisResult result = null;
        IllegalArgumentException error = null;

        try {

            result = AnalysisResult.load( sourceName );

        } catch ( final IllegalArgumentException x ) {

            // Only IllegalArgumentException is caught; any other exception leaves run() without
            // calling the callback.
            error = x;

        }

        // Title and description are applied only when a result was loaded.
        if ( result != null ) {

            result.setTitle( primaryValue );
            result.setDescription( secondaryValue );

        }

        // On a normal return of load, error is null; result and error are both null if load
        // returns null without throwing.
        resultCallback.accept( result, error );

    }

}
