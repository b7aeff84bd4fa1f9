package eldanex.gui.recent;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.Resource2;
import app.model.SpecificResourceType;
import app.model.ShareableResource;
import app.utils.NamedItem;

/**
 * A folder of the query manager. Folders nest through their parent id; the local root folder has
 * none.
 */
public class FolderItem extends HistoryItem {

	public FolderItem(String name, Instant created) {
		super(name, created);
		// The super constructor takes the name as content. Setting it as the name too makes
		// getName return it.
		setName(name);
	}

	public static SpecificResourceType folderType() {
		return SpecificResourceType.FOLDER;
	}

	public static NamedItem queryTypeNames() {
		return new NamedItem("folder", "folders");
	}

	/** Rebuilds a folder from its stored map; flags the caller when an id had to be generated. */
	public static FolderItem fromMap(Map map, AtomicBoolean changed) {
		Object stored = map.get(timestampKey());
		// Time stamps are stored as epoch milliseconds. Any other value gives no time stamp, which
		// the store fills in on load.
		Instant created = stored instanceof Number ? Instant.ofEpochMilli(((Number) stored).longValue()) : null;
		// The name key wins. The fallback is the value under the folder type's key, where buildMap
		// also writes the name.
		Object name = map.containsKey(nameKey()) ? map.get(nameKey()) : map.get(folderType().getSpecificTypeString());
		FolderItem folder = new FolderItem(name == null ? "" : String.valueOf(name), created);
		String parentId = (String) map.get(parentIdKey());
		// An empty parent id means no parent. A malformed one makes UUID.fromString throw.
		folder.setParentId(parentId == null || parentId.isEmpty() ? null : UUID.fromString(parentId));
		folder.setModifiedBy((String) map.get(modifiedByKey()));
		String id = (String) map.get(idKey());
		// Only a generated id flags the caller. An id that is present is parsed and must be a
		// valid UUID.
		if (id == null || id.isEmpty()) {
			folder.setId(UUID.randomUUID());
			changed.set(true);
		} else {
			folder.setId(UUID.fromString(id));
		}
		return folder;
	}

	@Override
	public SpecificResourceType getResourceType() {
		return folderType();
	}

	@Override
	public ResourceRegistry getResourceKind() {
		return ResourceRegistry.primary;
	}

	@Override
	public NamedItem getTypeNames() {
		return queryTypeNames();
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isMovable() {
		return !isLocalRoot() && super.isMovable();
	}

	private boolean isLocalRoot() {
		return getId() != null && getId().equals(FolderBookmarkStore.LOCAL_ROOT_ID);
	}

	/** A folder directly below the local root, or a root itself. */
	public boolean isTopLevel() {
		return getParentId() == null || FolderBookmarkStore.LOCAL_ROOT_ID.equals(getParentId());
	}

	/** The topmost folder above this one, or this folder when it has no parent folder. */
	public FolderItem getRoot() {
		FolderItem folder = this;
		// The depth limit of 1000 ends the walk even if parent ids form a cycle.
		for (int depth = 0; folder.getParentId() != null && depth < 1000; depth++) {
			HistoryItem parent = ResourceRegistry.primary.findById(folder.getParentId());
			// A parent that is not a FolderItem, or not found, ends the walk at the current
			// folder.
			if (!(parent instanceof FolderItem)) {
				break;
			}
			folder = (FolderItem) parent;
		}
		return folder;
	}

	public UUID getRootId() {
		return getRoot().getId();
	}

	public ShareableResource getRootResource() {
		return getRoot().toShareableResource();
	}

	@Override
	public Map buildMap() {
		Map map = new LinkedHashMap(super.buildMap());
		map.put(folderType().getSpecificTypeString(), getName());
		return map;
	}

	/** A copy of this folder under a new id. */
	public FolderItem cloneWithNewId() {
		// The constructor gives the copy a new random id. It gets the current time and keeps the
		// parent. modifiedBy is not copied.
		FolderItem copy = new FolderItem(getName(), Instant.now());
		copy.setParentId(getParentId());
		return copy;
	}

	@Override
	public Resource2 copyEntry() {
		return cloneWithNewId();
	}
}
