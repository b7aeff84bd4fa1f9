/*
 * Checked exception with a message and optional cause for SSH session failures.
 */
package app.utils.ssh;

public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }

    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}
