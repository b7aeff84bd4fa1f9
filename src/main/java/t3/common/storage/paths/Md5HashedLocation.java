/*
 * Maps a key to a file under the application's temp directory whose directory and file names are
 * both MD5 hashes in Base64, so the key's own text does not appear in the path. The directory name
 * comes from a constant string and is shared by all keys; the file name comes from the key.
 */
package t3.common.storage.paths;

import com.google.common.io.BaseEncoding;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.system.AppContext;
import t3.common.cache.store.FileLocator;

public final class Md5HashedLocation implements FileLocator {

    @SuppressFBWarnings(value = "WEAK_MESSAGE_DIGEST_MD5", justification = "MD5 is only used for generating a file name")
    @Override
    public File locate(String key) {
        String datDirName = AppContext.getInstance().getTempDir().toString();
        if (null == datDirName) {
            return null;
        }
        MessageDigest messageDigest_guid = null;

        try {

            messageDigest_guid = MessageDigest.getInstance("MD5");
            // The input is constant, so this directory hash is identical for every key.
            byte[] base30_guid = messageDigest_guid.digest("t3/dataman/mongodb/app/AppRunner".replace('/', '.').getBytes());

            String s32_guid = BaseEncoding.base64().encode(base30_guid);
            s32_guid = s32_guid.replaceAll("[^a-zA-Z0-9.-]", "-");  // whitelisting

            // digest() resets the MessageDigest, so reusing it here hashes only the key bytes, not
            // the earlier input.
            byte[] v_key = messageDigest_guid.digest(key.getBytes());
            String s32_key = BaseEncoding.base64().encode(v_key);
            // The same substitution as for the directory: '+', '/' and '=' become '-', keeping the
            // name a single segment.
            s32_key = s32_key.replaceAll("[^a-zA-Z0-9.-]", "-");  // whitelisting

            // The hashed key is the file name itself, with no extension or further subdirectory.
            return new File(new File(datDirName,s32_guid),
                    s32_key);
        } catch (NoSuchAlgorithmException ex) {
            //this should not ever happen unless Java implementation is broken
            return null;
        }
    }
}
