package t3.utils.query.tree;

import java.util.regex.Pattern;

/**
 * Checks whether a string is a plain identifier.
 */
public class IdentifierValidator {
    /**
     * Must start with a letter, then letters, digits or underscores; "a_1" matches, "_a" and "1a"
     * do not.
     */
    private static Pattern identifierPattern = Pattern.compile("^[A-Za-z][a-zA-Z_0-9]*$");

    public static boolean isValidIdentifier(String identifier) {
        // matches() checks the whole string.
        return identifierPattern.matcher(identifier).matches();
    }
}
