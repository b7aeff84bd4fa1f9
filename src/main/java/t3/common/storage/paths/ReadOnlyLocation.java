/*
 * A store whose reads come from PolicyLookup.getPolicyStringArray by key, while writes and deletes
 * always fail with an IOException. This lets callers treat policy values as one more store.
 */
package t3.common.storage.paths;

import java.io.IOException;
import java.util.Optional;

import t3.common.cache.store.ReadWriteStore;
import t3.utils.registry.PolicyLookup;

public class ReadOnlyLocation implements ReadWriteStore {

    @Override
    public String read(String key) {
        return PolicyLookup.getPolicyStringArray(key);
    }

    @Override
    public void write(String key, String payload) throws IOException {
        throw new IOException("Location is not writable");
    }

    @Override
    public void delete(String key) throws IOException {
        throw new IOException("Location is not writable");
    }

    @Override
    public Optional lastModified(String key) {
        // No modification time is reported for any key.
        return Optional.empty();
    }

    @Override
    public String toString() {
        return getClass().getName();
    }

}
