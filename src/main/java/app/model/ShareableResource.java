/*
 * A shared resource entry that pairs ShareItem metadata with folder, creator, lock and version
 * details and an optional loaded Resource2. Instances come from wrapping a local Resource2 or from
 * fromJson3, which decodes the base64 "content" into a Resource2 through the type's factory.
 * setResource keeps a two-way link between the resource and this entry. Identity in equals and
 * hashCode is the metadata resource id. The entry can be turned into a tree node or copied through
 * a JSON round trip.
 */
package app.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;
import java.util.Optional;

import t3.common.lic2.CryptoUtils;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.MongoDbHandler;
import app.connections.tree.RepositoryNode;
import app.connections.tree.SqlHandler;
import app.connections.tree.TreeNode;
import t3.utils.json.JsonCodec;
import t3.utils.json.JsonAdapters;

/**
 * A resource shared with some users, used for listing resources shared with a user.
 */
public class ShareableResource extends ShareItem {
  /**
   * The ID of the folder which this resource is part of; may be null.
   * <p>
   * The folderId is private and cannot be changed.
   */
  private final String folderId;
  /**
   * Creator, lock holder and lock time are plain references that copy() shares with the copy.
   */
  private ShareUser creator;
  private ShareUser lockedBy;
  private Instant lockedAt;
  private long version;

  /**
   * Used by fromJson3 so the folder id can be fixed at creation; the public constructor passes
   * null.
   */
  private ShareableResource(final String folderId) {
    this.folderId = folderId;
  }

  public ShareableResource(final Resource2 resource) {
    // A null folderId makes the resource LOCAL under getOwnership; a fresh FolderKey gives it
    // metadata for equals and positions.
    this((String) null);
    setMetadata(new FolderKey());
    setResource(resource);
  }

  public Resource2 getContent() {
    // The resource returned may come from the cached entry rather than this one; null means the
    // cache could not supply it.
    final ShareableResource cachedResource = ResourceCache.INSTANCE.ensureResourceContentIsCached(this);
    if (cachedResource == null) {
      return null;
    }

    return cachedResource.getResource();
  }

  public String getFolderId() {
    return folderId;
  }

  @Override
  public void setResource(final Resource2 resource) {
    super.setResource(resource);
    if (resource != null) {
      // Back-links the content to this entry so the resource can reach its container.
      resource.setResource(this);
    }
  }

  public ShareUser getCreator() {
    return creator;
  }

  public void setCreator(final ShareUser creator) {
    this.creator = creator;
  }

  public ShareUser getLockedBy() {
    return lockedBy;
  }

  public void setLockedBy(final ShareUser lockedBy) {
    this.lockedBy = lockedBy;
  }

  public Instant getLockedAt() {
    return lockedAt;
  }

  /**
   * Without content this returns true when no folder is cached or when the folder is not
   * editable.
   */
  public boolean isReadOnly() {
    final Resource2 resource = getResource();
    if (resource != null) {
      return resource.isReadOnly();
    }

    // without content, we use the cached shared folder:
    final SharedItem sharedFolder = FolderCache.INSTANCE.getSharedFolder(getFolderId());
    // No cached folder also counts as read-only, so an unknown folder is never editable.
    return sharedFolder == null || !sharedFolder.isEditable();
  }

  public boolean isLocked() {
    FolderKey folderKey = getMetadata();
    // Locked means the metadata carries a read lock; lockedBy and lockedAt are not consulted.
    return folderKey != null && folderKey.isReadLock();
  }

  public void setLockedAt(final Instant dateTime) {
    this.lockedAt = dateTime;
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(final long version) {
    this.version = version;
  }

  public ShareableResource copy() {
    // Rebuilds through toJson and fromJson3 with the same folderId; object id, creator and lock
    // fields are then set directly from this object.
    ShareableResource shareableResource = fromJson3(folderId, toJson());
    shareableResource.setObjectId(getObjectId());
    shareableResource.setCreator(getCreator());
    shareableResource.setLockedAt(getLockedAt());
    shareableResource.setLockedBy(getLockedBy());
    return shareableResource;
  }

  @Override
  public JsonObject toJson() {
    JsonObject json = super.toJson();

    // Added on top of the parent's JSON so fromJson3 can read it back; fromJson3 defaults a
    // missing version to 0.
    json.addProperty("version", getVersion());

    return json;
  }

  /* The same resource under the names its users call. */

  /** The id of the folder the resource is in, or null at the top level. */
  public UUID getParentId() {
    String parentId = getMetadata() == null ? null : getMetadata().getParentId();
    // The stored parent id must be in UUID text form, or UUID.fromString throws
    // IllegalArgumentException.
    return parentId == null ? null : UUID.fromString(parentId);
  }

  public boolean isWritable() {
    return !isReadOnly();
  }

  public static ShareableResource fromJson3(final String folderId, final JsonObject object) {
    // The parent parser fills a new instance built with the given folderId; the cast holds because
    // that instance is passed in.
    ShareableResource shareableResource = (ShareableResource) ShareItem.fromJson2(new ShareableResource(folderId), object);
    shareableResource.setCreator(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "creator"))
                                         .map(json -> JsonCodec.getGson().fromJson(json, ShareUser.class))
                                         .orElse(null));
    shareableResource.setLockedBy(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "lockedBy"))
                                          .map(json -> JsonCodec.getGson().fromJson(json, ShareUser.class))
                                          .orElse(null));
    // lockedAt is read as whole epoch seconds; for example, 90 gives the instant 90 seconds after
    // the epoch.
    shareableResource.setLockedAt(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "lockedAt"))
                                          .map(JsonElement::getAsLong)
                                          .map(Instant::ofEpochSecond)
                                          .orElse(null));
    shareableResource.setVersion(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "version")).map(JsonElement::getAsLong).orElse(0L));
    // Content is base64 text. The decoded bytes become a String with the platform default charset,
    // which the resource type's factory parses together with the metadata. With no "content" key
    // the resource stays null.
    shareableResource.setResource(Optional.ofNullable(JsonAdapters.getOptionalElement(object, "content")).map(JsonElement::getAsString)
                                          .map(content -> new String(CryptoUtils.fromBase64(content)))
                                          .map(json -> {
                                            Resource2 resource2 = shareableResource.getType().getConstructor().createResource(json, shareableResource.getMetadata());
                                            resource2.setResource(shareableResource);
                                            return resource2;
                                          }).orElse(null));

    return shareableResource;
  }

  @Override
  public ContainerNode wrapInNode(final TreeNode parent) {
    // Without an object id the node is built around this entry; with one, around the id's hex
    // string. Types other than the three listed yield null.
    if (getObjectId() == null) {
      return switch (getType()) {
        case MONGODB_CONNECTION -> new MongoDbHandler(this, parent);
        case SQL_CONNECTION -> new SqlHandler(this, parent);
        case BOOKMARK -> new RepositoryNode(this, parent);
        default -> null;
      };

    }

    return switch (getType()) {
      case MONGODB_CONNECTION -> new MongoDbHandler(getObjectId().toHexString(), parent);
      case SQL_CONNECTION -> new SqlHandler(getObjectId().toHexString(), parent);
      case BOOKMARK -> new RepositoryNode(getObjectId().toHexString(), parent);
      default -> null;
    };

  }

  @Override
  public String toString() {
    return "ShareableResourceContainer{" +
        "folderId='" + folderId + '\'' +
        ", id=" + getObjectId() +
        ", name='" + getName() + '\'' +
        ", type=" + getType() +
        ", creator='" + creator + '\'' +
        ", lockedBy='" + lockedBy + '\'' +
        ", lockedAt=" + lockedAt +
        ", version=" + version +
        '}';
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // we use the metadata key as the unique identifier:
    final ShareItem that = (ShareItem) o;
    // Both objects must have non-null metadata, or this throws NullPointerException. Two entries
    // with the same resource id are equal whatever else differs.
    return Objects.equals(getMetadata().getResourceId(), that.getMetadata().getResourceId());
  }

  @Override
  public int hashCode() {
    // Hashes the same resource id that equals compares, so entries that are equal hash alike.
    return Objects.hash(getMetadata().getResourceId());
  }

  /** Where a resource lives: only on this computer, or in a shared (team) folder. */
  public enum Ownership {
    LOCAL, SHARED;

    public boolean isShared() {
      return this == SHARED;
    }
  }

  /** SHARED for resources of a shared folder, LOCAL otherwise. */
  public Ownership getOwnership() {
    return getFolderId() != null ? Ownership.SHARED : Ownership.LOCAL;
  }

  /** The MongoDB connection this resource holds, or null when it holds something else. */
  public app.utils.connman.Connection4 getConnectionInfo() {
    // Prefers already loaded content and falls back to getContent, which may go through the cache.
    final Resource2 content = getResource() != null ? getResource() : getContent();
    return content instanceof app.utils.connman.Connection4 ? (app.utils.connman.Connection4) content : null;
  }
}
