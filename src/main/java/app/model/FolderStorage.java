package app.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.notification.SharingApi;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.roles.CopyCredentialsOption;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.utils.TextUtils2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.SwtUtils;

/**
 * Provides a typed API to load and store resources within a shared folder.
 *
 * <p>Offers batch creation, update, delete, and synchronization of the resources of one
 * resource type.
 */
public class FolderStorage {

  /**
   * Compared by identity with each cached resource's type, so only resources of exactly this type
   * are listed, created, updated or deleted by this storage.
   */
  private final ResourceType provider;

  /**
   * Constructs a FolderStorage for the specified resource type.
   *
   * @param provider the resource type this storage handles
   */
  public FolderStorage(ResourceType provider) {
    this.provider = provider;
  }

  /**
   * Retrieves all resources of this storage type from a given folder.
   *
   * @param folder the shared folder to query
   * @return a list of resources belonging to this folder and matching the resource type
   */
  public List<Resource2> listResources(SharedItem folder) {
    // Children are read from the resource cache, so the folder's contents are cached first.
    // Otherwise uncached children would come back null and be dropped silently by the filter
    // below.
    ResourceCache.INSTANCE.ensureResourceContentsAreCached(folder, provider);
    return folder.getChildren().stream()
        .map(ResourceCache.INSTANCE::getResource)
        .filter(Objects::nonNull)
        .filter(k -> k.getType() == provider)
        .map(ShareableResource::getResource)
        .filter(Objects::nonNull)
        .map(p -> p)
        .toList();
  }

  /**
   * Retrieves all resources of this storage type across all shared folders.
   *
   * @return a map from {@link SharedItem} to its associated resources list
   */
  public Map<SharedItem, List<Resource2>> getResourcesBySharedFolder() {
    // A LinkedHashMap keeps the order returned by getSharedFolders, which the find methods depend
    // on for first-match results.
    Map<SharedItem, List<Resource2>> resourcesBySharedFolder = new LinkedHashMap<>();
    List<SharedItem> sharedFolders = FolderCache.INSTANCE.getSharedFolders();
    for (SharedItem sharedFolder : sharedFolders) {
      List<Resource2> resources = listResources(sharedFolder);
      resourcesBySharedFolder.put(sharedFolder, resources);
    }
    return resourcesBySharedFolder;
  }

  /**
   * Retrieves the shareable resources of this storage type from a given folder.
   *
   * @param folder the shared folder to query
   * @return a list of shareable resources belonging to this folder and matching the resource type
   */
  public List<ShareableResource> getFolderResources(SharedItem folder) {
    // Unlike listResources, this does not fill the cache first, so only children that are already
    // cached are returned.
    return folder.getChildren().stream()
        .map(ResourceCache.INSTANCE::getResource)
        .filter(Objects::nonNull)
        .filter(k -> k.getType() == provider)
        .toList();
  }

  /**
   * Retrieves the shareable resources of this storage type across all shared folders.
   *
   * @return a map from {@link SharedItem} to its associated shareable resources list
   */
  public Map<SharedItem, List<ShareableResource>> getAllFolderResources() {
    Map<SharedItem, List<ShareableResource>> resourcesBySharedFolder = new LinkedHashMap<>();
    List<SharedItem> sharedFolders = FolderCache.INSTANCE.getSharedFolders();
    for (SharedItem sharedFolder : sharedFolders) {
      List<ShareableResource> resources = getFolderResources(sharedFolder);
      resourcesBySharedFolder.put(sharedFolder, resources);
    }
    return resourcesBySharedFolder;
  }

  /**
   * Finds a resource by its specific type and resource ID across all folders.
   *
   * @param specificType the specific type to match
   * @param resourceId   the resource ID to match
   * @return the matching resource, or null if not found
   */
  public ShareableResource findResourceByTypeAndId(String specificType, String resourceId) {
    // The first match wins, in shared-folder order and then child order. Every call rebuilds the
    // full map, so the cost grows with the total number of resources in all folders.
    List<ShareableResource> allResources = getAllFolderResources().values().stream()
        .flatMap(List::stream)
        .toList();

    for (ShareableResource resource : allResources) {
      if (Objects.equals(resource.getMetadata().getSpecificType(), specificType)
          && Objects.equals(resource.getMetadata().getResourceId(), resourceId)) {
        return resource;
      }
    }

    return null;
  }

  /**
   * Finds a resource by its ID across all shared folders.
   *
   * @param resourceId the resource ID to match
   * @return the matching resource, or null if not found
   */
  public ShareableResource findResourceById(String resourceId) {
    List<ShareableResource> allResources = getAllFolderResources().values().stream()
        .flatMap(List::stream)
        .toList();

    // When the same resource ID appears in several folders, the one in the earliest folder is
    // returned.
    for (ShareableResource resource : allResources) {
      if (Objects.equals(resource.getMetadata().getResourceId(), resourceId)) {
        return resource;
      }
    }

    return null;
  }

  /**
   * Creates one or more resources in the specified folder.
   *
   * @param folder    the target shared folder
   * @param resources the resources to create
   * @return true if successful, false otherwise
   */
  public boolean createResources(SharedItem folder, List<? extends Resource2> resources) {

    // An empty list counts as success, so syncResources still goes on to update and delete.
    if (resources.isEmpty()) {
      return true;
    }

    var folderId = folder.getId().toHexString();
    List<ShareableResource> shareableResources = resources.stream()
        .map(Resource2::getResource)
        .toList();
    // toMap throws on duplicate keys, and two resources without a local ID both map to null. This
    // runs before the try, so that exception reaches the caller instead of the error dialog.
    Map<String, Resource2> uuid2item = resources.stream()
        .collect(Collectors.toMap(Resource2::getIdString, Function.<Resource2>identity()));

    try {

      var batch = SharingApi.createResources(folderId, new ArrayList<ShareItem>(shareableResources));

      folder.withChildren(children -> batch.forEach(k -> {

        // This check stops an object ID that is already listed from being added to the folder's
        // children a second time.
        if (!children.contains(k.getObjectId().toHexString())) {
          children.add(k.getObjectId().toHexString());
        }
        ResourceCache.INSTANCE.cacheResource(k);

        // The server reports the local ID as metadata resourceId. Matching on it links each
        // created server copy back to its Resource2.
        if (uuid2item.containsKey(k.getMetadata().getResourceId())) {
          uuid2item.get(k.getMetadata().getResourceId()).setResource(k);
        }
      }));

      return true;

    } catch (Exception e) {

      Logger.error(e);

      // If the exception message is a JSON object, its "message" field is shown. Any other message
      // falls back to the generic connectivity text.
      var body = parseJsonObject(e.getMessage());

      // The dialog is opened through the SWT display thread, because this method may run on
      // another thread.
      SwtUtils.syncExecOnDisplay(() -> MessageDialogs.showError(AppWindow.getShell(),
          TextUtils2.pluralize("Error creating resource", resources.size()),
          body == null || !body.has("message") ? "It wasn't possible to create the resource, please check your internet connection."
              : body.getAsJsonPrimitive("message").getAsString()
      ));
      return false;
    }
  }

  /**
   * Returns null for any text that does not parse as a JSON object, including a null message.
   */
  private JsonObject parseJsonObject(String json) {
    try {
      return new JsonParser().parse(json).getAsJsonObject();
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Updates one or more resources.
   *
   * @param folder    the target shared folder
   * @param resources the updated resources
   */
  public void updateResources(SharedItem folder, List<ShareableResource> resources) {

    if (resources.isEmpty()) {
      return;
    }

    var folderId = folder.getId().toHexString();

    // Each resource is sent in its own request. A null result leaves that resource's cache entry
    // and link unchanged, and no error is reported.
    resources.forEach(k -> {
      var updated = SharingApi.updateResource(folderId, k);
      if (updated != null) {
        ResourceCache.INSTANCE.cacheResource(updated);
        if (k.getResource() != null) {
          k.getResource().setResource(updated);
        }
      }
    });
  }

  /**
   * Deletes one or more resources from the specified folder.
   *
   * @param folder    the target shared folder
   * @param resources the resources to delete
   * @return true if the resources were deleted, false otherwise
   */
  public boolean deleteResources(SharedItem folder, List<ShareableResource> resources) {

    // An empty list returns false here, while createResources returns true for an empty list.
    // syncResources ignores this result.
    if (resources.isEmpty()) {
      return false;
    }

    var folderId = folder.getId().toHexString();
    // Resources that have no object ID are left out. Duplicates are removed so the request and the
    // local removal list each ID only once.
    var uuids = resources.stream()
        .map(ShareableResource::getObjectId).filter(Objects::nonNull).map(ObjectId::toHexString)
        .distinct().toList();

    if (SharingApi.deleteResources(folderId, uuids)) {
      // Local children and cached positions change only after the server confirms the delete.
      folder.withChildren(children -> children.removeAll(uuids));

      uuids.forEach(ResourcePositionCache.INSTANCE::removeResourcePositionFromCache
      );

      return true;
    }
    return false;
  }

  /**
   * Merges a collection of resources into the folder.
   *
   * @param folder            the folder to update
   * @param resourcesToMerge the resources to integrate
   */
  public void addResources(SharedItem folder,
                           Collection<Resource2> resourcesToMerge) {

    var children = folder.getChildren();

    // Local IDs are added before the parent check. A resource whose parent is in the same batch
    // therefore keeps that parent.
    children.addAll(resourcesToMerge.stream().map(Resource2::getIdString).toList());

    // A resource whose parent is not a child of the folder, or that has no parent, is attached
    // directly to the folder.
    resourcesToMerge.stream().filter(k -> !children.contains(k.getParentIdString())).forEach(
        k -> k.setParentId(folder.getUuid()));

    syncResources(folder, resourcesToMerge);
  }

  /**
   * Synchronizes local resources with those from the server.
   *
   * @param folder            the folder to synchronize
   * @param resourcesToImport the local resources expected to be present
   */
  public void syncResources(SharedItem folder, Collection<Resource2> resourcesToImport) {

    var importIds = resourcesToImport.stream().map(Resource2::getIdString).toList();

    var deletedResources = new ArrayList<ShareableResource>();
    var updatedResources = new ArrayList<ShareableResource>();

    // Existing children of this type are split into two groups. Those whose resourceId is in the
    // import are updated, and all others are deleted. After a full sync the folder holds exactly
    // the imported set.
    folder.getChildren().stream()
        .map(ResourceCache.INSTANCE::getResource).filter(Objects::nonNull)
        .filter(k -> k.getType() == provider)
        .forEach(k -> {
              if (importIds.contains(k.getMetadata().getResourceId())) {
                updatedResources.add(k);
              } else {
                deletedResources.add(k);
              }
            }
        );

    var updatedResourceIds = updatedResources.stream().map(k -> k.getMetadata().getResourceId())
        .toList();

    // Build list of resources to create (not present on server)
    var resourcesToCreate = resourcesToImport.stream()
        .filter(k -> !updatedResourceIds.contains(k.getIdString())).toList();

    // Create new resources on server
    if (!createResources(folder, resourcesToCreate)) {
      // If creation fails, the method stops before updating or deleting. A failed create therefore
      // never removes existing resources.
      return;
    }

    updateResources(folder, updatedResources);
    deleteResources(folder, deletedResources);
  }

  /**
   * Re-maps parent IDs of {@link Resource2} objects based on a folder ID mapping.
   *
   * <p>For each {@link Resource2} in the list, this method checks whether its parent ID
   * exists as a key in the mapping. If present, the parent ID is replaced with its mapped value.
   * If no mapping exists, the fallback UUID is assigned instead.</p>
   *
   * @param resources    the list of {@link Resource2} objects to update
   * @param childToItem  a mapping from original folder IDs to the IDs of their copies
   * @param fallbackUuid the UUID to use as the parent if no mapping exists
   */
  private static void remapParentIds(List<Resource2> resources,
                                     Map<UUID, UUID> childToItem,
                                     UUID fallbackUuid) {
    // Example: a copied folder with old ID a1 gets new ID a2. A child whose parent is a1 becomes a
    // child of a2. A child with no parent, or with a parent that was not copied in this batch, is
    // moved to fallbackUuid.
    for (Resource2 resource : resources) {
      UUID oldParent = resource.getParentId();
      resource.setParentId(oldParent == null
          ? fallbackUuid
          : childToItem.getOrDefault(oldParent, fallbackUuid));
    }
  }

  /**
   * Commits pending changes for a set of resource nodes into a {@link SharedItem}.
   *
   * <p>For each {@link ContainerNode} in the provided map:</p>
   * <ul>
   *   <li>Loads its asynchronous content into a {@link Resource2} instance.</li>
   *   <li>Creates a copy of the resource instance and applies any credential instructions.</li>
   *   <li>Adds the copied resource to the internal list of resources to be committed.</li>
   *   <li>If the original resource is a folder, maps its old local ID to the new ID
   *   for later parent reference resolution.</li>
   * </ul>
   *
   * <p>After processing all nodes, if any resources were added, the method resolves
   * parent-child relationships and commits the resources to the provided {@link SharedItem}.</p>
   *
   * @param nodeToCopy a map of container nodes to their corresponding credential copy instructions
   * @param parentItem the target {@link SharedItem} where resources will be committed
   */
  public static void commitPendingChanges(Map<?, CopyCredentialsOption> nodeToCopy,
                                          SharedItem parentItem) {

    // Maps each original folder's local ID to its copy's local ID, so children can be re-pointed
    // at the copies.
    Map<java.util.UUID, java.util.UUID> folderIdMap = new HashMap<>();
    var resourcesToMerge = new ArrayList<Resource2>();

    for (Map.Entry<?, CopyCredentialsOption> pair : nodeToCopy.entrySet()) {
      // Entries whose key is not a ContainerNode are skipped without notice.
      if (pair.getKey() instanceof ContainerNode t) {
        // join blocks the calling thread for each node in turn. A failed load ends the whole
        // commit with a CompletionException.
        var originalResource = (Resource2) t.loadContentAsync().join();
        var copiedResource = originalResource.createInstance();
        // Credential options are applied only to the copy, never to the original resource.
        pair.getValue().apply(copiedResource);
        resourcesToMerge.add(copiedResource);
        if (originalResource.isFolder()) {
          folderIdMap.put(originalResource.getLocalId(), copiedResource.getLocalId());
        }
      }
    }

    if (!resourcesToMerge.isEmpty()) {
      // Parent IDs must point into the target before deduplication, because duplicates are judged
      // partly by parent ID.
      remapParentIds(resourcesToMerge, folderIdMap, parentItem.getUuid());
      new FolderStorage(null).addResources(parentItem, mergeDuplicates(resourcesToMerge));
    }
  }

  /* The same operations under the names the bookmark and connection stores use. */

  /**
   * Drops repeated resources (same local id) and merges folders with the same parent and name
   * (ignoring case): the first one is kept and the children of the others move into it.
   */
  static List<Resource2> mergeDuplicates(List<Resource2> resources) {
    Map<String, Resource2> byId = new LinkedHashMap<>();
    Map<String, Resource2> foldersByKey = new HashMap<>();
    Map<UUID, UUID> replacedFolders = new HashMap<>();
    for (Resource2 resource : resources) {
      String id = resource.getIdString();
      if (id != null && byId.containsKey(id)) {
        continue;
      }
      if (resource.isFolder()) {
        String key = resource.getParentId() + "/" + TextUtils2.toStringOrEmpty(resource.getName()).trim().toLowerCase();
        Resource2 kept = foldersByKey.get(key);
        if (kept != null) {
          replacedFolders.put(resource.getLocalId(), kept.getLocalId());
          continue;
        }
        foldersByKey.put(key, resource);
      }
      byId.put(id == null ? UUID.randomUUID().toString() : id, resource);
    }
    List<Resource2> result = new ArrayList<>(byId.values());
    for (Resource2 resource : result) {
      UUID parent = resource.getParentId();
      int guard = 0;
      while (parent != null && replacedFolders.containsKey(parent) && guard++ < replacedFolders.size()) {
        parent = replacedFolders.get(parent);
      }
      if (!Objects.equals(parent, resource.getParentId())) {
        resource.setParentId(parent);
      }
    }
    return result;
  }
}
