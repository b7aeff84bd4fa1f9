/*
 * Supplies table rows from an ItemListSource by converting its list to an array.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

/**
 * Content provider for an {@link ItemListSource}.
 */
public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof ItemListSource) {
            return ((ItemListSource) inputElement).getItems().toArray();
        }
        // Any other input is logged and yields an empty array, so the viewer shows no rows.
        Logger.error("Expected input of type " + ItemListSource.class.getCanonicalName());
        return new Object[0];
    }
}
