/*
 * Places each key's file under a ".cache" folder in the user directory. The subfolder is named
 * from an MD5 digest of a fixed application path and the file from an MD5 digest of the key. Both
 * digests are Base64 encoded and then filtered so they are usable as names. Returns null if MD5 is
 * unavailable.
 */
package t3.common.cache.store;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.system.AppContext;

/**
 * Stores cache files under the user directory. Files are organized
 * this way: {user.dir}/.cache/{app.md5.base64}/{guid.md5.base64}
 */
public final class UserCacheLocator implements FileLocator {

    @Override
    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    public File locate(String guid) {

        String cacheDir = AppContext.getInstance().getUserDir().toString();
        if (null == cacheDir) return null;

        final String hiddenDir = ".cache";

        String key;
        String appKey = null;
        try {
            // One MessageDigest serves both hashes; digest() resets it after each call, so the
            // key's hash does not include the application path.
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            byte[] appKeyBytes = messageDigest.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());
            // In the folder name, Base64 characters such as "+", "/" and "=" become "-"; the file
            // name below drops them instead.
            appKey = BaseEncoding.base64().encode(appKeyBytes).replaceAll("[^a-zA-Z0-9.-]", "-");

            byte[] keyBytes = messageDigest.digest(guid.getBytes());
            key = BaseEncoding.base64().encode(keyBytes).replaceAll("[^a-zA-Z0-9.-]", "");

        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        // The resulting layout is {userDir}/.cache/{appKey}/{key}.
        return new File(new File(new File(cacheDir, hiddenDir), appKey), key);
    }
}
