package t3.utils.importexport.core.cache;

/**
 * What import and export keep under the encryption key between runs. Nothing of theirs is kept
 * in this program: their connections and passwords live in the connection stores, which convert
 * their passwords to a new key themselves. So a change of key has nothing to clear here.
 */
public final class ImportExportCache {

    private ImportExportCache() {
    }

    /**
     * Has nothing to do, so it may be called any number of times.
     */
    public static void clear() {
    }
}
