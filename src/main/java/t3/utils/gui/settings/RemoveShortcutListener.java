/*
 * When the widget is selected, drops all key bindings of one action from the keymap editor's store
 * and redraws that action's tree row.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.actions.ShortcutAction2;

@SuppressWarnings("InnerClassMayBeStatic")
class RemoveShortcutListener extends SelectionAdapter {

	final Object shortcut;
  final TreeViewer viewer;
  final KeymapEditor owner;

	RemoveShortcutListener(
	    final KeymapEditor owner,
	    final Object shortcut,
      final TreeViewer viewer) {

	  this.owner = owner;
		this.shortcut = shortcut;
    this.viewer = viewer;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {

		// The shortcut must be a ShortcutAction2 or this cast fails.
		owner.shortcutStore.clearBindings((ShortcutAction2) shortcut);
		viewer.refresh(shortcut);
	}
}
