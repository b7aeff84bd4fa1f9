package app.eldanex.gui.index.util;

import java.util.Arrays;

import org.pmw.tinylog.Logger;

import t3.utils.connman.version.ServerVersion;
import app.utils.document.FieldType;

/**
 * Each constant pairs a label with the value written into an index document; value types differ,
 * with Integer for the directions and String for the rest.
 */
public enum IndexType {
    ASCENDING("1 (asc)", 1),
    DESCENDING("-1 (desc)", -1),
    HASHED("hashed", "hashed"),
    TEXT("text", "text"),
    SPHERE_2D("2dsphere", "2dsphere"),
    D2("2d", "2d"),
    /**
     * The third argument is an exclusive upper bound, so this type is offered only on servers
     * before 4.9.0.
     */
    GEOHAYSTACK("geoHaystack", "geoHaystack", ServerVersion.of(4, 9, 0));


    /**
     * Description for the type.
     */
    private final String description;

    /**
     * The actual value to use for the index doc for this type.
     */
    private final Object value;

    /**
     * If available before certain version. Or in other words, if supported only before certain version.
     * <b>null</b> means supported in all versions.
     */
    private final ServerVersion availableBeforeOfVersion;


    /**
     * Constructs an {@link IndexType} object with the given parameters.
     *
     * @param description Description for the type.
     * @param value The actual value to use for the index doc for this type.
     * @param availableBeforeOfVersion If available before certain version. <b>null</b> means supported in all
     *                                 versions.
     */
    IndexType(String description, Object value, ServerVersion availableBeforeOfVersion) {
        this.description = description;
        this.value = value;
        this.availableBeforeOfVersion = availableBeforeOfVersion;
    }

    // Supported in all versions.
    IndexType(String description, Object value) {
        // A null bound means the type has no version limit in isAvailableInCurrentVersion.
        this(description, value, null);
    }

    /**
     * Get the description for the type.
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get value for an index doc.
     * @return the value
     */
    public Object getValue() {
        return value;
    }


    /**
     * Get the IndexType from the given value {@code fromValue} in current version. The given string is a valid value for
     * an index doc. It is compatible with the input. When {@code fromValue} is a double value and it is a round value,
     * an integer value of it will be used. When it is not a round value, no match.
     *
     * @param fromValue From value to match against.
     * @param serverVersion Mongo server version
     * @return The found IndexType. Return {@code null} when a matching value is not found.
     */
    public static IndexType fromValue(Object fromValue, ServerVersion serverVersion) {
        // If it is a Number, when it is a round value, use an integer to match, otherwise no match.
        Object inputValue = fromValue;
        // If number
        if (fromValue instanceof Number) {
            // is round value(the double value is the same/equal to the integer value)?
            boolean isRoundValue = ((Number) fromValue).doubleValue() % 1 == 0;
            // No match for non round value
            if (!isRoundValue) {
                // Fractional numbers such as 1.5 never match any type, so they are reported as
                // invalid.
                return null;
            // Round value, then use integer value
            } else{
                // Integer conversion lets 1.0 or 1L equal the Integer 1 of ASCENDING, and -1.0
                // match DESCENDING; without it Double.equals(Integer) would always be false.
                inputValue = ((Number) fromValue).intValue();
            }
        }

        // Loop through all enum values,
        for (IndexType eachIndexType : IndexType.values()) {
            // If the given value "matches" and it is available in current version, return it.
            if (eachIndexType.getValue().equals(inputValue) &&
                    eachIndexType.isAvailableInCurrentVersion(serverVersion)) {
                // Matching walks constants in declaration order, so the first constant that
                // matches both value and version wins.
                return eachIndexType;
            }
        }

        // Nothing found, then returns null.
        return null;
    }

    /**
     * Get the IndexType from the given description.
     *
     * @param description The description used to find match.
     * @return The found IndexType. Return {@code null} when not matched.
     */
    public static IndexType fromDescription(String description) {
        // Loop through all values for finding the match
        for (IndexType eachIndexType : IndexType.values()) {
            // The comparison is exact and case-sensitive, and a null description returns null.
            if (eachIndexType.getDescription().equals(description)) {
                return eachIndexType;
            }
        }

        // Nothing found.
        return null;
    }


    /**
     * Is this option available in the given current version?
     *
     * @param currentVersion Current server version.
     * @return true if available, false otherwise. Giving {@code null} for {@code currentVersion} is illegal, and never
     *         available.
     */
    public boolean isAvailableInCurrentVersion(ServerVersion currentVersion) {
        if (currentVersion == null) {
            // A null version makes every type unavailable, so fromValue returns null and the error
            // list below is empty.
            Logger.error("Unexpected error: mongo server version is null. No indexTypes are generated");
            return false;
        } else {
            // The version bound is strict: a server exactly at the bound version is already
            // excluded.
            return this.availableBeforeOfVersion == null ||
                    currentVersion.isBefore(this.availableBeforeOfVersion);
        }
    }


    /**
     * Create and return the invalid index type error message. The Message will contain all valid options for the current
     * version.
     *
     * @param fieldName Field name for generating the error message
     * @param currentVersion Current server version
     *
     * @return An Error message
     */
    public static String invalidIndexTypeError(String fieldName, ServerVersion currentVersion)
    {
        // The header uses %n, so line breaks follow the platform, matching the
        // System.lineSeparator calls below.
        StringBuilder errorMessage =
                new StringBuilder(String.format("Field \"%s\" contains invalid index type.%n%nPlease choose a valid " +
                        "value from the following:%n%n", fieldName));

        // Collect message lines, one for each type, {value} for using {description}
        for (IndexType each : Arrays.stream(values()).filter(indexType ->
                indexType.isAvailableInCurrentVersion(currentVersion)).toList()) {
            // Each line shows the raw value followed by its label, for example "1 for using 1
            // (asc)", and it omits types unavailable on the given version.
            errorMessage.append(each.getValue()).append(" for using ").append(each.getDescription())
                    .append(System.lineSeparator());
        }

        return errorMessage.toString();
    }


    /**
     * Get the FieldType for this index type when used in an index doc.
     * @return The FieldType
     */
    public FieldType toFieldType() {
        // Get the value and check it is an integer value or not.
        return this.getValue() instanceof Integer ? FieldType.NUMBER_INT : FieldType.STRING;
    }
}
