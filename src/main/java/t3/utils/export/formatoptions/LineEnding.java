package t3.utils.export.formatoptions;

/**
 * Record separators of CSV output, each with its display text.
 */
public enum LineEnding {
    /**
     * The descriptions hold a literal backslash, so users see \n as text, not a line break.
     */
    UNIX_LF("\n", "Unix (\\n)"),
    WINDOWS_LF("\r\n", "Windows (\\r\\n)");

    private final String separator;
    private final String description;

    LineEnding(String separator, String description) {
        this.separator = separator;
        this.description = description;
    }

    public String getSeparator() {
        return separator;
    }

    public String getDescription() {
        return description;
    }
}
