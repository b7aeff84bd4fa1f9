package app.eldanex.gui.index.util;

import java.util.List;
import java.util.Optional;

import t3.utils.connman.version.ServerVersion;
import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

/**
 * Static helpers for index definitions; each returns the first error it finds, or an empty
 * Optional when valid.
 */
public class IndexOptionsValidator {
    /**
     * Key of unique in the index options {@code "unique"}.
     */
    public static final String UNIQUE_KEY = "unique";

    /**
     * Key of sparse in the index options {@code "sparse"}.
     */
    public static final String SPARSE_KEY = "sparse";

    /**
     * The key for creating a hidden version of your index.
     */
    public static final String HIDDEN_KEY = "hidden";

    /**
     * The expireAfterSeconds key for setting a TTL on an index. Its value is a Long value
     */
    public static final String EXPIRE_AFTER_SECONDS_KEY = "expireAfterSeconds";

    /**
     * The key for setting the option to create the index in the background.
     */
    public static final String BACKGROUND_KEY = "background";

    /**
     * Hiding the constructor to prevent instantiation.
     */
    private IndexOptionsValidator() { }


    /**
     * Validate types for the given fields. Fields is the value for the field with key {@code "fields"} object field.
     * Return {@code Optional.empty()} for no errors. Return an error message string if there is an error.
     *
     * @param fieldsField Fields object field to validate.
     * @param currentVersion Current mongo server version
     * @return {@code Optional.empty()} for no errors. Return an error message string if there is an error.
     */
    public static Optional validateIndexTypes(ObjectField fieldsField, ServerVersion currentVersion) {
        // If it is an empty object field
        if (fieldsField == null || fieldsField.isEmpty()) {
            // A null or empty "fields" object is rejected, because an index needs at least one
            // key.
            return Optional.of(getNonEmptyFieldsErrorMessage());
        }

        // Check all children value are valid types.
        for (DocumentField eachChild : (List<DocumentField>) fieldsField.getChildren()) {
            // Not a valid type, return the error message.
            if (IndexType.fromValue(eachChild.getValue(), currentVersion) == null) {
                // Only the first invalid child is reported; the message lists the types that are
                // valid for currentVersion.
                return Optional.of(IndexType.invalidIndexTypeError(eachChild.getName(), currentVersion));
            }
        }

        return Optional.empty();
    }

    /**
     * Get the error message for non-empty object field for fields of an index. This is used for the case when the value
     * for the key {@code "field"} is not object field or empty.
     */
    static String getNonEmptyFieldsErrorMessage() {
        return "Fields must be non-empty object field.";
    }

    /**
     * Validate the given options for an index. Options are the fields to optionField itself, not the key <b>options
     * </b> object. Such as <b>name</b>, <b>unique</b>.
     *
     * @param optionsField Options Field object to validate.
     * @return Error message if invalid, empty Optional otherwise.
     */
    public static Optional validate(ObjectField optionsField) {
        // Nothing to validate without an options field
        if (optionsField == null) {
            // A missing options object is valid, meaning all options are absent.
            return Optional.empty();
        }

        // unique, if present, value must be Boolean true|false
        DocumentField uniqueValueField = optionsField.getChild(UNIQUE_KEY);
        // Boolean options must be real Booleans; strings such as "true" and numbers such as 1 are
        // rejected.
        if (uniqueValueField != null && !(uniqueValueField.getValue() instanceof Boolean)) {
            return Optional.of(getUniqueErrorMessage());
        }

        // sparse, if present, value must be Boolean true|false
        DocumentField sparseValueField = optionsField.getChild(SPARSE_KEY);
        if (sparseValueField != null && !(sparseValueField.getValue() instanceof Boolean)) {
            return Optional.of(getSparseErrorMessage());
        }

        // hidden, if present, value must be Boolean true|false
        DocumentField hiddenField = optionsField.getChild(HIDDEN_KEY);
        if (hiddenField != null && !(hiddenField.getValue() instanceof Boolean)) {
            return Optional.of(getHiddenErrorMessage());
        }

        // expireAfterSeconds, if present, value must be a number
        DocumentField expireAfterSecondsField = optionsField.getChild(EXPIRE_AFTER_SECONDS_KEY);
        // Any Number passes the type check, including a Double.
        if (expireAfterSecondsField != null) {
            // Must be a Number value
            if(!(expireAfterSecondsField.getValue() instanceof Number)) {
                return Optional.of(getExpireAfterSecondsErrorMessage());
            }

            // Must be non-negative value
            if(((Number)expireAfterSecondsField.getValue()).longValue() < 0) {
                return Optional.of(getExpireAfterSecondsErrorMessage());
            }
        }

        // background, if present, value must be Boolean true|false
        DocumentField backgroundField = optionsField.getChild(BACKGROUND_KEY);
        if (backgroundField != null && !(backgroundField.getValue() instanceof Boolean)) {
            return Optional.of(getBackgroundErrorMessage());
        }

        // Options not checked here, such as name, pass through without validation.
        return Optional.empty();
    }


    /**
     * Get the error message for the option field {@code "unique"}.
     *
     * @return An error message.
     */
    static String getUniqueErrorMessage() {
        return booleanErrorMessage(UNIQUE_KEY);
    }


    /**
     * Get the error message for the option field {@code "sparse"}.
     *
     * @return An error message.
     */
    static String getSparseErrorMessage() {
        return booleanErrorMessage(SPARSE_KEY);
    }

    /**
     * Get the error message for the option field {@code "hidden"}.
     */
    static String getHiddenErrorMessage() {
        return booleanErrorMessage(HIDDEN_KEY);
    }

    /**
     * Get the error message for the option field {@code "expireAfterSeconds"}
     * @return An error message.
     */
    public static String getExpireAfterSecondsErrorMessage() {
        return String.format("The input expire after (\"%s\") is invalid. " +
                "Expected to get a non-negative Long value.", EXPIRE_AFTER_SECONDS_KEY);
    }

    /**
     * Get the error message for the option field {@code "background"}.
     */
    static String getBackgroundErrorMessage() {
        return booleanErrorMessage(BACKGROUND_KEY);
    }

    /**
     * Generate an error message for an Boolean type value of the given key. Generate a message for the Boolean value
     * of a given key string.
     */
    private static String booleanErrorMessage(String key) {
        return String.format("Value of \"%s\" must be Boolean.", key);
    }
}
