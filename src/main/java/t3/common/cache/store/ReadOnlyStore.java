/*
 * Returns one fixed value for every key and reports its own creation instant as the modification
 * time; write and delete always throw IOException.
 */
package t3.common.cache.store;

import java.io.IOException;
import java.time.Instant;
import java.util.Optional;

public final class ReadOnlyStore implements ReadWriteStore {
    /**
     * Captured once at construction, so every lastModified call reports the same instant.
     */
    private final Instant createdAt = Instant.now();
    private final String value;

    public ReadOnlyStore(String value) {
        this.value = value;
    }

    @Override
    public String read(String key) {
        return value;
    }

    @Override
    public Optional lastModified(String key) {
        return Optional.of(createdAt);
    }

    @Override
    public void write(String key, String value) throws IOException {
        throw new IOException("read only store");
    }

    @Override
    public void delete(String key) throws IOException {
        throw new IOException("read only store");
    }
}
