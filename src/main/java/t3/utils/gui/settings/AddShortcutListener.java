package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;

/**
 * Asks for a new key combination and assigns it to the action of the clicked row.
 */
class AddShortcutListener extends SelectionAdapter {
    /**
     * Typed Object but must be a ShortcutAction2; anything else fails with a ClassCastException on
     * click.
     */
    final Object action;
    final TreeViewer viewer;
    final KeymapEditor owner;

    AddShortcutListener(final KeymapEditor owner, final Object action, final TreeViewer viewer) {
        this.owner = owner;
        this.action = action;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The prompt is parented to the viewer's shell.
        owner.assignShortcut((ShortcutAction2) action, viewer.getControl().getShell(), viewer);
    }
}
