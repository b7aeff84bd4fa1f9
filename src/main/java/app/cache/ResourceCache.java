/*
 * Singleton cache of shareable resources keyed by the hex object id. It is filled from folder
 * snapshots passed in by FolderCache, or by fetching a single resource through its folder from
 * SharingApi. Every put queues CHANGED and every removal queues DELETED on its own notifier.
 * ensureResourceContentIsCached(ShareItem) loads an item's content on demand, and concurrent calls
 * for the same folder id and object id share one lock object.
 */
package app.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import app.model.FolderSnapshot;
import app.model.ResourceType;
import app.model.SharedItem;
import app.model.ShareableResource;
import app.notification.NotificationHandler;
import app.notification.NotificationService;
import app.notification.SharingApi;
import app.sharing.invites.ShareItem;

/**
 * Caches the resources from the server to expose shared resources.
 */
public enum ResourceCache {
  INSTANCE;

  /**
   * Keyed by the object id's hex string.
   */
  final Map<String, ShareableResource> cachedResources = Collections.synchronizedMap(new HashMap<>());
  private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();
  /**
   * Maps a (folder id, hex object id) pair to the lock object that callers for that resource wait
   * on.
   */
  private final Map<Object, Object> pendingGetResourceCalls = Collections.synchronizedMap(new HashMap<>());

  public void setupEventHandler() {
    cacheUpdateNotifier.startTimer();

    NotificationService.INSTANCE.addEventHandler(createNotificationHandler());
  }

  private NotificationHandler createNotificationHandler() {
    return new ResourceEventHandler(this);
  }

  public ShareableResource ensureResourceContentIsCached(final ShareItem item) {
    if (item instanceof ShareableResource) {
      final var shareableResource = (ShareableResource) item;

      if (shareableResource.getFolderId() == null && shareableResource.getResource() != null) {
        // The resource has no folder and therefore we already have the resource, so we can use the instance the user has.
        return shareableResource;
      }

      // Pair compares by value, so separate items naming the same folder and object share a key;
      // the folder id may be null here.
      final var key = Pair.of(shareableResource.getFolderId(), shareableResource.getObjectId().toHexString());
      var lock = new Object();

      // The check and the put happen under one lock, so the first caller's new object becomes the
      // shared lock and later callers reuse it.
      synchronized (pendingGetResourceCalls) {
        if (pendingGetResourceCalls.containsKey(key)) {
          lock = pendingGetResourceCalls.get(key);
        } else {
          pendingGetResourceCalls.put(key, lock);
        }
      }

      try {
        // A later caller waits here until the first finishes, then usually finds the content
        // already cached.
        synchronized (lock) {
          final var cachedResource = getResource(shareableResource.getObjectId().toHexString());

          // A resource that is not in the cache at all is never fetched.
          if (cachedResource == null) {
            return null;
          }

          if (cachedResource.getResource() != null) {
            // The resource has now been loaded.
            return cachedResource;
          }

          if (cachedResource.getFolderId() == null) {
            // There is no folder associated with it, so there is no point in trying to fetch it via a folder.
            return null;
          }

          // Fetches through the folder id recorded on the cached entry.
          return ensureResourceContentIsCached(cachedResource.getFolderId(), cachedResource.getObjectId().toHexString());
        }
      } finally {
        // The key is removed whether the load returned or threw.
        synchronized (pendingGetResourceCalls) {
          pendingGetResourceCalls.remove(key);
        }
      }
    }

    // Items that are not ShareableResource, including null, yield null.
    return null;
  }

  final ShareableResource ensureResourceContentIsCached(final String folderId, final String objectId) {
    final var resource = getResource(objectId);

    // A cached entry without content also triggers a fetch. If the fetch returns null, the old
    // entry stays and null is returned.
    if (resource == null || resource.getResource() == null) {
      final var newResource = SharingApi.getFolderResource(folderId, objectId);

      if (newResource != null) {
        cacheResource(newResource);
      }

      return newResource;
    }

    return resource;
  }

  public ShareableResource refreshResource(final String folderId, final String resourceId) {
    // Holding the notifier lock across removal and fetch keeps DELETED and CHANGED in one batch.
    // It also delays the timer task for as long as the network fetch takes.
    synchronized (cacheUpdateNotifier) {
      removeResourceFromCache(resourceId);
      return ensureResourceContentIsCached(folderId, resourceId);
    }
  }

  public void ensureResourceContentsAreCached(final SharedItem item, final ResourceType type) {
    if (item == null) {
      return;
    }

    // Each child id is looked up in the cache, and a missing one gives null, which the item
    // overload returns as null.
    item.getChildren().forEach(objectId -> ensureResourceContentIsCached(cachedResources.get(objectId)));
  }

  public void removeResourceFromCache(final String resourceId) {
    // An absent id queues DELETED under a null key.
    cacheUpdateNotifier.queueChange(cachedResources.remove(resourceId), CacheItemChange.DELETED);
  }

  public synchronized void cacheResourcesFromFolder(final FolderSnapshot folder) {
    folder.resources.forEach(this::cacheResource);
  }

  public void cacheResource(final ShareableResource resource) {
    // Caching the same id again replaces the earlier entry.
    cachedResources.put(resource.getObjectId().toHexString(), resource);

    cacheUpdateNotifier.queueChange(resource, CacheItemChange.CHANGED);
  }

  public ShareableResource getResource(final String resourceId) {
    return cachedResources.get(resourceId);
  }

  public void addCacheUpdatedListener(final CacheUpdateListener listener) {
    cacheUpdateNotifier.addCacheUpdatedListener(listener);

    // Gated on FolderCache's state because resources are loaded as part of loading folders.
    if (FolderCache.INSTANCE.isCacheCurrent()) {
      // The cache is already loaded, we need to notify the listener about all the already found resources.
      final Map<Object, CacheItemChange> changedEntries = new LinkedHashMap<>();

      for (final ShareableResource resource : cachedResources.values()) {
        changedEntries.put(resource, CacheItemChange.CHANGED);
      }

      listener.cacheItemsUpdated(changedEntries);
    }
  }

  public void removeCacheUpdatedListener(final CacheUpdateListener listener) {
    cacheUpdateNotifier.removeCacheUpdatedListener(listener);
  }
}
