package app.eldanex.gui.index.util;

import java.util.Optional;

import app.utils.document.ObjectField;

/**
 * Static helper that checks the "storageEngine" child of a collection creation document; it
 * returns at most one error message and never throws for a null field.
 */
public class StorageEngineValidator {
    /**
     * Key of storageEngine in the collection creation document {@code "storageEngine"}.
     */
    public static final String STORAGE_ENGINE = "storageEngine";


    /**
     * Hiding the constructor to prevent instantiation.
     */
    private StorageEngineValidator() { }

    /**
     * Validate the given storageEngine.
     *
     * @param storageEngineField Field to validate.
     * @return Error message if invalid, empty Optional otherwise.
     */
    public static Optional validate(ObjectField storageEngineField) {
        // If a field is present
        if (storageEngineField != null && !storageEngineField.isEmpty()) {
            // The child field storageEngine if present, its value must be an ObjectField
            if (storageEngineField.getChild(STORAGE_ENGINE) != null && !(storageEngineField.getChild(STORAGE_ENGINE) instanceof ObjectField)) {
                // A storageEngine key holding a non-document value fails, while a missing key or
                // an empty or null parent passes.
                return Optional.of(getStorageEngineErrorMessage());
            }
        }

        // Reached for a null field, an empty field, a missing storageEngine child or one that is
        // already an ObjectField.
        return Optional.empty();
    }

    /**
     * Get the message for a valid storageEngine field must be added as an object field.
     *
     * @return An error message.
     */
    public static String getStorageEngineErrorMessage() {
        return String.format("The value of \"%s\" must be 'Document'.", STORAGE_ENGINE);
    }
}
