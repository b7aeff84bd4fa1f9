package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;

/**
 * Removes the stored shortcut of every action in the category, then redraws the tree so the
 * removed bindings disappear.
 */
class CategoryActionsListener extends SelectionAdapter {
    /**
     * Cast to ShortcutCategory on each click, so anything else fails at that point.
     */
    final Object category;
    final TreeViewer viewer;
    final KeyboardShortcutsPanel owner;

    CategoryActionsListener(final KeyboardShortcutsPanel owner, final Object category, final TreeViewer viewer) {
        this.owner = owner;
        this.category = category;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (final ShortcutAction2 action : ShortcutAction2.actionsInCategory((ShortcutCategory) category)) {
            owner.shortcutStore.remove(action);
        }
        viewer.refresh();
    }
}
