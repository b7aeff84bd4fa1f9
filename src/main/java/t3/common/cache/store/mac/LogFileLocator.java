/*
 * Places each key's file in the application's log directory. The subfolder is named from an MD5
 * digest of a fixed application path, and the file from an MD5 digest of the key plus ".log". Both
 * digests are Base64 encoded, and characters outside letters, digits, dot and hyphen become "-".
 * Returns null if MD5 is unavailable.
 */
package t3.common.cache.store.mac;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import t3.common.cache.store.FileLocator;
import app.system.AppContext;

public final class LogFileLocator implements FileLocator {

    @Override
    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    public File locate(String guid) {
        String logFolderPath = AppContext.getInstance().getLogDir().getAbsolutePath();
        if (null == logFolderPath) return null;

        String appKey;
        String key;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Computed exactly as in UserCacheLocator, so both locators use the same folder name
            // under different roots.
            byte[] appKeyBytes = messageDigest.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
            appKey = BaseEncoding.base64().encode(appKeyBytes).replaceAll("[^a-zA-Z0-9.-]", "-");

            byte[] keyBytes = messageDigest.digest(guid.getBytes());
            // Here "=" padding becomes "--" instead of being dropped, so one key gets a different
            // file name than in UserCacheLocator.
            key = BaseEncoding.base64().encode(keyBytes).replaceAll("[^a-zA-Z0-9.-]", "-") + ".log";
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        return new File(new File(logFolderPath, appKey), key);
    }
}
