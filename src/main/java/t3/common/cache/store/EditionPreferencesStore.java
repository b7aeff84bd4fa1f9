/*
 * Keeps string values in a per-edition java.util.prefs node layered over the shared node that
 * PreferencesStore opens. Reads prefer the edition node and fall back to the parent's node. Writes
 * go only to the edition node, while deletes clear both nodes. Each change is flushed, and a
 * BackingStoreException is rethrown as the cause of an IOException. No modification time is kept.
 */
package t3.common.cache.store;

import java.io.IOException;
import java.util.Optional;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import app.utils.Edition;

public class EditionPreferencesStore extends PreferencesStore {

    private final Preferences editionPrefs;

    public EditionPreferencesStore(Edition edition) {
        // The enterprise flag picks the parent's node, and the switch below picks the child node,
        // so ENTERPRISE differs from the other editions in both.
        super(edition == Edition.ENTERPRISE);
        String editionStr;
        // Each listed constant maps to a lower-case node name; any other constant fails with
        // IllegalArgumentException before a node is opened.
        switch(edition) {
            case ROBO:
                editionStr = "robo";
                break;
            case FREE:
                editionStr = "free";
                break;
            case CORE:
                editionStr = "core";
                break;
            case PRO:
                editionStr = "pro";
                break;
            case PROFESSIONAL:
                editionStr = "professional";
                break;
            case ENTERPRISE:
                editionStr = "enterprise";
                break;
            default:
                throw new IllegalArgumentException("Edition is unknown.");
        }
        this.editionPrefs = Preferences.userRoot().node("/3t/mongochef/" + editionStr);
    }

    @Override
    public String read(String key) {
        // orElse evaluates its argument eagerly, so super.read runs even when the edition node has
        // the key, but the edition value still wins: edition "a" over parent "b" reads "a".
        return Optional.ofNullable(editionPrefs.get(key, null))
                .orElse(super.read(key));
    }

    @Override
    public void write(String key, String value) throws IOException {

        // Only the edition node changes, so an older parent value is shadowed rather than
        // replaced.
        this.editionPrefs.put(key, value);
        try {
            editionPrefs.flush();
        } catch (BackingStoreException e) {
            IOException ex = new IOException();
            ex.initCause(e);
            throw ex;
        }
    }

    @Override
    public void delete(String key) throws IOException {
        // Clearing both nodes stops a later read from falling back to a parent value; if the
        // parent's flush fails, the edition node is left untouched.
        super.delete(key);
        editionPrefs.remove(key);
        try {
            editionPrefs.flush();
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
