/*
 * Lists the results of checking a document field name: four rule violations, each with the message
 * shown to the user, and the valid outcome.
 */
package app.utils;

public enum FieldNameRule {
    IS_EMPTY("Field names cannot be empty."),
    STARTS_WITH_DOLLAR_SIGN("Field names cannot start with a $ character."),
    CONTAINS_DOT("Field names cannot contain . characters."),
    CONTAINS_NULL_CHAR("Field names cannot contain null characters."),
    IS_VALID("");

    private String message;

    FieldNameRule(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
