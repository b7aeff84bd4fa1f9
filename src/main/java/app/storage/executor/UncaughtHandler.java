/*
 * Records the worker's uncaught throwable on its StorageExecutor and marks it stopping, so
 * hasFailed turns true and submit rejects further batches.
 */
package app.storage.executor;

import org.pmw.tinylog.Logger;

class UncaughtHandler implements Thread.UncaughtExceptionHandler {

    UncaughtHandler(StorageExecutor executor) {
        this.executor = executor;
    }

    final StorageExecutor executor;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error(e);
        executor.failure = e;
        executor.stopping = true;
    }
}
