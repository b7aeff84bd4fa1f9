package t3.utils.gui.licensing;

// Severity of a license notice.
enum Severity {
    /**
     * Each constant maps one to one onto NotificationLevel in LicenseStatusPanel.
     */
    INFO, WARNING, ERROR
}
