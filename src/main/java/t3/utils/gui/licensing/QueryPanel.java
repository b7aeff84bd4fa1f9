package t3.utils.gui.licensing;

/**
 * A notice shown above a license's description.
 */
class QueryPanel {
    final String text;
    final Severity severity;

    QueryPanel(String text, Severity severity) {
        this.text = text;
        this.severity = severity;
    }
}
