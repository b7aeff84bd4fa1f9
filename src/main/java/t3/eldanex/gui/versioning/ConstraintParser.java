/*
 * Turns one text version constraint into a VersionConstraint by looking at its first character or
 * at a hyphen, then parsing each version with LicenseDate.fromString. Any version that does not
 * parse becomes an IllegalArgumentException naming the trimmed input.
 */
package t3.eldanex.gui.versioning;

import java.util.Optional;

import t3.utils.connman.version.LicenseDate;

public class ConstraintParser {

    // Accepts "<version", ">version", "min-max" or a single exact version.
    public static VersionConstraint parse(String s) {
        // Trimming first lets " <5" still be seen as less-than, and the error message then shows
        // the trimmed text.
        s = s.trim();

        // The prefix checks run before the hyphen check, so "<a-b" is read as less-than with
        // version "a-b", not as a range.
        if (s.startsWith("<")) {
            return parseLessThan(s);
        } else if (s.startsWith(">")) {
            return parseGreaterThan(s);
        } else if (s.contains("-")) {
            return parseRange(s);
        } else {
            return parseExact(s);
        }
    }

    private static VersionConstraint parseLessThan(String s) {
        // substring(1) drops the "<" and the rest is trimmed, so "< x" is accepted as well as
        // "<x".
        return parseVersionOptional(s.substring(1).trim())
                .map(LessThanConstraint::new)
                .orElseThrow(() -> invalidConstraint(s));
    }

    private static VersionConstraint parseGreaterThan(String s) {
        return parseVersionOptional(s.substring(1).trim())
                .map(GreaterThanConstraint::new)
                .orElseThrow(() -> invalidConstraint(s));
    }

    private static VersionConstraint parseRange(String s) {
        // split drops trailing empty strings, so "a-" gives one part and "a-b-c" gives three, and
        // both are rejected; a range endpoint cannot itself contain a hyphen.
        String[] parts = s.split("-");
        if (parts.length != 2) {
            throw invalidConstraint(s);
        }
        var onlyMin = parseVersionOptional(parts[0].trim());
        var onlyMax = parseVersionOptional(parts[1].trim());
        // Both ends must parse; if either fails, the whole input is rejected.
        if (onlyMin.isPresent() && onlyMax.isPresent()) {
            return new RangeConstraint(onlyMin.get(), onlyMax.get());
        }
        throw invalidConstraint(s);
    }

    private static VersionConstraint parseExact(String s) {
        return parseVersionOptional(s)
                .map(ExactConstraint::new)
                .orElseThrow(() -> invalidConstraint(s));
    }

    /**
     * An empty Optional means the text is not a valid version.
     */
    private static Optional<LicenseDate> parseVersionOptional(String s) {
        return LicenseDate.fromString(s);
    }

    /**
     * Returns the exception instead of throwing it, so it works both inside orElseThrow suppliers
     * and in plain throw statements.
     */
    private static IllegalArgumentException invalidConstraint(String s) {
        return new IllegalArgumentException("Invalid version constraint: " + s);
    }

}
