/*
 * Button handler that moves the selected tag set one place up in the backing list and refreshes
 * the viewer.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {

    final ListViewer viewer;
    final List list;
    final ConnectionDialog owner;

    MoveUpListener(ConnectionDialog owner, ListViewer viewer, List list) {

        this.owner = owner;
        this.viewer = viewer;
        this.list = list;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {

        Object sel = ((StructuredSelection) viewer.getSelection()).getFirstElement();
        // Only TagSet selections move; the first item (index 0) or one missing from the list
        // (index -1) stays put, while an item at index 2 swaps with index 1.
        if (sel instanceof TagSet) {
            int index = list.indexOf(sel);
            if (index > 0) {
                Collections.swap(list, index, index - 1);
                viewer.refresh();
            }
        }
    }
}
