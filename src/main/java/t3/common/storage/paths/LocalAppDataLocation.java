/*
 * Maps a key to AppData/Local, then the constant path, then the sanitized key, then data.dat under
 * the user home. Characters other than letters, digits, dot and hyphen become underscores.
 */
package t3.common.storage.paths;

import java.io.File;

import app.system.AppContext;
import t3.common.cache.store.FileLocator;

public final class LocalAppDataLocation implements FileLocator {

    @Override
    public File locate(String key) {
        String datDirName = AppContext.getInstance().getUserHome() + "/AppData/Local/";
        if (null == datDirName) {
            return null;
        }

        key = key.replaceAll("[^a-zA-Z0-9.-]", "_"); // whitelisting

        // The constant path keeps its slashes, so it adds several nested directories.
        return new File(new File(new File(datDirName,
                "t3/dataman/mongodb/app/AppRunner"), key), "data.dat");
    }
}
