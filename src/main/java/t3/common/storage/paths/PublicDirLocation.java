/*
 * Builds the file name from the sanitized key followed by the hash code of the lower-cased user
 * name, so different users sharing the folder get different files. All files sit under the
 * constant nested path inside that folder.
 */
package t3.common.storage.paths;

import java.io.File;

import app.system.AppContext;
import t3.common.cache.store.FileLocator;

/**
 * Locates files in the "Public" folder next to the user's home directory.
 */
public final class PublicDirLocation implements FileLocator {

    @Override
    public File locate(String key) {
        String datDirName = AppContext.getInstance().getUserHome().getParent() + "/Public";
        if (null == datDirName) {
            return null;
        }
        // Returns null when there is no user name, since the file name depends on it.
        String str2 = AppContext.getInstance().getUserName();
        if (null == str2) {
            return null;
        }

        key = key.replaceAll("[^a-zA-Z0-9.-]", "_"); // whitelisting

        // The hash code may be negative, which puts a '-' sign into the name; for example, key
        // "lic" with a negative hash gives "lic-" followed by its digits.
        key += str2.toLowerCase().hashCode();

        return new File(new File(datDirName, "t3/dataman/mongodb/app/AppRunner"),
                key);
    }
}
