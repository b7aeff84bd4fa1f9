package app.utils.docsview;

/**
 * Receives status, progress, log and message output from document view operations.
 */
public interface StatusSink {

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

    void showMessage(String title, String message);
}
