/*
 * Diagnostic severities, each paired with the text form used when converting to and from strings.
 */
package t3.utils.typescript;

public enum DiagnosticCategory {
    WARNING("Warning"), ERROR("Error"), MESSAGE("Message");

    private final String text;

    DiagnosticCategory(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Any unrecognised text falls back to WARNING; a null text throws NullPointerException from
     * the string switch.
     */
    public static DiagnosticCategory fromText(String text) {
        switch (text) {
            case "Warning":
                return WARNING;
            case "Error":
                return ERROR;
            case "Message":
                return MESSAGE;
            default:
                return WARNING;
        }
    }
}
