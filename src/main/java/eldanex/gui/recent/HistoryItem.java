package eldanex.gui.recent;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.model.Displayable;
import app.model.FolderKey;
import app.model.Resource2;
import app.model.ResourceType;
import app.model.SpecificResourceType;
import app.model.ShareableResource;
import app.utils.NamedItem;
import app.utils.XStreamFactory;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.utils.json.JsonCodec;

/**
 * A saved item of the query manager or of a history list: a query, script, SQL statement or
 * aggregation pipeline, with its name, folder, time stamp and the collection it targets. Items are
 * stored as maps; the content is kept under the key of the item's type.
 */
public abstract class HistoryItem extends Resource2 {

	private static final String NAME_KEY = "name";
	private static final String ID_KEY = "id";
	private static final String PARENT_ID_KEY = "parentId";
	private static final String TIMESTAMP_KEY = "timestamp";
	private static final String MODIFIED_BY_KEY = "modifiedBy";
	private static final String ONLINE_ID_KEY = "onlineId";
	private static final String TARGET_KEY = "target";

	protected String name;
	protected CollectionRef target;
	private String content;
	private Instant timestamp;
	private Instant modifiedAt;
	private String modifiedBy;
	private UUID onlineId;

	protected HistoryItem() {
	}

	protected HistoryItem(String content, Instant timestamp) {
		this.content = content;
		this.timestamp = timestamp;
		// Items built with content always get a random id. The no-argument constructor leaves the
		// id unset.
		setId(UUID.randomUUID());
	}

	public static String nameKey() {
		return NAME_KEY;
	}

	public static String idKey() {
		return ID_KEY;
	}

	public static String parentIdKey() {
		return PARENT_ID_KEY;
	}

	/** The folder of an item; stored under the same key as the parent id. */
	public static String orgIdKey() {
		return PARENT_ID_KEY;
	}

	public static String timestampKey() {
		return TIMESTAMP_KEY;
	}

	public static String modifiedByKey() {
		return MODIFIED_BY_KEY;
	}

	public static String onlineIdKey() {
		return ONLINE_ID_KEY;
	}

	public static String targetKey() {
		return TARGET_KEY;
	}

	public static NamedItem queryTypeNames() {
		return new NamedItem("query", "queries");
	}

	/**
	 * Builds a saved item from its stored JSON and the metadata it was shared with. Returns null
	 * when the JSON is not a map of a known item type.
	 */
	public static Resource2 createResource(String json, FolderKey metadata) {
		try {
			Map map = JsonCodec.getGson().fromJson(json, Map.class);
			SpecificResourceType type = metadata.getSpecificType();
			// The cast requires the type's constructor to take the map and a change flag, like
			// FolderItem.fromMap. The flag is not read afterwards.
			Resource2 item = ((BiFunction<Map, AtomicBoolean, Resource2>) type.getConstructor()).apply(map, new AtomicBoolean());
			// The parent id from the metadata replaces any parent read from the JSON.
			if (item != null && metadata.getParentId() != null) {
				item.setParentId(UUID.fromString(metadata.getParentId()));
			}
			return item;
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not read a shared item");
			return null;
		}
	}

	/** The kind of stored content, which is also the key the content is stored under. */
	public abstract SpecificResourceType getResourceType();

	/** The registry that keeps items of this kind. */
	public abstract ResourceRegistry getResourceKind();

	public Displayable getSpecificType() {
		return getResourceType();
	}

	public NamedItem getTypeNames() {
		return queryTypeNames();
	}

	public String getTypeString() {
		return getResourceType().getSpecificTypeString();
	}

	@Override
	public String getTypeName() {
		return getTypeNames().getSingular();
	}

	@Override
	public ResourceType getOwner() {
		return ResourceType.BOOKMARK;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		// Unnamed items show their content with whitespace collapsed, cut to at most 60
		// characters. A 100-character content shows as its first 57 characters plus "...".
		return StringUtils.isBlank(name) ? StringUtils.abbreviate(StringUtils.normalizeSpace(content), 60) : name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isEmpty() {
		return StringUtils.isBlank(content);
	}

	public UUID getId() {
		return getLocalId();
	}

	public void setId(UUID id) {
		setLocalId(id);
	}

	// The folder an item lies in is its parent.

	public UUID getFolderId() {
		return getParentId();
	}

	public void setFolderId(UUID id) {
		setParentId(id);
	}

	/** The name of the folder the item lies in, or null for a top-level item. */
	public String getFolderName() {
		HistoryItem folder = getParentId() == null ? null : ResourceRegistry.primary.findById(getParentId());
		return folder == null ? null : folder.getName();
	}

	public Instant getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Instant timestamp) {
		this.timestamp = timestamp;
	}

	public CollectionRef getTarget() {
		return target;
	}

	public void setTarget(CollectionRef target) {
		this.target = target;
	}

	/** Reads the target stored in an item's map; a missing or unreadable target leaves none. */
	public void restoreTarget(Map map) {
		Object stored = map.get(TARGET_KEY);
		// A string target is JSON text, as buildMap writes it. A missing, empty or other-typed
		// value leaves the current target as it is.
		if (stored instanceof String && !((String) stored).isEmpty()) {
			try {
				target = CollectionRef.fromMap(JsonCodec.getGson().fromJson((String) stored, Map.class));
			} catch (RuntimeException e) {
				Logger.warn(e, "Ignoring the unreadable target of " + name);
				target = null;
			}
		} else if (stored instanceof Map) {
			// Unlike the string branch, a failure in this branch is not caught.
			target = CollectionRef.fromMap((Map) stored);
		}
	}

	public UUID getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(UUID onlineId) {
		this.onlineId = onlineId;
	}

	@Override
	public Instant getModifiedAt() {
		return modifiedAt;
	}

	@Override
	public void setModifiedAt(Instant modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	@Override
	public String getModifiedBy() {
		return modifiedBy;
	}

	@Override
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/** The user holding the lock on a shared item, or null when it is not locked. */
	public String getLockKey() {
		ShareableResource resource = getResource();
		// Null unless the resource exists, is locked and has a lock holder.
		if (resource == null || !resource.isLocked() || resource.getLockedBy() == null) {
			return null;
		}
		return resource.getLockedBy().getEmail();
	}

	public boolean isMovable() {
		return canModifyFolder();
	}

	public boolean isEditable() {
		return !isReadLock() && canModifyFolder();
	}

	public boolean isDeletable() {
		return isEditable();
	}

	/** Whether the other item stores the same content. */
	public boolean sameTextAs(HistoryItem item) {
		// Compares only class and trimmed content; names, ids and folders are ignored. Null
		// content equals only null content.
		return item != null && getClass() == item.getClass() && Objects.equals(StringUtils.trim(content), StringUtils.trim(item.content));
	}

	/** The stored form of the item. */
	public Map buildMap() {
		Map map = new LinkedHashMap();
		// The content sits under the type string. A subclass can overwrite that key, as FolderItem
		// does with the name.
		map.put(getResourceType().getSpecificTypeString(), content);
		if (name != null) {
			map.put(NAME_KEY, name);
		}
		// A missing id or parent is written as an empty string. FolderItem.fromMap reads that back
		// as none and then generates an id.
		map.put(ID_KEY, getId() == null ? "" : getId().toString());
		map.put(PARENT_ID_KEY, getParentId() == null ? "" : getParentId().toString());
		if (timestamp != null) {
			// Epoch milliseconds, the form FolderItem.fromMap reads back.
			map.put(TIMESTAMP_KEY, timestamp.toEpochMilli());
		}
		// Written even when null, unlike name and time stamp.
		map.put(MODIFIED_BY_KEY, modifiedBy);
		if (onlineId != null) {
			map.put(ONLINE_ID_KEY, onlineId.toString());
		}
		if (target != null) {
			// The target is stored as JSON text inside the map; restoreTarget accepts that string
			// or a map.
			map.put(TARGET_KEY, JsonCodec.getGson().toJson(target.toMap()));
		}
		return map;
	}

	public String toXml() {
		return XStreamFactory.toXml(buildMap());
	}

	@Override
	public String getSpecificTypeJson() {
		return getResourceType().getSpecificTypeString();
	}

	/** Rebuilds the item from its stored form. */
	private HistoryItem reload() {
		// Round-trips through buildMap, so only what the map holds survives. modifiedAt, for
		// example, is not written and is lost.
		return (HistoryItem) ((BiFunction<Map, AtomicBoolean, Resource2>) getResourceType().getConstructor()).apply(buildMap(), new AtomicBoolean());
	}

	/** A copy under a new id, not yet modified by anyone. */
	public Resource2 copyEntry() {
		HistoryItem copy = reload();
		// Replaces whatever id the round trip produced, so the copy never shares this item's id.
		copy.setId(UUID.randomUUID());
		copy.setModifiedBy(null);
		return copy;
	}

	public Resource2 copyWithNewId() {
		return copyEntry();
	}

	@Override
	public Resource2 duplicate() {
		return copyEntry();
	}

	/** A copy that keeps the id, so it can replace this item. */
	public Resource2 copy() {
		HistoryItem copy = reload();
		// Id and parent are set explicitly rather than relying on the type's constructor to read
		// them from the map.
		copy.setId(getId());
		copy.setParentId(getParentId());
		return copy;
	}

	@Override
	public Resource2 createInstance() {
		return reload();
	}

	public ShareableResource toShareableResource() {
		return getResource();
	}

	public ShareableResource getShareableResource() {
		return getResource();
	}

	public ShareableResource getShareItem() {
		return getResource();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Equality needs the exact class and the same id, so items of different types with one id
		// differ. Two null ids count as equal, matching hashCode.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return Objects.equals(getId(), ((HistoryItem) o).getId());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getId());
	}

	@Override
	public String toString() {
		return getTypeName() + " " + getDisplayName();
	}
}
