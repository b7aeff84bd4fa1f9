package t3.utils.cursor;

import java.util.function.Consumer;

/**
 * Root interface for classes used to drive export operations, any document scan.
 */
public interface ScanResult {

    /**
     * Does nothing by default, for sources that need no setup. ExportJob overrides it to connect.
     */
    default void open(Consumer<String> tickHandler) {

    }

    /**
     * Opens this source with a tick handler that ignores all messages.
     */
    default void openSilently() {
        // The empty handler discards every tick message.
        open((msg) -> { });
    }

    /**
     * Gets the estimated document count for this export, if known/knowable. If not known/knowable (ahead of
     * time) return -2.
     * @return The estimated document count for this export
     */
    long getCount();

    /**
     * Close the underlying content source.
     * @throws Exception If the resource could not be closed
     */
    void close() throws Exception;


    /**
     * Gets a user-friendly, descriptive name for this source.
     * @return A user-friendly, descriptive name for this source
     */
    String getDisplayString();

    /**
     * Creates a new DocumentIterator instance for this content source.
     * @return a new DocumentIterator instance for this content source
     */
    DocumentIterator iterator();
}
