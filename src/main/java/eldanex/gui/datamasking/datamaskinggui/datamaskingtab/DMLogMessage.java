package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

/**
 * An immutable log entry. Every style except NONE must carry an id that links it to a document or
 * field.
 */
public class DMLogMessage {

    private final LogStyle type;

    private final String id;

    private final String message;

    /* Constructor */

    /**
     * Factory method
     *
     * @param type    {@link LogStyle}
     * @param message The content of the log message
     * @param id      The id of the message for context support
     */
    public static DMLogMessage create(LogStyle type, String message, String id) {
        return new DMLogMessage(type, message, id);
    }

    /**
     * Factory method
     *
     * @param message The content of the log message
     * @param id      The id of the message for context support
     */
    public static DMLogMessage forDocument(String message, String id) {
        return new DMLogMessage(LogStyle.LOG_WITH_DOC_ID, message, id);
    }

    /**
     * Factory method
     *
     * @param message The content of the log message
     * @param id      The id of the message for context support
     */
    public static DMLogMessage forField(String message, String id) {
        return new DMLogMessage(LogStyle.LOG_WITH_FIELD_ID, message, id);
    }

    /**
     * Factory method
     *
     * @param message The content of the log message
     */
    public static DMLogMessage withoutId(String message) {
        return new DMLogMessage(LogStyle.NONE, message, null);
    }

    /**
     * Constructor for {@link DMLogMessage}.
     * For cases where {@link LogStyle} is NONE null can be passed for id
     */
    private DMLogMessage(LogStyle type, String message, String id) {
        // Fails fast on a null id unless the style is NONE.
        if (type != LogStyle.NONE) {
            Objects.requireNonNull(id, String.format("id cannot be null for DMLogMessage of type %s", type.toString()));
        }

        this.type = type;
        this.message = message;
        this.id = id;
    }

    /* Getters */

    /**
     * Gets the log type {@link LogStyle} of the message
     */
    public LogStyle getType() {
        return type;
    }

    /**
     * Gets the message content
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the message id (optional)
     */
    public String getId() {
        return id;
    }
}
