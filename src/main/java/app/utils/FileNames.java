package app.utils;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * File name helpers for tab titles and breadcrumbs.
 */
public final class FileNames {

    private FileNames() {
    }

    /**
     * A display name for each file, unique among them: the plain name, with parent folders added
     * (at most maxParents rounds) and then " (n)" while names still collide.
     */
    public static Map<File, String> uniqueDisplayNames(List<File> files, int maxParents) {
        return FileNameDisambiguator.disambiguateNames(files, maxParents);
    }

    /** The name without its last extension ("a.b.js" gives "a.b"); names starting with a dot are kept. */
    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        // The last separator of either kind, so both Windows and Unix paths work. It is -1 when
        // there is none.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // The dot must come after the first character of the last name part. ".env" and
        // "dir.v2/.env" are kept whole, and "a." gives "a".
        return dot > slash + 1 ? name.substring(0, dot) : name;
    }

    /** The last extension without the dot, or "" when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            // Null gives "", unlike removeExtension, which gives null.
            return "";
        }
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        int dot = name.lastIndexOf('.');
        // "a.b.js" gives "js", and "a." gives "".
        return dot > slash + 1 ? name.substring(dot + 1) : "";
    }
}
