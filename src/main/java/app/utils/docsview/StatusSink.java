package app.utils.docsview;

/**
 * Receives status, progress, log and message output from document view operations.
 */
public interface StatusSink {

    /**
     * Ends the running operation: the busy state is cleared and the progress display is hidden.
     */
    void finishOperation();

    /**
     * These overloads ignore their extra arguments unless an implementation overrides them.
     */
    default void finishOperation(String connId, String db) {
        finishOperation();
    }

    default void finishOperation(String connId, String db, boolean updateStatus) {
        finishOperation();
    }

    /**
     * Reports the error of an operation to the user.
     */
    void reportError(String message, Throwable err);

    DocsViewEvent getActiveOperation();

    void setActiveOperation(DocsViewEvent evt);

    /**
     * Throws if evt is null, since equals is called on it.
     */
    default boolean isActiveOperation(DocsViewEvent evt) {
        return evt.equals(getActiveOperation());
    }

    void updateProgress(long previous, long current);

    default void log(String msg) {
        log(msg, LogLevel.NOLOG);
    }

    default void log(String msg, LogLevel logLevel) {
        log(msg, 0, logLevel);
    }

    /**
     * Does nothing by default, so short log calls are dropped unless overridden.
     */
    default void log(String msg, int delay, LogLevel logLevel) {

    }

    void log(String msg, String duration, Throwable t);

    default void log(String msg, Throwable t) {
        log(msg, null, t);
    }

    default void log(String msg, String duration) {
        log(msg, duration, null);
    }

    default void setStatus(String text) {
        log(text);
    }

    void showMessage(String title, String message);

    /**
     * Ends the operation and shows its closing message, if there is one.
     */
    default void complete(String message, String description) {
        finishOperation();
        if (description != null && !description.isEmpty()) {
            showMessage(message, description);
        }
    }
}
