package app.utils.docsview;

/**
 * The state of a background task: started, finished, cancel, and its processed and total size.
 * Every method has a default, so an implementation overrides only what it supports: not started,
 * not finished, sizes of zero.
 */
public interface ViewOptions {

    default boolean isStarted() { return false; }
    default boolean isFinished() { return false; }
    default void cancel() {  }

    default long getTotalSize() { return 0l; }
    default long getProcessedSize() { return 0l; }
}
