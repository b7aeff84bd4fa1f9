/*
 * Places each key's file inside a nested folder path under the application's log directory, named
 * by the key with disallowed characters stripped.
 */
package t3.common.cache.store.mac;

import java.io.File;

import t3.common.cache.store.FileLocator;
import app.system.AppContext;

public final class MacSupportLocator implements FileLocator {

    @Override
    public File locate(String key) {
        String cacheDir = AppContext.getInstance().getLogDir().getAbsolutePath();
        if (null == cacheDir) return null;

        // Every character other than letters, digits, dot and hyphen is removed, e.g. "a/b_c"
        // becomes "abc", so keys differing only in such characters share one file.
        String mapKey = key.replaceAll("[^a-zA-Z0-9.-]", "");
        // The slashes in the child path create nested directories
        // t3/eldanex/mongodb/app/AppRunner.
        return new File(new File(cacheDir, "t3/dataman/mongodb/app/AppRunner"), mapKey);
    }
}
