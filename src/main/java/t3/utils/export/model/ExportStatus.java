/*
 * Holds an export's active flag and optional message; getMessage turns an absent or null message
 * into an empty string.
 */
package t3.utils.export.model;

import java.util.Optional;

public class ExportStatus {

    public Optional message;
    /**
     * volatile so a flag change made on one thread is seen by readers on other threads.
     */
    private volatile boolean active;

    public ExportStatus(Boolean activeStatus, Optional message) {
        this.active = activeStatus;
        this.message = message;
    }

    public static ExportStatus createActive() {
        return new ExportStatus(true, Optional.empty());
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(Boolean status) {
        this.active = status;
    }

    public void setMessage(String message) {
        this.message = Optional.ofNullable(message);
    }

    public String getMessage() {
        return (String) message.orElse("");
    }

}
