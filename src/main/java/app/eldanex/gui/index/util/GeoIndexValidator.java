/*
 * Checks the geo-index options of an ObjectField in the order min, max, bits,
 * 2dsphereIndexVersion, bucketSize, and returns the first failure as an Optional message. The
 * result is an empty Optional when the document is null or every present key passes. Absent keys
 * are skipped, and the message helpers build the error text for each failure.
 */
package app.eldanex.gui.index.util;

import java.util.Optional;

import app.utils.document.DocumentField;
import app.utils.document.ObjectField;

public class GeoIndexValidator {

    public static final String MIN_KEY = "min";
    public static final String MAX_KEY = "max";
    public static final String BITS_KEY = "bits";
    public static final String SPHERE_INDEX_VERSION_KEY = "2dsphereIndexVersion";
    public static final String BUCKET_SIZE_KEY = "bucketSize";

    private GeoIndexValidator() {
    }

    public static Optional validate(final ObjectField entries) {
        if (entries == null) {
            return Optional.empty();
        }
        DocumentField field = entries.getChild(MIN_KEY);
        // The bounds must be boxed Doubles: an Integer such as 0 or -180 is rejected, as is a
        // present key whose value is null.
        if (field != null && !(field.getValue() instanceof Double)) {
            return Optional.of(lowerBoundErrorMessage());
        }

        field = entries.getChild(MAX_KEY);
        if (field != null && !(field.getValue() instanceof Double)) {
            return Optional.of(upperBoundErrorMessage());
        }

        field = entries.getChild(BITS_KEY);
        // Only a boxed Integer counts as a bit precision, so 26.0 fails.
        if (field != null && !(field.getValue() instanceof Integer)) {
            return Optional.of(bitPrecisionErrorMessage());
        }

        field = entries.getChild(SPHERE_INDEX_VERSION_KEY);
        if (field != null) {
            if (!(field.getValue() instanceof Integer)) {
                return Optional.of(sphereVersionErrorMessage());
            }
            final Integer version = (Integer) field.getValue();
            // Accepts exactly 1, 2 or 3, so 0 or 4 gets the same message as a wrong type.
            if (version != 1 && version != 2 && version != 3) {
                return Optional.of(sphereVersionErrorMessage());
            }
        }

        field = entries.getChild(BUCKET_SIZE_KEY);
        if (field != null && !(field.getValue() instanceof Double)) {
            return Optional.of(bucketSizeErrorMessage());
        }

        return Optional.empty();
    }

    public static String bucketSizeErrorMessage() {
        return formatError("bucket size", "double");
    }

    public static String bitPrecisionErrorMessage() {
        return formatError("bit precision", "integer");
    }

    public static String upperBoundErrorMessage() {
        return formatError("upper bound (2D Max)", "double");
    }

    public static String lowerBoundErrorMessage() {
        return formatError("lower bound (2D Min)", "double");
    }

    static String sphereVersionErrorMessage() {
        return "The sphere version provided is not valid. Expected integer values of '1', '2', or '3'.";
    }

    /**
     * For example, ("bucket size", "double") gives: The bucket size provided is not valid.
     * Expected double value.
     */
    private static String formatError(String property, String type) {
        return String.format("The %s provided is not valid. Expected %s value.", property, type);
    }
}
