/*
 * Places each key's data in a "settings.dat" file inside a per-key folder under the application
 * directory, or returns null when that directory is unknown.
 */
package t3.common.cache.store;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.utils.AppPaths;

public final class SettingsFileLocator implements FileLocator {

    @Override
    public File locate(String guid) {
        final Path path = AppPaths.getAppDir();
        if (path == null) {
            return null;
        }

        // Each character other than letters, digits, dot and hyphen becomes an underscore, e.g.
        // "a/b c" becomes "a_b_c", so the key stays a single folder name.
        String key = guid.replaceAll("[^a-zA-Z0-9.-]", "_");
        return Paths.get(path.toString(), key, "settings.dat").toFile();
    }
}
