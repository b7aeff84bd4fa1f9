/*
 * Feeds the compare table: a FieldMatcher input becomes the array of its fields, and any other
 * input, including null, gives an empty array and thus no rows. Disposal and input changes need no
 * work.
 */
package t3.compare.ui2;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.compare.FieldMatcher;

class ContentProvider implements IStructuredContentProvider {
    final CompareDialog dialog;

    ContentProvider(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof FieldMatcher) {
            return ((FieldMatcher) inputElement).getFields().toArray();
        }
        return new Object[0];
    }

    @Override
    public void dispose() {

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
