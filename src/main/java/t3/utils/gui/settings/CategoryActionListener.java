/*
 * On selection, removes every key binding of each action in this listener's category from the
 * owning editor's shortcut store, then refreshes the tree so the cleared bindings show.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;

class CategoryActionListener extends SelectionAdapter {
	/**
	 * Held as Object but cast to ShortcutCategory on each selection, so any other value throws
	 * ClassCastException there.
	 */
	final Object category;
	final TreeViewer treeViewer;

	CategoryActionListener(KeymapEditor keymapEditor, Object category, TreeViewer treeViewer) {
		owner = keymapEditor;
		this.category = category;
		this.treeViewer = treeViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (ShortcutAction2 p : ShortcutAction2.actionsInCategory((ShortcutCategory) category)) {
			owner.shortcutStore.clearBindings(p);
		}
		// Runs once, after all bindings are cleared, so the viewer redraws a single time.
		treeViewer.refresh();
	}

	final KeymapEditor owner;
}
