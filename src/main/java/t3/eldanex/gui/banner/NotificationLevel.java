/*
 * Severity levels declared from HINT to ERROR; Notification defaults to INFO.
 */
package t3.eldanex.gui.banner;

public enum NotificationLevel {
    HINT,
    INFO,
    WARNING,
    ERROR
}
