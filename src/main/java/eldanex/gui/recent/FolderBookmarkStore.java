package eldanex.gui.recent;

import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.utils.AppPaths;

/**
 * The folders of the query manager, below the local root folder.
 */
public class FolderBookmarkStore extends BookmarkStore {

	/** The local root keeps the same id across runs, so stored items can point at it. */
	static final UUID LOCAL_ROOT_ID = UUID.nameUUIDFromBytes("query-manager-local-root".getBytes());

	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully built store.
	 */
	private static volatile FolderBookmarkStore instance;

	private final FolderItem localFolder;

	private FolderBookmarkStore() {
		// The local root is built here with a fixed id and time stamp. It is not one of the loaded
		// items.
		localFolder = new FolderItem("Local", Instant.EPOCH);
		localFolder.setId(LOCAL_ROOT_ID);
	}

	public static FolderBookmarkStore getInstance() {
		if (instance == null) {
			synchronized (FolderBookmarkStore.class) {
				if (instance == null) {
					instance = new FolderBookmarkStore();
				}
			}
		}
		return instance;
	}

	public FolderItem getLocalFolder() {
		return localFolder;
	}

	@Override
	protected LoadResult loadState() {
		List maps = loadMaps();
		if (maps == null) {
			return new LoadResult(new ArrayList<>(), false);
		}
		AtomicBoolean repaired = new AtomicBoolean(false);
		List<FolderItem> folders = new ArrayList<>();
		for (Object map : maps) {
			FolderItem folder = FolderItem.fromMap((Map) map, repaired);
			// Folders without a parent are placed under the local root, and the load is flagged,
			// so the repair is saved.
			if (folder.getParentId() == null) {
				folder.setParentId(LOCAL_ROOT_ID);
				repaired.set(true);
			}
			folders.add(folder);
		}
		// Missing time stamps get the load time; that alone does not trigger a save.
		return new LoadResult(assignMissingTimestamps(folders), repaired.get());
	}

	@Override
	protected Path getStoragePath() {
		return AppPaths.getAppRoamingFile("bookmark-folders.settings");
	}
}
