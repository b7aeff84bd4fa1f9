/*
 * Supplies the text of a column for shortcut actions: each action shows every key combination
 * bound to it in the owning editor's shortcut store, formatted and joined.
 */
package t3.utils.gui.settings;

import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.actions.KeyCombination;
import app.utils.actions.ShortcutAction2;

class ActionsLabelProvider extends ColumnLabelProvider {
	final KeymapEditor owner;

	ActionsLabelProvider(KeymapEditor keymapEditor) {
		owner = keymapEditor;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ShortcutAction2) {
			// Two bindings give their two formatted strokes separated by ", ", and an action with
			// no bindings gives an empty string.
			return owner.shortcutStore.bindingsFor((ShortcutAction2) element).stream()
					.map(KeyCombination::getFormattedKeyStroke)
					.collect(Collectors.joining(", "));
		}
		// Categories and any other element get an empty cell.
		return "";
	}
}
