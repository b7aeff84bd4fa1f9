package app.ui.panel;

/**
 * Builds a textual report.
 */
class TextReportBuilder extends InfoSectionBase
{

    /**
     * Stores the report collected while processing.
     */
    public final StringBuilder text = new StringBuilder();

    /**
     * The panel whose statistics are reported.
     */
    final SchemaExplorerPanel panel;

    /**
     * Creates a new text report builder.
     *
     * @param panel - the panel whose statistics are reported
     */
    TextReportBuilder(final SchemaExplorerPanel panel)
    {
        this.panel = panel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addRow(final String label, String value, final String tooltip)
    {
        // Labelled rows print as "label : value".
        if (label != null)
        {
            this.text.append(label);
            this.text.append(" : ");
        }
        else
        {
            // A null label marks a sub-row, which is indented to match the on-screen report.
            value = "    - " + value;
        }
        this.text.append(value + "\n");
    }
}
