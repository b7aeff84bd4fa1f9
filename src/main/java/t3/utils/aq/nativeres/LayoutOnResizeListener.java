/*
 * On each resize, passes a relayout of the given parent composite to SwtUtils.runIfNotPending,
 * keyed on the dialog's tree viewer.
 */
package t3.utils.aq.nativeres;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

class LayoutOnResizeListener extends ControlAdapter
{
    final Composite             parent;
    final NativeResourceMonitor dialog;
    
    LayoutOnResizeListener(NativeResourceMonitor dialog, Composite parent)
    {
        this.dialog = dialog;
        this.parent = parent;
    }
    
    // @formatter:off
    public void controlResized(ControlEvent e)
    {
        TreeViewer module = dialog.treeViewer;
        Composite  parent = this.parent;

        SwtUtils.runIfNotPending(module, () ->
        {
            // A disposed composite is skipped. layout(true, false) flushes the cached sizes of the
            // children but lays out only the parent itself, not deeper descendants.
            if (parent.isDisposed())
                return;

            parent.layout(true, false);
        });
    }
    // @formatter:on
}
