/*
 * Singleton cache of shared folders keyed by the hex object id. A second index maps a name-based
 * UUID of the id bytes to that hex id. The whole set is reloaded from SharingApi when the cache is
 * marked outdated and team sharing is enabled, and single folders are refetched on refresh. Each
 * insertion also hands the folder's resources to ResourceCache and queues a CHANGED notice, and
 * each removal queues a DELETED notice. setupEventHandler starts batch delivery and subscribes to
 * server events.
 */
package app.cache;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import app.model.FolderSnapshot;
import app.model.SharedItem;
import app.notification.NotificationHandler;
import app.notification.NotificationService;
import app.notification.SharingApi;
import app.utils.FeatureFlags;

/**
 * Caches the folders from the server to expose the shared folders.
 */
public enum FolderCache {
  INSTANCE;

  /**
   * Package-private so FolderEventHandler can read its keys on disconnect.
   */
  final Map<String, SharedItem> cachedFolders = new LinkedHashMap<>();
  private final Map<UUID, String> folderUUIDs = new LinkedHashMap<>();
  /**
   * Starts true, so no reload happens until setCacheOutdated has been called.
   */
  private boolean cacheIsCurrent = true;
  private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

  public void setupEventHandler() {
    cacheUpdateNotifier.startTimer();

    NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
  }

  private NotificationHandler createNotificationHandler() {
    return new FolderEventHandler(this);
  }

  public boolean isCacheCurrent() {
    return cacheIsCurrent;
  }

  public void setCacheOutdated() {
    cacheIsCurrent = false;

    synchronized (cacheUpdateNotifier) {
      // Iterates over a copy because removal changes the map. Holding the notifier lock keeps the
      // timer task from taking a batch partway through, so all the DELETED notices go out
      // together.
      new HashSet<>(cachedFolders.keySet()).forEach(this::removeFolderFromCache);
    }
  }

  final void refreshFolder(final String objectId) {
    // Holding the notifier lock means no delivery runs between the removal and the refetch.
    synchronized (cacheUpdateNotifier) {
      removeFolderFromCache(objectId);
      fetchFolder(objectId);
    }
  }

  final void removeFolderFromCache(final String resourceId) {
    // The UUID is derived the same way as in putFolderIntoCache. An id string that is not valid
    // ObjectId hex makes the ObjectId constructor throw.
    folderUUIDs.remove(UUID.nameUUIDFromBytes(new ObjectId(resourceId).toByteArray()));
    // For an id that is not cached, remove returns null and the DELETED change is queued under a
    // null key.
    cacheUpdateNotifier.queueChange(cachedFolders.remove(resourceId), CacheItemChange.DELETED);
  }

  public SharedItem getSharedFolder(final UUID uuid) {
    // An unknown UUID yields a null id, and the lookup then returns null.
    return getSharedFolder(folderUUIDs.get(uuid));
  }

  public SharedItem getSharedFolder(final String objectId) {
    // Reads trigger a lazy reload when the cache is outdated.
    if (!cacheIsCurrent) {
      getSharedFolders();
    }

    return cachedFolders.get(objectId);
  }

  private SharedItem fetchFolder(final String objectId) {
    final var folder = SharingApi.getFolder(objectId);

    if (folder != null) {
      putFolderIntoCache(folder);

      return folder.folder;
    }

    return null;
  }

  public List<SharedItem> getSharedFolders() {
    // With the flag off, the cache stays outdated and the current map, possibly emptied, is
    // returned.
    if (!cacheIsCurrent && FeatureFlags.TEAM_SHARING.isEnabled()) {
      // Clearing queues no DELETED notices; only the reloaded folders are reported, as CHANGED.
      cachedFolders.clear();
      folderUUIDs.clear();

      SharingApi.getSharedFolders().forEach(this::putFolderIntoCache);

      cacheIsCurrent = true;
    }

    // Returns a new list sorted by folder id, so callers cannot change the cache through it.
    return cachedFolders.values().stream()
                        .sorted(Comparator.comparing(SharedItem::getId))
                        .collect(Collectors.toList());
  }

  private void putFolderIntoCache(final FolderSnapshot folder) {
    // A snapshot without a folder is ignored entirely, including its resources.
    if (folder.folder == null) {
      return;
    }

    final var realId = folder.folder.getId();

    // nameUUIDFromBytes over the 12 id bytes always gives the same UUID for the same id, which
    // lets removeFolderFromCache find the entry again.
    folderUUIDs.put(UUID.nameUUIDFromBytes(realId.toByteArray()), realId.toHexString());
    cachedFolders.put(realId.toHexString(), folder.folder);

    ResourceCache.INSTANCE.cacheResourcesFromFolder(folder);

    cacheUpdateNotifier.queueChange(folder.folder, CacheItemChange.CHANGED);
  }

  public void addCacheUpdatedListener(final CacheUpdateListener listener) {
    cacheUpdateNotifier.addCacheUpdatedListener(listener);

    // A new listener immediately gets the current folders as CHANGED, then later batches from the
    // timer.
    if (cacheIsCurrent) {
      // The cache is already loaded, we need to notify the listener about all the already found folders.
      final Map<Object, CacheItemChange> changedEntries = new LinkedHashMap<>();

      for (final SharedItem folder : getSharedFolders()) {
        changedEntries.put(folder, CacheItemChange.CHANGED);
      }

      listener.cacheItemsUpdated(changedEntries);
    }
  }

  public void removeCacheUpdatedListener(final CacheUpdateListener listener) {
    cacheUpdateNotifier.removeCacheUpdatedListener(listener);
  }
}
