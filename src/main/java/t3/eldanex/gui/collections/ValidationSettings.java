package t3.eldanex.gui.collections;

import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import java.util.Optional;
import java.util.function.Supplier;

import org.bson.BsonDocument;
import org.bson.Document;

import app.utils.connman.Connection3;
import t3.utils.connman.version.ServerVersion;

/**
 * Holds the validator document, validation level and validation action of a collection.
 */
public class ValidationSettings {
    /**
     * A null validator means none is set; isDefault and sameAs both depend on that distinction.
     */
    public BsonDocument validator = null;
    /**
     * The defaults "strict" and "error" match the fallbacks getValidationOptions uses when the
     * server omits these fields.
     */
    public String validationLevel = "strict";
    public String validationAction = "error";
    public Throwable error = null;

    /**
     * Throws IllegalArgumentException on a null connection or database name instead of answering
     * false.
     */
    public static boolean isValidationSupported(Connection3 connection, String databaseName) {

        if(connection == null || databaseName == null)
            throw new IllegalArgumentException();

        return supportsValidation(connection, databaseName);
    }

    public static boolean isUserCollection(Connection3 connection, String databaseName, String collectionName) {

        if(connection == null || databaseName == null || collectionName == null)
            throw new IllegalArgumentException();

        // Collections whose names start with "system." are never treated as user collections, even
        // on a server that supports validation.
        return supportsValidation(connection, databaseName) && ! collectionName.startsWith("system.");
    }

    /**
     * Extracts the validation options for the specified collection.  A non-existent or empty
     * options document results in the optional not being present.
     *
     * @param database
     *            is the database to query
     * @param collectionName
     *            is the name of the collection to look up
     * @return the validation options, if a validator is set
     */

    public static Optional getValidationOptions(MongoDatabase database, String collectionName) {

        if(database == null || collectionName == null)
            throw new IllegalArgumentException();

        Document info = database.listCollections().filter(Filters.eq("name", collectionName)).first();

        // A missing collection and a collection with no options document both give an empty
        // result.
        if(info == null || info.get("options") == null)
            return Optional.empty();

        Document options = info.get("options", Document.class);

        Document validator = options.get("validator", Document.class);

        // An empty validator document counts the same as no validator.
        if(validator == null || validator.isEmpty())
            return Optional.empty();

        // Validation options are themselves optional

        String levelText = options.get("validationLevel", String.class);
        String actionText = options.get("validationAction", String.class);

        // A level or action name that fromString does not recognise makes it throw instead of
        // falling back to the default.
        ValidationLevel level = levelText == null ? ValidationLevel.STRICT : ValidationLevel.fromString(levelText);
        ValidationAction action = actionText == null ? ValidationAction.ERROR : ValidationAction.fromString(actionText);

        ValidationOptions result = new ValidationOptions()
            .validator(validator)
            .validationLevel(level)
            .validationAction(action);

        return Optional.of(result);
    }

    /**
     * Executes a call and returns the resulting value, or alternately returns the specified default
     * value if an exception occurred.
     *
     * @param <T>
     *            is the runtime type of the return value
     * @param callable
     *            is the operation to perform
     * @param defaultValue
     *            is the value to use if an exception occurs
     * @return the operation result, or the default value if an error occurs
     */

    public static <T> T getOrFallback(Supplier<T> callable, T defaultValue) {

        // Catches Exception only, so an Error thrown by the supplier still propagates.
        try {
            return callable.get();
        }
        catch(Exception error) {
            return defaultValue;
        }
    }

    private static boolean supportsValidation(Connection3 connection, String databaseName) {
        // Validation needs server version 3.6 or later and is never offered for the admin, local
        // or config databases.
        return connection.getServerVersion().isAtLeast(ServerVersion.of(3, 6)) &&
            ! "admin".equals(databaseName) && ! "local".equals(databaseName) && ! "config".equals(databaseName);
    }

    public boolean isDefault() {

        // Only an all-default object qualifies; an empty but non-null validator is not default.
        if(validationAction.equals("error") && validationLevel.equals("strict") && validator == null)
            return true;

        return false;
    }

    public boolean sameAs(ValidationSettings other) {

        if(validationAction.equals(other.validationAction) && validationLevel.equals(other.validationLevel)) {

            // A null validator on this side never matches, even when the other side holds an empty
            // document.
            if(other.validator == null || validator == null) {

                // If at least one validator is null, the two only match when the other one is null and this one is empty

                if(other.validator == null && validator != null && validator.isEmpty())
                    return true;

                return false;
            }

            // Validators are compared by their JSON text, so two documents with the same fields in
            // a different order do not match.
            return validator.toJson().equals(other.validator.toJson());
        }

        return false;
    }
}
