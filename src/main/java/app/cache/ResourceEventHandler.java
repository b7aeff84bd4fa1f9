/*
 * Applies notification-service events to ResourceCache. A disconnect drops every resource, and a
 * deleted folder drops the resources that name it. Resource events update the owning folder's
 * child list as well as the cache, and they are ignored when FolderCache has no such folder.
 */
package app.cache;

import java.util.HashSet;
import java.util.Map;

import app.notification.DisconnectedNotification;
import app.notification.FolderNotification;
import app.notification.NotificationHandler;
import app.notification.ResourceNotification;
import app.notification.SharingEvent;

class ResourceEventHandler implements NotificationHandler {
  final ResourceCache resourceCache;

  ResourceEventHandler(final ResourceCache resourceCache) {
    this.resourceCache = resourceCache;
  }

  @Override
  public void onDisconnected(final DisconnectedNotification notification) {
    // Copies the keys first because each removal changes the map.
    new HashSet<>(resourceCache.cachedResources.keySet()).forEach(resourceCache::removeResourceFromCache);
  }

  @Override
  public void onFolder(final FolderNotification notification) {
    if (notification.getType() == SharingEvent.DELETED) {
      synchronized (this) {
        // Collects the keys before removing any, so the map is not changed while it is being
        // streamed.
        final var removed = resourceCache.cachedResources
                                  .entrySet()
                                  .stream()
                                  .filter(resource -> {
                                    final var folderId = resource.getValue().getFolderId();
                                    // Resources without a folder never belong to the deleted folder.
                                    return folderId != null && folderId.equals(notification.getFolderId());
                                  })
                                  .map(Map.Entry::getKey)
                                  .toList();

        for (final var objectId : removed) {
          resourceCache.removeResourceFromCache(objectId);
        }
      }
    }
  }

  @Override
  public void onResource(final ResourceNotification notification) {
    // May trigger a full folder reload if FolderCache is outdated.
    final var folder = FolderCache.INSTANCE.getSharedFolder(notification.getFolderId());

    if (folder != null) {
      if (notification.getType() == SharingEvent.NEW) {
        folder.withChildren(children -> {
          // The contains check keeps repeated NEW events from adding the same child twice.
          if (!children.contains(notification.getResourceId())) {
            children.add(notification.getResourceId());
          }
        });

        // Fetches only when the id is unknown; an entry cached without content is left as it is.
        if (resourceCache.getResource(notification.getResourceId()) == null) {
          // Prefetch the resources.
          resourceCache.ensureResourceContentIsCached(notification.getFolderId(), notification.getResourceId());
        }
      } else if (notification.getType() == SharingEvent.CHANGED) {
        // Drops and refetches the resource under the notifier lock.
        resourceCache.refreshResource(notification.getFolderId(), notification.getResourceId());
      } else if (notification.getType() == SharingEvent.DELETED) {
        // Removes the resource from the folder's children as well as from the cache.
        folder.withChildren(children -> children.remove(notification.getResourceId()));
        resourceCache.removeResourceFromCache(notification.getResourceId());
      }
    }
  }
}
