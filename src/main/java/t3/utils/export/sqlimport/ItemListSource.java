package t3.utils.export.sqlimport;

import java.util.List;

/**
 * A source of list items. This is used with the ListContentProvider.
 */
interface ItemListSource {

    /**
     * Copied into an array on every content request.
     */
    List getItems();

}
