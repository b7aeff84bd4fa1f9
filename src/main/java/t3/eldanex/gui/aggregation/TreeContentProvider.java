/*
 * Supplies tree content for the pipeline view. The input must be an Object[] of top-level
 * elements, and a StageEntry's children are its specification lines from getLines.
 */
package t3.eldanex.gui.aggregation;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider {

    public Object[] getElements(Object inputElement) {
        // Any other input, null included, gives no elements.
        if (inputElement instanceof Object[]) {
            return (Object[]) inputElement;
        }

        return new Object[]{};
    }

    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof StageEntry) {
            StageEntry stage = (StageEntry) parentElement;
            List<?> lines = stage.getLines();
            return lines.toArray();
        } else {
            return new Object[]{};
        }
    }

    public Object getParent(Object element) {
        // No parent lookup is supported; each element reports null.
        return null;
    }

    public boolean hasChildren(Object element) {
        // True for a StageEntry with at least one line; because an empty specification still
        // produces one empty line, such a stage also reports children.
        return (element instanceof StageEntry) && !((StageEntry) element).getLines().isEmpty();
    }

    public void dispose() {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
}
