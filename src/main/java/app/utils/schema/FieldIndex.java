package app.utils.schema;

import t3.utils.mongo.schema.provider.BookmarkViewerFilter;

/**
 * The schema the code completion reads: database, collection and field names of a connection or
 * of a running shell.
 */
public abstract class FieldIndex extends BookmarkViewerFilter {
}
