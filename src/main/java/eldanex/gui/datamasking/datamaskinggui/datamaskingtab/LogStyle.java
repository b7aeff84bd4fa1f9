/*
 * Lists masking log styles; each constant's description equals its own name, and toString returns
 * it.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/** The style of logging masking data operations. */
public enum LogStyle
{
    LOG_WITH_DOC_ID("LOG_WITH_DOC_ID"),
    LOG_WITH_FIELD_ID("LOG_WITH_FIELD_ID"),
    NONE("NONE");

    private final String description;

    LogStyle( String description )
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
