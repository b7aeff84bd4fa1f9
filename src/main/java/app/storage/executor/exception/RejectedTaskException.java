/*
 * Checked StorageException that submit throws once the executor is stopping.
 */
package app.storage.executor.exception;

public class RejectedTaskException extends StorageException {
    public RejectedTaskException(String message) {
        super(message);
    }
}
