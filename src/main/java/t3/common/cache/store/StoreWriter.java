/*
 * Write side of a store; both operations signal failure with IOException.
 */
package t3.common.cache.store;

import java.io.IOException;

public interface StoreWriter {
    void write(String key, String value) throws IOException;

    void delete(String key) throws IOException;
}
