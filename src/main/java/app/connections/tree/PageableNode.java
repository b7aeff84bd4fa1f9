/*
 * Paging contract: loadMore widens the page and reloads as if the cache were unchanged.
 * resetIfRequested restores the default size after a cache change.
 */
package app.connections.tree;

public interface PageableNode {
    int DEFAULT_PAGE_SIZE = 10;

    int getPageSize();
    void setPageSize(int size);
    void reload(boolean cacheChanged);

    default void loadMore(final int numItems) {
        setPageSize(getPageSize() + numItems);
        reload(false);
    }

    default void resetIfRequested(final boolean cacheChanged) {
        if (cacheChanged) {
            setPageSize(DEFAULT_PAGE_SIZE);
        }
    }
}
