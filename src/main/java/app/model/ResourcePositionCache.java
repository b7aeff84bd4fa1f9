/*
 * Tracks the order of shared resources in the tree, keyed by each resource's metadata resource id,
 * and persists that order to a JSON settings file. Positions are read lazily. The first lookup
 * loads the file into resourcesFilePositionSettings, and unknown ids are seeded from it into the
 * in-memory map. setResourcesPositionOnTree renumbers a list, notifies listeners and wakes a
 * background thread that writes the file when any position changed. getComparator sorts by these
 * positions. Deletions reported by ResourceCache drop entries from the in-memory map.
 */
package app.model;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import app.cache.CacheItemChange;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.utils.AppPaths;
import app.utils.JsonFileStore;
import app.utils.NamedThread;

/**
 * Keeps the position of the shared resources on the tree structure.
 * <p>
 * Provides the Comparator for sorting the resources based on their position.
 * <p>
 * The positions are saved to a file after an update of the positions of the resources on the tree.
 */
public enum ResourcePositionCache {

  INSTANCE;

  private static final int FILE_VERSION = 1;
  private static final String VERSION_KEY = "VERSION";
  private static final String RESOURCES_KEY = "RESOURCES";
  private static final String FILE_NAME = "resources-position.settings";
  /**
   * Set only after a file that holds RESOURCES_KEY has been read; a missing file or key leaves it
   * false, so the load is retried on later lookups.
   */
  private boolean resourcesFileLoaded = false;
  /**
   * True means the file matches the in-memory positions. It starts true, so no write happens until
   * some position actually changes.
   */
  private boolean resourcesPositionFileUpdated = true;
  /**
   * Current positions, resource id to index. Its monitor is also the wait/notify signal for the
   * save thread.
   */
  final Map<String, Integer> resourcesPositionSettings = Collections.synchronizedMap(new HashMap<>());
  /**
   * Positions as last read from or written to the file. Its monitor guards both loading and
   * saving.
   */
  final Map<String, Integer> resourcesFilePositionSettings = Collections.synchronizedMap(new HashMap<>());
  final Set<Consumer<List<ShareableResource>>> positionCacheUpdateListeners = new HashSet<>();

  ResourcePositionCache() {
    // saves the positions each time triggerSaveSharedResourcesSettings notifies the settings map
    new NamedThread(() -> {
      while (true) {
        try {
          synchronized (resourcesPositionSettings) {
            // Blocks until triggerSaveSharedResourcesSettings notifies this same monitor, then
            // saves outside the lock.
            resourcesPositionSettings.wait();
          }
          saveSharedResourcesSettings();
        } catch (InterruptedException e) {
          // Restores the interrupt flag and keeps looping, so the thread runs for the life of the
          // JVM.
          Thread.currentThread().interrupt();
        }
      }
    }, "ShareableResourcePositionCache::saveSharedResourcesSettings").start();
  }

  public void setupEventHandler() {
    // Only DELETED changes matter here; each key is cast to ShareItem to read its resource id.
    ResourceCache.INSTANCE.addCacheUpdatedListener(resources -> resources.forEach(((resource1, cacheItemChange) -> {
      // we have removed the resource entirely, update the resources file:
      if (cacheItemChange == CacheItemChange.DELETED) {
        removeResourcePositionFromCache(getResourcePositionId((ShareItem) resource1));
      }
    })));
  }

  /**
   * Returns null when either the resource or its FolderKey metadata is null; callers treat null as
   * "no position".
   */
  private static String getResourcePositionId(final ShareItem resource) {
    if (resource == null) {
      return null;
    }
    final FolderKey sharedFolder = resource.getMetadata();
    return sharedFolder != null ? sharedFolder.getResourceId() : null;
  }

  private int getResourcePositionOnTree(final ShareItem resource) {
    return getResourcePositionOnTree(getResourcePositionId(resource));
  }

  /**
   * Returns 0 for a null id. Otherwise it seeds a missing id from the file, falling back to 0
   * (top). After that, later calls return the same stored value until the id is renumbered or
   * removed.
   */
  private int getResourcePositionOnTree(final String resourceId) {
    if (resourceId == null) {
      return 0;
    }

    loadSharedResourcesSettings();

    if (!resourcesPositionSettings.containsKey(resourceId)) {
      // take the saved position, or the top position if none was saved:
      resourcesPositionSettings.put(resourceId, resourcesFilePositionSettings.getOrDefault(resourceId, 0));
    }

    return resourcesPositionSettings.get(resourceId);
  }

  public void setResourcesPositionOnTree(final Collection<ShareItem> resources) {
    // Skips nulls and any ShareItem that is not a ShareableResource before delegating to the List
    // overload.
    setResourcesPositionOnTree(resources.stream().filter(Objects::nonNull).filter(ShareableResource.class::isInstance).map(ShareableResource.class::cast).toList());
  }

  public void setResourcesPositionOnTree(final List<ShareableResource> resources) {
    // AtomicInteger lets the lambda hand out 0, 1, 2… in list order. For example, [A, B, C] gets
    // A=0, B=1, C=2.
    final AtomicInteger position = new AtomicInteger(0);

    resources.forEach(resource -> setResourcePositionOnTree(resource, position.getAndIncrement()));

    // Listeners receive the same list that was just numbered, before the save is triggered.
    positionCacheUpdateListeners.forEach(listener -> listener.accept(resources));
    triggerSaveSharedResourcesSettings();
  }

  private void setResourcePositionOnTree(final ShareItem resource, final int position) {
    final String resourceId = getResourcePositionId(resource);
    if (resourceId == null) {
      return;
    }

    // if any of the positions changes, we should update the file:
    resourcesPositionFileUpdated &= getResourcePositionOnTree(resourceId) == position;
    resourcesPositionSettings.put(resourceId, position);
  }

  private void loadSharedResourcesSettings() {
    synchronized (resourcesFilePositionSettings) {
      if (resourcesFileLoaded) {
        return;
      }

      final Map<String, Object> map = JsonFileStore.getInstance().load(getResourcesFile());

      if (map == null || !map.containsKey(RESOURCES_KEY)) {
        return;
      }

      final Object resources = map.get(RESOURCES_KEY);
      if (resources instanceof Map<?, ?>) {
        ((Map<?, ?>) resources).forEach((resourceId, position) -> resourcesFilePositionSettings.put((String) resourceId, (Integer) position));
      }
      resourcesFileLoaded = true;
    }
  }

  private void saveSharedResourcesSettings() {
    synchronized (resourcesFilePositionSettings) {

      // Skips the write when nothing changed, or when there are no positions at all, so an empty
      // map never overwrites the file.
      if (resourcesPositionFileUpdated || resourcesPositionSettings.isEmpty()) {
        return;
      }

      final Map<String, Object> map = new HashMap<>();

      map.put(VERSION_KEY, FILE_VERSION);
      // The live synchronized map is handed to the store as the RESOURCES value next to the file
      // VERSION.
      map.put(RESOURCES_KEY, resourcesPositionSettings);

      JsonFileStore.getInstance().save(getResourcesFile(), map);

      // After a successful save, the file snapshot is replaced by the current positions and the
      // flag marks the file as up to date.
      resourcesFilePositionSettings.clear();
      resourcesFilePositionSettings.putAll(resourcesPositionSettings);
      resourcesPositionFileUpdated = true;
    }
  }

  private void triggerSaveSharedResourcesSettings() {
    synchronized (resourcesPositionSettings) {
      resourcesPositionSettings.notify();
    }
  }

  public void removeResourcePositionFromCache(final String resourcePositionString) {
    if (resourcePositionString == null) {
      return;
    }

    // Only the in-memory entry goes away; the file is rewritten from this map at a later save.
    resourcesPositionSettings.remove(resourcePositionString);
  }

  public void removeResourcePositionFromCache(final ShareableResource resource) {
    if (resource == null) {
      return;
    }

    removeResourcePositionFromCache(getResourcePositionId(resource));
  }

  /**
   * Sorts the resources by their position on the tree.
   */
  public Comparator<ShareItem> getComparator() {
    // Positions are boxed Integers compared naturally. Resources without a resource id, or with no
    // saved position, get 0 and sort first.
    return Comparator.comparing(this::getResourcePositionOnTree);
  }

  private Path getResourcesFile() {
    return AppPaths.getAppRoamingFile(FILE_NAME);
  }

  public void addCacheUpdatedListener(final Consumer<List<ShareableResource>> listener) {
    positionCacheUpdateListeners.add(listener);
  }

  public void removeCacheUpdatedListener(final Consumer<List<ShareableResource>> listener) {
    positionCacheUpdateListeners.remove(listener);
  }
}
