/*
 * Maps a key to a file with a fixed name under the user's AppData/Local folder. The path is a
 * directory named from an MD5 hash of a constant string, then a subdirectory named after the
 * sanitized key. Because the hashed input is constant, every key shares the same top directory.
 */
package t3.common.storage.paths;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.system.AppContext;
import t3.common.cache.store.FileLocator;

public final class GuidHashedLocation implements FileLocator {

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    @Override
    public File locate(String key) {

        String datDirName = AppContext.getInstance().getUserHome() + "/AppData/Local/";
        if (null == datDirName) {
            return null;
        }

        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
            // Slashes become dots before hashing, and the string is encoded with the platform
            // default charset. The input never changes, so this digest is the same for every key.
            byte[] v = md.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
            String s32 = BaseEncoding.base64().encode(v);
            // Base64 output can contain '+', '/' and '='; each becomes '-', so the result stays a
            // single path segment.
            s32 = s32.replaceAll("[^a-zA-Z0-9.-]", "-");  // whitelisting

            // Any character other than letters, digits, dot and hyphen becomes an underscore; for
            // example, "a/b c" becomes "a_b_c".
            key = key.replaceAll("[^a-zA-Z0-9.-]", "_");  // whitelisting

            // The leaf name is the same fixed string for every key; only the key directory
            // differs.
            return new File(new File(new File(datDirName, s32), key),
                    "{1C957182-3C66-4883-11CD-E6C41BA710CA}");
        } catch (NoSuchAlgorithmException ex) {
            //this should not ever happen unless Java implementation is broken
            return null;
        }
    }
}
