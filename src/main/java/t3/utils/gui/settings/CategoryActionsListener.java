package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;

/**
 * Removes the stored shortcuts of every action in the category, so each falls back to its default
 * keys, then redraws the tree.
 */
class CategoryActionsListener extends SelectionAdapter {
    /**
     * Cast to ShortcutCategory on each click, so anything else fails at that point.
     */
    final Object category;
    final TreeViewer viewer;
    final KeymapEditor owner;

    CategoryActionsListener(final KeymapEditor owner, final Object category, final TreeViewer viewer) {
        this.owner = owner;
        this.category = category;
        this.viewer = viewer;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        for (final ShortcutAction2 action : ShortcutAction2.actionsInCategory((ShortcutCategory) category)) {
            owner.shortcutStore.removeBindings(action);
        }
        viewer.refresh();
    }
}
