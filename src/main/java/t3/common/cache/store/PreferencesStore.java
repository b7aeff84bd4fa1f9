/*
 * Keeps string values in one java.util.prefs user node, chosen by the enterprise flag. Writes and
 * deletes flush the node at once and rethrow a BackingStoreException as the cause of an
 * IOException. Reads return null for missing keys, and no modification time is kept.
 */
package t3.common.cache.store;

import java.io.IOException;
import java.util.Optional;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class PreferencesStore implements ReadWriteStore {

    private final Preferences prefs;

    public PreferencesStore(boolean isEnterprise) {
        // The node path is fixed here once; EditionPreferencesStore passes true only for
        // ENTERPRISE.
        if(isEnterprise) {
        	this.prefs = Preferences.userRoot().node("/3t/enterprise/mongochef");
        } else {
            this.prefs = Preferences.userRoot().node("/t3/eldanex/mongodb/app");
        }
    }

    @Override
    public String read(String key) {
        // The null default makes a missing key read as null, which the Optional.ofNullable
        // fallback in EditionPreferencesStore treats as absent.
        return prefs.get(key, null);
    }

    @Override
    public void write(String key, String value) throws IOException {

        this.prefs.put(key, value);

        try {
            // Flushing right after put means a failure to persist reaches the caller of write
            // rather than surfacing later.
            prefs.flush();
        } catch (BackingStoreException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public void delete(String key) throws IOException {
        prefs.remove(key);
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public Optional lastModified(String key) {
        // not available
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }
}
