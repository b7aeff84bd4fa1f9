package app.eldanex.gui.index.util;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.utils.Platform2;

/**
 * Little arsenal for creating filenames, paths and other file-related stuff.
 */
public class FilePathUtils {
    /**
     * Replacement tokens for characters Windows does not allow in file names.
     */
    private static final Map<String, String> REPLACEMENTS;

    static {
        // The order is kept, but no token contains another key's character, so each key can be
        // replaced separately without affecting the others.
        final Map<String, String> replacements = new LinkedHashMap<String, String>();
        replacements.put("\\", "_3t_backslash_");
        replacements.put("/", "_3t_slash_");
        replacements.put(":", "_3t_colon_");
        replacements.put("*", "_3t_asterisk_");
        replacements.put("?", "_3t_question_");
        replacements.put("\"", "_3t_quote_");
        replacements.put("<", "_3t_lt_");
        replacements.put(">", "_3t_gt_");
        replacements.put("|", "_3t_pipe_");
        REPLACEMENTS = replacements;
    }

    /**
     * See if {@code strings} are all not blank (see {@link StringUtils#isNotBlank(CharSequence)}).
     * 
     * @param strings Strings to check.
     * @return {@code true} if all provided strings are not blank.
     */
    public static boolean allNotBlank(final String ... strings) {
        return Arrays.stream(strings).allMatch(StringUtils::isNotBlank);
    }

    /**
     * Creates a path out of relevant parts, sanitizing the parts suitably.
     * 
     * @param base Base part.
     * @param parts Additional parts.
     * @return Path created out of provided path parts.
     */
    public static Path resolvePath(final String base, final String ... parts) {
        // Every part, including the base, is sanitized, so on Windows a separator inside a part
        // becomes _3t_backslash_ or _3t_slash_ and cannot split it into extra path levels. A drive
        // colon in the base is replaced too.
        return Path.of(sanitizeForWindows(base), 
                Arrays.stream(parts).map(p -> sanitizeForWindows(p))
                .toArray(String[]::new));
    }

    /**
     * Make sure the string is suitable as a valid filename for Windows systems (replaces disallowed
     * characters).  Does nothing on non-windows systems.
     * 
     * @param s Potential file name.
     * @return Sanitized file name.
     */
    public static String sanitizeForWindows(String s) {
        // On other systems the string comes back unchanged, so names containing these characters
        // are allowed there.
        if (!Platform2.isWindows())
            return s;
        for (final Map.Entry<String, String> e: REPLACEMENTS.entrySet())
            s = s.replace(e.getKey(), e.getValue());
        return s;
    }
}
