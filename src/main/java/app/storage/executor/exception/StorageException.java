/*
 * Checked exception for storage executor failures, built from a message or wrapping a cause.
 */
package app.storage.executor.exception;

public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(Throwable throwable) {
        super(throwable);
    }
}
