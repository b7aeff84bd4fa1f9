/*
 * Export source over an in-memory list. The count is the list size, each iterator() starts a fresh
 * ListDocumentIterator at the first element, and close() has nothing to release.
 */
package t3.utils.cursor;

import java.util.Iterator;
import java.util.List;

/**
 *
 * Class used to export a list of documents
 *
 */
public final class ListExportSource implements ScanResult {

    /**
     * The caller's list is stored as given, so the count and iteration reflect its contents at the
     * moment they are read.
     */
    private final List documents;
    private String displayName = "Selected documents";

    public ListExportSource (List documents) {
        this.documents = documents;
    }

    public ListExportSource(List documents, String displayName) {
        this.documents = documents;
        this.displayName = displayName;
    }

    @Override
    public DocumentIterator iterator() {
        Iterator iterator;
        //noinspection unchecked
        iterator = documents.iterator();
        return new ListDocumentIterator(this, iterator);
    }

    @Override
    public long getCount() {
        return documents.size();
    }

    @Override
    public void close() {
        // nothing to do.
    }

    @Override
    public String getDisplayString() {
        return displayName;
    }
}
