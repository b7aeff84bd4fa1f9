package app.utils.docsview;

/**
 * Receives status, progress, log and message output from document view operations.
 */
public interface StatusSink {

    /**
     * Ends the running operation: the busy state is cleared and the progress display is hidden.
     */
    void finishRefresh();

    default void finishOperation() {
        finishRefresh();
    }

    /**
     * These overloads ignore their extra arguments unless an implementation overrides them.
     */
    default void finishOperation(String connId, String db) {
        finishOperation();
    }

    default void finishOperation(String connId, String db, boolean updateStatus) {
        finishOperation();
    }

    default void finishLoading() {
        finishRefresh();
    }

    default void hideProgress() {
        finishRefresh();
    }

    /**
     * Reports the error of an operation to the user.
     */
    void onErrorDetail(String title, Throwable err);

    default void reportError(String message, Throwable err) {
        onErrorDetail(message, err);
    }

    default void fail(String message, Throwable err) {
        onErrorDetail(message, err);
    }

    DocsViewEvent getProgress();

    void setProgress(DocsViewEvent evt);

    default DocsViewEvent getActiveOperation() {
        return getProgress();
    }

    default void setActiveOperation(DocsViewEvent evt) {
        setProgress(evt);
    }

    default void attach(DocsViewEvent evt) {
        setProgress(evt);
    }

    /**
     * Throws if evt is null, since equals is called on it.
     */
    default boolean isActiveOperation(DocsViewEvent evt) {
        return evt.equals(getActiveOperation());
    }

    default boolean isCurrent(DocsViewEvent evt) {
        return isActiveOperation(evt);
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

    void onMessage(String title, String message);

    default void showMessage(String title, String message) {
        onMessage(title, message);
    }

    default void addMessage(String title, String message) {
        onMessage(title, message);
    }

    /**
     * Ends the operation and shows its closing message, if there is one.
     */
    default void complete(String message, String description) {
        finishRefresh();
        if (description != null && !description.isEmpty()) {
            onMessage(message, description);
        }
    }
}
