/*
 * On mouse down over a breadcrumb, selects the breadcrumb's parent node in the owner's tree
 * viewer. Breadcrumbs without a parent node do nothing.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SelectOnMouseDown extends MouseAdapter {

    final Breadcrumb holder;

    SelectOnMouseDown(final Breadcrumb paramHolder) {
        holder = paramHolder;
    }

    public void mouseDown(final MouseEvent paramEvent) {
        if (holder.parentNode != null) {
            holder.owner.treeViewer.setSelection(new StructuredSelection(holder.parentNode));
        }
    }
}
