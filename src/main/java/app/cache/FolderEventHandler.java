/*
 * Turns notification-service events into FolderCache updates. A connect forces a full reload, a
 * disconnect empties the cache with DELETED notices, and a folder event refetches or drops that
 * one folder.
 */
package app.cache;

import java.util.HashSet;

import app.notification.ConnectedNotification;
import app.notification.DisconnectedNotification;
import app.notification.FolderNotification;
import app.notification.NotificationHandler;

class FolderEventHandler implements NotificationHandler {
  final FolderCache folders;

  FolderEventHandler(final FolderCache folders) {
    this.folders = folders;
  }

  @Override
  public void onConnected(final ConnectedNotification notification) {
    folders.setCacheOutdated();
    // Reloads right away instead of waiting for the next read.
    folders.getSharedFolders();
  }

  @Override
  public void onDisconnected(final DisconnectedNotification notification) {
    // Copies the keys first because each removal changes the map.
    new HashSet<>(folders.cachedFolders.keySet()).forEach(folders::removeFolderFromCache);
  }

  @Override
  public void onFolder(final FolderNotification notification) {
    switch (notification.getType()) {
      case NEW:
      // NEW falls through to CHANGED, so both refetch the folder; other event types are ignored.
      case CHANGED:
        folders.refreshFolder(notification.getFolderId());
        break;
      case DELETED:
        folders.removeFolderFromCache(notification.getFolderId());
        break;
    }
  }
}
