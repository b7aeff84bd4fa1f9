package app.restore.document;

import org.bson.Document;

/**
 * Container for filter and update parts
 * of a result document taken from some changeset.
 */
public class DocumentPair {

    /**
     * Either part may be read alone; UpdateReader uses only the filter.
     */
    public final Document filter;
    public final Document update;

    public DocumentPair(final Document filter, final Document update) {
        this.filter = filter;
        this.update = update;
    }
}
