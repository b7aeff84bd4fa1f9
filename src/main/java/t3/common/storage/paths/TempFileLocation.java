/*
 * Maps a key to the temp directory, then the constant nested path, then the sanitized key with
 * ".tmp" appended. Characters other than letters, digits, dot and hyphen become underscores; for
 * example, key "a b" gives "a_b.tmp".
 */
package t3.common.storage.paths;

import java.io.File;

import app.system.AppContext;
import t3.common.cache.store.FileLocator;

public final class TempFileLocation implements FileLocator {

    @Override
    public File locate(String key) {
        String datDirName = AppContext.getInstance().getTempDir().toString();
        if (null == datDirName) {
            return null;
        }

        key = key.replaceAll("[^a-zA-Z0-9.-]", "_"); // whitelisting

        return new File(new File(datDirName, "t3/dataman/mongodb/app/AppRunner"),
                key + ".tmp");
    }
}
