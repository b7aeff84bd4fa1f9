/*
 * Clears one tree element's shortcut bindings in the owner's shortcutStore, then refreshes only
 * that element in the viewer so its row reflects the change.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;

class ResetShortcutListener extends SelectionAdapter {
    final Object element;
    final TreeViewer viewer;
    final KeymapEditor owner;

    ResetShortcutListener(final KeymapEditor owner, final Object element, final TreeViewer viewer) {
        this.owner = owner;
        this.element = element;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The element must be a ShortcutAction2, or the cast throws ClassCastException.
        owner.shortcutStore.removeBindings((ShortcutAction2) element);
        viewer.refresh(element);
    }
}
