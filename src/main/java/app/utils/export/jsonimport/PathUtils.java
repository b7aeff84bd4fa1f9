/*
 * Turns user-entered text into paths. parsePath wraps Paths.get so bad input gives an empty
 * Optional, and resolveAgainstHome puts relative paths under the user's home directory.
 */
package app.utils.export.jsonimport;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public class PathUtils
{
    public static Optional<Path> parsePath(String text)
    {
        // Paths.get throws InvalidPathException on malformed text and NullPointerException on
        // null; both end as Optional.empty().
        try {
            final Path path = Paths.get(text);
            return Optional.of(path);
        }
        catch (Exception ee) {
            // Ignore errors and carry on
        }
        return Optional.empty();
    }

    public static Path resolveAgainstHome(Path path)
    {
        // Null and absolute paths are returned unchanged.
        if (path == null || path.isAbsolute()) return path;

        final String userHome = System.getProperty("user.home");
        if (userHome != null) {
            // Example: with user.home set to "/home/u", "data/in.json" becomes
            // "/home/u/data/in.json".
            return Paths.get(userHome, path.toString());
        }
        else {
            return path;
        }
    }
}
