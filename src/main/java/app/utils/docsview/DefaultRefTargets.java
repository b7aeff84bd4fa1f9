/*
 * Persists, for each connection and source database, collection and field, the database and
 * collection that a reference should point to. The data lives in a settings file under the roaming
 * app directory. Each entry is an XML-serialised two-key map stored under an MD5 hash of the
 * source coordinates, and it is written to disk on every save.
 */
package app.utils.docsview;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import app.utils.AppPaths;
import app.utils.XStreamFactory;
import app.utils.connman.Connection3;
import app.utils.settings.KeyValueStore;

public class DefaultRefTargets {

    private static final String TARGET_DB_KEY = "TARGET_DB";
    private static final String TARGET_COLL_KEY = "TARGET_COLL";

    private KeyValueStore refTargets;

    DefaultRefTargets() {
        Path settingsFile = AppPaths.getAppRoamingFile("default-ref-targets.settings");
        refTargets = openSettings(settingsFile.toFile());
    }

    private static KeyValueStore openSettings(File settingsFile) {
        return KeyValueStore.open(1024 * 1024, settingsFile);
    }

    private static String settingsKey(Connection3 connection, String db, String coll, String field) {
        String connectionUuid = Optional.ofNullable(connection).map(c -> c.getInfoUuid().toString()).orElse("");
        // NUL separators keep the parts apart, so db "ab" with coll "c" hashes differently from db
        // "a" with coll "bc". A null connection or null part counts as empty.
        String key = connectionUuid + '\0' + Strings.nullToEmpty(db) + '\0' + Strings.nullToEmpty(coll)
                + '\0' + Strings.nullToEmpty(field);
        // The stored key is the 32-character lowercase hex MD5 digest.
        return Hashing.md5().hashString(key, StandardCharsets.UTF_8).toString();
    }

    void saveTargets(Connection3 connection, String sourceDb, String sourceColl, String sourceField, String targetDb, String targetColl) {
        // A save with either target empty is ignored, so every stored entry holds both values.
        if (Strings.isNullOrEmpty(targetDb) || Strings.isNullOrEmpty(targetColl)) {
            return;
        }
        Map<String, String> targets = new HashMap();
        targets.put(TARGET_DB_KEY, targetDb);
        targets.put(TARGET_COLL_KEY, targetColl);

        String newValue = XStreamFactory.toXML(targets);
        refTargets.put(settingsKey(connection, sourceDb, sourceColl, sourceField), newValue);
        refTargets.save();
    }

    RefTargetPair loadTargets(Connection3 connection, String sourceDb, String sourceColl, String sourceField) {
        String key = settingsKey(connection, sourceDb, sourceColl, sourceField);
        
        String value = refTargets.get(key);
        if (Strings.isNullOrEmpty(value)) {
            // With no stored entry, the reference is assumed to stay in its own source database
            // and collection.
            return new RefTargetPair(sourceDb, sourceColl);
        }
        Map<String, String> map = (Map<String, String>) XStreamFactory.fromXML(value);
        // A stored map that lacks a key yields an empty string for that part.
        return new RefTargetPair(Strings.nullToEmpty(map.get(TARGET_DB_KEY)), Strings.nullToEmpty(map.get(TARGET_COLL_KEY)));
    }
}
