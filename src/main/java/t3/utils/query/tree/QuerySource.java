package t3.utils.query.tree;

import t3.utils.mapping.aggregate.CollectionInfo;

/**
 * A query of the SQL query tab: its text and the MongoDB query it runs as.
 */
public interface QuerySource {
    String getName();

    /**
     * The collection information the query is bound to.
     */
    CollectionInfo getBinding();
}
