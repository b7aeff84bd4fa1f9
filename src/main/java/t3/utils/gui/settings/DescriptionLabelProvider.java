/*
 * Supplies the description column text for the keymap tree: a category shows its display string,
 * an action its description, and any other element an empty string.
 */
package t3.utils.gui.settings;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutCategory;

class DescriptionLabelProvider extends ColumnLabelProvider {
	final KeymapEditor owner;

	DescriptionLabelProvider(KeymapEditor keymapEditor) {
		owner = keymapEditor;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof ShortcutCategory) {
			return ((ShortcutCategory) element).getDisplayString();
		} else if (element instanceof ShortcutAction2) {
			return ((ShortcutAction2) element).getDescription();
		}
		return "";
	}
}
