/*
 * Checked exception for API calls that need a logged-in account; the no-argument constructor
 * supplies a default message.
 */
package t3.common.licensing.client;

public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
        this("Not logged in.");
    }

    public NotLoggedInException(String message) {
        super(message);
    }
}
