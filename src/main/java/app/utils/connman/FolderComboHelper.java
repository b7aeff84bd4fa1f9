package app.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.eclipse.swt.widgets.Combo;

import app.model.ShareableResource;

/**
 * Fills a folder combo with the folders of {@link #getFolders()}, one item a folder in list order,
 * each shown as its path from the root ("Local resources / A / B"), and maps the combo selection
 * back to the folder.
 */
public interface FolderComboHelper {

	/**
	 * The folders offered in the combo, as ShareableResource entries.
	 */
	List<?> getFolders();

	default void populate(Combo combo, ShareableResource selected) {
		if (combo == null || combo.isDisposed()) {
			return;
		}
		// Cleared first so item indexes match list indexes; getSelectedFolder relies on that.
		combo.removeAll();
		List<?> folders = getFolders();
		// Without a match the first folder is selected; with an empty list nothing is. If ids
		// repeat, the last match wins.
		int selection = folders.isEmpty() ? -1 : 0;
		for (int i = 0; i < folders.size(); i++) {
			ShareableResource folder = (ShareableResource) folders.get(i);
			combo.add(folderPath(folder));
			if (selected != null && Objects.equals(selected.getMetadataUuid(), folder.getMetadataUuid())) {
				selection = i;
			}
		}
		if (selection >= 0) {
			combo.select(selection);
		}
	}

	/**
	 * The folder of the selected item, or null when nothing (or an item without folder) is selected.
	 */
	default ShareableResource getSelectedFolder(Combo combo) {
		if (combo == null || combo.isDisposed()) {
			return null;
		}
		int index = combo.getSelectionIndex();
		List<?> folders = getFolders();
		// Guards against a list that changed since the combo was filled.
		if (index < 0 || index >= folders.size()) {
			return null;
		}
		return (ShareableResource) folders.get(index);
	}

	default UUID getSelectedId(Combo combo) {
		ShareableResource folder = getSelectedFolder(combo);
		return folder == null ? null : folder.getMetadataUuid();
	}

	/**
	 * The names from the root folder down to the given one, joined by " / ".
	 */
	default String folderPath(ShareableResource folder) {
		List<String> names = new ArrayList<>();
		List<?> folders = getFolders();
		ShareableResource current = folder;
		// the walk stops at a missing parent, and after as many steps as there are folders (a cycle)
		for (int steps = 0; current != null && steps <= folders.size(); steps++) {
			// Names are added from the given folder upward. With two folders that are each other's
			// parent, the loop stops after three names.
			names.add(current.getName());
			UUID parentId = current.getParentId();
			current = null;
			if (parentId != null) {
				for (Object o : folders) {
					if (parentId.equals(((ShareableResource) o).getMetadataUuid())) {
						current = (ShareableResource) o;
						break;
					}
				}
			}
		}
		// Reversed so the root comes first.
		Collections.reverse(names);
		return String.join(" / ", names);
	}
}
