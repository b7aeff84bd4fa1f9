/*
 * Keeps a per-profile list of up to five recently used file paths in a JSON settings file in the
 * roaming app folder. Reading drops paths that are no longer files and writes the shortened list
 * back. Adding offers the path to a BoundedLinkedSet built from the current list, then saves the
 * result.
 */
package eldanex.gui.recent;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.utils.AppPaths;
import app.utils.JsonFileStore;

public class RecentFiles {

	private static final int MAX_ENTRIES = 5;
	private static final String LIST_KEY = "recent_elements";

	private final String profile;

	public RecentFiles(String profile) {
		this.profile = profile;
	}

	public List getRecentFiles() {

		return loadRecentFiles();
	}

	public void addRecentFile(String path) {

		if (null != path) {
			BoundedLinkedSet l = new BoundedLinkedSet(MAX_ENTRIES, getRecentFiles());
			l.offer(path);

			saveRecentFiles(l.toList());
		}
	}

	/** Drops entries whose files no longer exist and persists the shortened list. */
	private List keepExistingFiles(List list) {

		List checked = (list.stream()
				.filter(it -> new File((String) it).isFile()) //
				.toList());

		// Example: three stored paths, one of them deleted, return two and rewrite the file.
		// Nothing is written when no path was removed.
		if (checked.size() != list.size()) {
			saveRecentFiles(checked);
		}
		return checked;
	}

	private List loadRecentFiles() {

		Map map = JsonFileStore.getInstance().load(settingsFile());
		return null == map || !(map.get(LIST_KEY) instanceof List) //
				? Collections.emptyList()
				: keepExistingFiles((List) map.get(LIST_KEY));
	}

	private void saveRecentFiles(List list) {

		// The file is rewritten with only the list key, so any other keys it held are not kept.
		Map map = new LinkedHashMap<>();
		map.put(LIST_KEY, list);

		JsonFileStore.getInstance().save(settingsFile(), map);
	}

	private Path settingsFile() {

		String name = String.format("recent-files-%s.settings", profile);
		return AppPaths.getAppRoamingFile(name);
	}
}
