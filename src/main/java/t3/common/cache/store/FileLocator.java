/*
 * Maps a key to the file a FileStore should use, or to null when no location can be built.
 */
package t3.common.cache.store;

import java.io.File;

public interface FileLocator {
    File locate(String guid);
}
