/*
 * Receives the events that RestoreCommand.processLogLine takes from the restore tool's output.
 * logCollection and logWarning forward to logEvent and logMessage at NORMAL and WARNING level.
 * processLogLine calls logStatus with a status text as its first argument, but the default here
 * throws UnsupportedOperationException, so an implementation used with that parser must override
 * it.
 */
package app.cyretor;

import app.utils.docsview.LogLevel;

public interface RestoreLogSink {

    default void logCollection(String db, String col, String msg) {
        logEvent(db, col, msg, LogLevel.NORMAL);
    }

    default void logStatus(String db, LogLevel logLevel) {
        throw new UnsupportedOperationException();
    }

    void logEvent(String db, String col, String messsage, LogLevel logLevel);

    void updateProgress(String db, String col, long values, long total);

    void logUnsupported(String msg);

    void logFailure(String db, String col, String message, String docsCount, String docsFailed);

    default void logWarning(String msg) {
        logMessage(msg, LogLevel.WARNING);
    }

    void logMessage(String msg, LogLevel logLevel);
}
