/*
 * Read side of a store: a value by key, plus when it last changed, if known.
 */
package t3.common.cache.store;

import java.util.Optional;

public interface StoreReader {
    String read(String key);

    Optional lastModified(String key);
}
