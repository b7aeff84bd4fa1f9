/*
 * Read-only count of documents, as passed to validation callbacks.
 */
package t3.utils.importexport;

public interface DocumentCounter {
    int getCount();
}
