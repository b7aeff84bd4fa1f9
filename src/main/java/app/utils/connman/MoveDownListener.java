/*
 * Moves the selected TagSet one place later in the list given to the constructor, then refreshes
 * the viewer. The swap changes that list in place.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {

    final ListViewer viewer;
    final List tagSets;
    final ConnectionDialog owner;

    MoveDownListener(ConnectionDialog owner, ListViewer viewer, List list) {
        this.owner = owner;
        this.viewer = viewer;
        tagSets = list;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionevent) {
        // With an empty selection, getFirstElement gives null and the instanceof test skips the
        // move.
        Object obj = ((StructuredSelection) viewer.getSelection()).getFirstElement();
        if (obj instanceof TagSet) {
            int i = tagSets.indexOf(obj);
            // The last index is size-1, so the final item stays where it is. For example, with
            // three tag sets, index 1 swaps with 2 and index 2 is left alone.
            if (i < tagSets.size() - 1) {
                Collections.swap(tagSets, i, i + 1);
                viewer.refresh();
            }
        }
    }
}
