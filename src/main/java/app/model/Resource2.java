/*
 * Abstract base for the items of a store. It keeps an item's identity (local id, parent id, store
 * id), its read lock and the ShareableResource wrapper it is shared through. Subclasses supply the
 * name, owner type, folder flag and new instances, and may override the metadata hooks, which
 * otherwise return null, empty values or do nothing. Shared-folder checks look the item up in
 * FolderCache, either by the wrapper's folder id or by the item's own id.
 */
package app.model;

import app.utils.XStreamFactory;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import t3.common.account.AccountManager;
import app.cache.FolderCache;
import t3.utils.gui.icons.GuiIcon;
import app.utils.settings.AppProperties;
import t3.utils.time.TimeUtils;

public abstract class Resource2 {

  private ShareableResource resource;
  private UUID localId = null;
  private UUID parentId = null;
  /**
   * Each new item starts with a random store id until setStoreId replaces it.
   */
  private UUID storeId = UUID.randomUUID();
  /**
   * The initial lock comes from the application property read at construction time.
   */
  private boolean readLock = AppProperties.getInstance().isReadOnlyLockPreset();

  protected Resource2() {
    // Every new item wraps itself; setResource can later replace this wrapper or clear it.
    this.resource = new ShareableResource(this);
  }

  public abstract String getName();

  public abstract void setName(String name);

  public abstract ResourceType getOwner();

  public abstract boolean isFolder();

  public GuiIcon getIcon() {
    return isFolder() ? GuiIcon.OpenConnectionsTreeFolder : getTypeInfo().getIcon();
  }

  public ShareableResource getResource() {
    return resource;
  }

  public void setResource(ShareableResource resource) {
    this.resource = resource;
  }

  /** The shared resource of this item, or a new one wrapping it when it has none yet. */
  public ShareableResource toResource() {
    return getResource() != null ? getResource() : new ShareableResource(this);
  }

  public void setLocalId(UUID id) {
    this.localId = id;
    // An item never stays its own parent: a new local id equal to the current parent clears the
    // parent.
    if (Objects.equals(parentId, id)) {
      parentId = null;
    }
  }

  public UUID getLocalId() {
    return localId;
  }

  public String getIdString() {
    return localId == null ? null : localId.toString();
  }

  public String getParentIdString() {
    return parentId == null ? null : parentId.toString();
  }

  public UUID getParentId() {
    return parentId;
  }

  public void setParentId(UUID parentId) {
    // A parent equal to the item's own id is ignored. Example: with local id A, setParentId(A)
    // keeps the previous parent.
    this.parentId = Objects.equals(parentId, this.localId) ? this.parentId : parentId;
  }

  public UUID getStoreId() {
    return storeId;
  }

  public void setStoreId(UUID storeId) {
    this.storeId = storeId;
  }

  public boolean isReadLock() {
    return readLock;
  }

  public void setReadLock(boolean readLock) {
    this.readLock = readLock;
  }

  /**
   * Keeps the same local id and modifier. It needs an existing wrapper, whose copy is handed the
   * new instance.
   */
  public Resource2 duplicate() {
    var t = createInstance();
    t.setLocalId(getLocalId());
    getResource().copy().setResource(t);
    t.setModifiedBy(getModifiedBy());
    return t;
  }

  public abstract Resource2 createInstance();

  public long getSize() {
    return 0;
  }

  public Instant getCreatedAt() {
    return null;
  }

  public void setCreatedAt(Instant createdAt) {
  }

  public String getOwnerEmail() {
    return null;
  }

  public void setOwnerEmail(String ownerEmail) {
  }

  public String getSecurityInfo() {
    return "";
  }

  public String getServerInfo() {
    return "";
  }

  public List getMembers() {
    return Collections.emptyList();
  }

  /**
   * Stamps the current time and user, but only has an effect where a subclass overrides the two
   * setters.
   */
  public void markModified() {
    setModifiedAt(Instant.now());
    setModifiedBy(AccountManager.INSTANCE.getCurrentUserEmail());
  }

  public Instant getModifiedAt() {
    return null;
  }

  public String getModifiedAtFormatted() {
    return TimeUtils.formatDateTimeLong(getModifiedAt());
  }

  public void setModifiedAt(Instant modifiedAt) {
  }

  public String getModifiedBy() {
    return null;
  }

  public void setModifiedBy(String modifiedBy) {
  }

  public abstract String getTypeName();

  public String getSpecificTypeJson() {
    return null;
  }

  public Displayable getTypeInfo() {
    return getOwner();
  }

  public boolean isDuplicateOf(Resource2 t) {
    // Because && binds tighter than ||, this reads A || (B && C). Identical objects always match;
    // otherwise the folder flag, trimmed lowercase name, parent and type info must all match, and
    // both names must be non-null.
    return
        Objects.equals(this, t)
            || (t != null
            && this.isFolder() == t.isFolder()
            && Objects.equals(this.getName().trim().toLowerCase(), t.getName().trim().toLowerCase())
            && Objects.equals(this.getParentIdString(), t.getParentIdString()))
            && Objects.equals(this.getTypeInfo(), t.getTypeInfo());
  }

  private SharedItem findSharedFolder() {
    var resource = getResource();
    if (resource == null) {
      // Without a wrapper, only a root item is looked up in FolderCache, by its own id.
      if (getParentIdString() == null) {
        return FolderCache.INSTANCE.getSharedFolder(UUID.fromString(getIdString()));
      } else {
        return null;
      }
    }
    // The wrapper's folder id is preferred; otherwise the item's own id is tried as a shared
    // folder.
    if (resource.getFolderId() != null) {
      return FolderCache.INSTANCE.getSharedFolder(resource.getFolderId());
    }
    SharedItem parentFolder;
    if ((parentFolder = FolderCache.INSTANCE.getSharedFolder(getLocalId())) != null) {
      return parentFolder;
    }
    return null;
  }

  public boolean canModifyFolder() {
    // An item outside any shared folder counts as modifiable.
    return Optional.ofNullable(findSharedFolder()).map(SharedItem::isEditable).orElse(true);
  }

  public boolean isInSharedFolder() {
    return findSharedFolder() != null;
  }

  /* The same resource under the names its users call. */

  public boolean isReadOnly() {
    return isReadLock();
  }

  public UUID getId() {
    return getLocalId();
  }

  public UUID getUuid() {
    return getLocalId();
  }

  public Instant getLastModified() {
    return getModifiedAt();
  }

  /** The resource as XML, the form in which it is shared. */
  public String toXml() {
    return XStreamFactory.toXml(this);
  }

}
