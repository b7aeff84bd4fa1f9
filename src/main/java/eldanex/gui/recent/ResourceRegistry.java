/*
 * Keeps five registries, one per resource kind, and merges each kind's items from a local store
 * with the items held in shared folders of one common folder storage. Each registry pairs a store
 * supplier with the kind it filters on. Each shared folder is represented by a local FolderItem
 * kept in a static map. Every listAll call fills that map, so root lookups first call
 * primary.listAll. Saves, edits, deletes and copies first find an item's root folder. Items under
 * a share go to the folder storage, the rest go through the registry's store, and successful store
 * changes run that registry's listeners.
 */
package eldanex.gui.recent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;

import t3.eldanex.gui.intellishell.ScriptBookmarkStore;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import t3.eldanex.gui.aggregation.AggregationBookmarkStore;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.eldanex.gui.sqltab.SqlBookmarkStore;
import app.model.FolderStorage;
import app.model.ResourcePositionCache;
import app.model.ResourceType;
import app.model.SpecificResourceType;
import app.model.ShareableResource;
import app.model.SharedItem;
import app.notification.SharingApi;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import t3.utils.findquery.SavedQuery;
import t3.utils.history.BookmarkState;
import app.utils.ListUtil;

public class ResourceRegistry {

    /**
     * Static and shared by all five registries: maps each local FolderItem that represents a
     * shared folder to its share. findOrCreate adds entries during every listAll. Root lookups, id
     * checks and findOrCreateFor read it.
     */
    private static final HashMap<FolderItem, SharedItem> entries = new HashMap<>();

    /**
     * The folder registry. Several static helpers always use it to walk parent chains, because
     * only folders can be parents. Its listAll also includes the local root and one folder per
     * share.
     */
    public static final ResourceRegistry primary = new ResourceRegistry(
            FolderBookmarkStore::getInstance, FolderItem.folderType()
    );
    /**
     * The registries below each pair a store supplier with a kind. The supplier is called on every
     * getProvider, so getInstance is asked each time rather than once.
     */
    public static final ResourceRegistry secondary = new ResourceRegistry(
            t3.utils.findquery.BookmarkStore::getInstance, SavedQuery.queryType()
    );
    public static final ResourceRegistry tertiary = new ResourceRegistry(
            SqlBookmarkStore::getInstance, SqlBookmark.defaultType()
    );
    public static final ResourceRegistry fallback = new ResourceRegistry(
            ScriptBookmarkStore::getInstance, ScriptHistoryEntry.scriptType()
    );
    /**
     * forKind checks the kinds in the order primary, quaternary, secondary, tertiary. Any kind
     * that none of them matches is routed to fallback.
     */
    public static final ResourceRegistry quaternary = new ResourceRegistry(
            AggregationBookmarkStore::getInstance, AggregationStageEntry.entryType()
    );

    /**
     * Called through getProvider on each use. It returns the local store whose copyItems, upsert,
     * replace and removeAll back this registry.
     */
    private final Supplier<BookmarkStore> source;
    /**
     * Compared against each resource's specific type to filter listAll. It is also how forKind and
     * saveMapped recognise a registry.
     */
    private final SpecificResourceType kind;

    /**
     * Static storage for the contents of shared folders, used by every registry. Items whose root
     * is a share are created, updated and deleted here instead of in the store.
     */
    private static final FolderStorage bookmarks = new FolderStorage(
            ResourceType.BOOKMARK
    );
    /**
     * Insertion-ordered and without duplicates. Adding the same Runnable twice registers it once.
     */
    private final Set<Runnable> listeners = new LinkedHashSet<>();

    private ResourceRegistry(Supplier<BookmarkStore> source, SpecificResourceType kind) {
        this.source = source;
        this.kind   = kind;
    }

    public static FolderItem getLocalRoot() {
        return FolderBookmarkStore.getInstance().getLocalFolder();
    }

    public static UUID getLocalRootId() {
        return getLocalRoot().getId();
    }

    /**
     * True for the local root's id and for the id of any share folder already registered in
     * entries. Shares that no listAll call has reached yet are not known here.
     */
    public static boolean isLocalOrKnown(UUID id) {
        if (id == null) return false;
        if (getLocalRootId().equals(id)) return true;
        // Any folder UUID that has a registered remote share is also valid.
        return entries.keySet().stream().anyMatch(f -> f.getId().equals(id));
    }

    private BookmarkStore getProvider() {
        return source.get();
    }

    /**
     * listAll returns a fresh list, so sorting it in place does not affect the stores. The
     * comparator reverses the arguments, which puts the newest modification time first.
     */
    public List<ShareableResource> listSorted() {
        List<ShareableResource> list = listAll();
        list.sort((a, b) -> b.getMetadata().getModifiedAt().compareTo(a.getMetadata().getModifiedAt()));
        return list;
    }

    /**
     * Each resource is passed through the cache so its content is loaded. Resources the cache
     * returns null for are dropped, so the result can be shorter than the input.
     */
    private List<HistoryItem> toResources(List<ShareableResource> items) {
        return items.stream()
                .map(ResourceCache.INSTANCE::ensureResourceContentIsCached)
                .filter(Objects::nonNull)
                .map(r -> (HistoryItem) r.getContent())
                .toList();
    }

    /**
     * Only the folder registry checks the local root and the share folders first. Any kind then
     * searches listAll by the id's string form and returns the cached content, or null when
     * caching fails.
     */
    public HistoryItem findById(UUID id) {
        if (id == null) return null;
        if (FolderItem.folderType().equals(kind)) {
            if (Objects.equals(id, getLocalRootId())) return getLocalRoot();
            for (FolderItem item : entries.keySet()) {
                if (Objects.equals(id, item.getId())) return item;
            }
        }
        ShareableResource remoteItem = findByIdString(id.toString());
        if (remoteItem != null) {
            ShareableResource hydrated = ResourceCache.INSTANCE.ensureResourceContentIsCached(remoteItem);
            return hydrated == null ? null : (HistoryItem) hydrated.getContent();
        }
        return null;
    }

    /** Finds the shared folder that owns the tree the given item lies in. */
    private static SharedItem findRootOf(HistoryItem origin) {
        return findRootFor(origin.toShareableResource());
    }

    /** Like findRootOf, but folders among the extra items are considered too. */
    private static SharedItem findRootWith(HistoryItem origin, Collection<HistoryItem> extra) {
        return findRootAmong(origin.toShareableResource(),
                extra.stream().map(HistoryItem::toShareableResource).toList());
    }

    private static SharedItem findRootFor(ShareableResource item) {
        return findRootAmong(item, Collections.emptyList());
    }

    /**
     * Walks from the child's parent upward through folders until it reaches one with no parent,
     * then returns the share whose folder id equals that topmost id. The index is built from
     * primary.listAll. Folders in extra are put in afterwards, so unsaved folders of the same
     * batch can be walked and override stored ones with the same id. Example: child under P, P
     * under S, S with no parent; if entries holds a folder with id S, its share is returned. A
     * missing link or an unshared top gives null.
     */
    private static SharedItem findRootAmong(ShareableResource child, Collection<ShareableResource> extra) {
        // An item with no parent sits at top level and belongs to no share.
        if (child.getMetadata().getParentId() == null) return null;
        Map<String, ShareableResource> index = new HashMap<>();
        primary.listAll().forEach(i -> index.put(i.getMetadata().getResourceId(), i));
        extra.forEach(e -> {
            // Only folders can be parents in the walk below
            if (e.getMetadata().isFolder()) index.put(e.getMetadata().getResourceId(), e);
        });

        ShareableResource parent = index.get(child.getMetadata().getParentId());
        while (parent != null && parent.getMetadata().getParentId() != null) {
            parent = index.get(parent.getMetadata().getParentId());
        }
        if (parent == null) return null;
        String parentId = parent.getMetadata().getResourceId();
        return entries.entrySet().stream()
                .filter(e -> e.getKey().getId().toString().equals(parentId))
                .findFirst()
                .map(Map.Entry::getValue)
                .orElse(null);
    }

    /**
     * id must not be null: the store check calls id.toString(). Besides the folder shortcuts, this
     * searches the shared-folder storage for any kind and then the raw store items, without
     * filtering on this registry's kind.
     */
    public boolean contains(UUID id) {
        if (FolderItem.folderType().equals(kind)) {
            if (Objects.equals(id, getLocalRootId())) return true;
            for (FolderItem item : entries.keySet()) if (Objects.equals(id, item.getId())) return true;
        }
        if (bookmarks.findResourceById(id.toString()) != null) return true;
        for (HistoryItem item : getProvider().copyItems()) {
            if (Objects.equals(id, item.getId())) return true;
        }
        return false;
    }

    /**
     * Saves the single item and then puts it last in its parent's order. The siblings are
     * collected and sorted by the position cache, the item's resource is appended, and all
     * positions are written back. Returns false for null or when nothing was saved.
     */
    public static boolean moveToTree(HistoryItem item, boolean forced) {
        if (item == null) return false;

        List<HistoryItem> items = partitionResources(List.of(item));

        if(!items.isEmpty()) {
            HistoryItem res = items.get(0);
            List<ShareableResource> resources = listChildrenSorted(res.getParentId());
            ShareableResource resource = res.toShareableResource();
            if(resource != null) {
                // The lock request is only made for a forced move into a tree whose root is a
                // share. Local items are never locked here.
                if(findRootOf(item) != null && forced) SharingApi.lockResource(String.valueOf(resource.getOwnerUuid()), resource.getObjectId().toHexString());
                resources.add(resource);
                ResourcePositionCache.INSTANCE.setResourcesPositionOnTree(resources);
            }
        }
        return !items.isEmpty();
    }

    /**
     * Saves the given items, grouped by kind. Items below a shared folder are
     * saved to that folder's storage, the others through their registry's
     * provider. Returns the items that were saved.
     */
    private static List<HistoryItem> partitionResources(Collection<HistoryItem> toSave) {
        Map<SharedItem, List<HistoryItem>> remoteGroups = new HashMap<>();
        Map<SpecificResourceType, List<HistoryItem>> byKind = new HashMap<>();
        // Groups by each item's specific type. Each group then goes to its registry via forKind,
        // and unknown types end up in fallback.
        toSave.forEach(item -> byKind.computeIfAbsent(item.toShareableResource().getMetadata().getSpecificType(), k -> new ArrayList<>()).add(item));

        List<HistoryItem> unmapped = new ArrayList<>();
        for (Map.Entry<SpecificResourceType, List<HistoryItem>> kind : byKind.entrySet()) {
            ResourceRegistry registry = forKind(kind.getKey());
            // The whole batch is passed as allToSave so that folders being saved in the same call
            // count as parents when the roots are looked up.
            unmapped.addAll(registry.resolveGroup(kind.getValue(), toSave, remoteGroups));
        }

        // Shared-folder batches are written only after every group has been sorted. Each batch
        // counts as saved as a whole when createResources reports success. No listeners are run
        // for these.
        for (Map.Entry<SharedItem, List<HistoryItem>> entry : remoteGroups.entrySet()) {
            SharedItem remoteRef = entry.getKey();
            List<HistoryItem> batch = entry.getValue();
            if (bookmarks.createResources(remoteRef, batch)) unmapped.addAll(batch);
        }
        return unmapped;
    }

    /**
     * Handles one group of items of the same kind: items below a shared folder are
     * queued in remoteGroups, the others are saved through the provider.
     * Returns the items saved through the provider.
     */
    private List<HistoryItem> resolveGroup(Collection<HistoryItem> groupItems,
                                                  Collection<HistoryItem> allToSave,
                                                  Map<SharedItem, List<HistoryItem>> remoteGroups) {
        List<HistoryItem> ownedItems = new ArrayList<>();
        if (groupItems == null || groupItems.isEmpty()) return ownedItems;

        for (HistoryItem item : groupItems) {
            // Each item is classified on its own, so one group can split between the store and
            // several shares.
            SharedItem remote = findRootWith(item, allToSave);
            if (remote == null) {
                if (getProvider().upsert(item)) ownedItems.add(item);
            } else {
                remoteGroups.computeIfAbsent(remote, k -> new ArrayList<>()).add(item);
            }
        }
        // Listeners run at most once per group, and only when at least one upsert succeeded.
        if (!ownedItems.isEmpty()) notifyListeners();
        return ownedItems;
    }

    /**
     * Picks one of four paths by whether the old and new item lie under a share. Both local: the
     * store replaces in place. Local to shared, or shared to local: the new item gets a fresh id
     * and is created in the new place, and the old one is removed only if that worked, so a
     * failure leaves the original untouched. Same share: updated in place. Different shares:
     * created in the new share, then deleted from the old one. Returns BOOKMARK_NOT_SAVED on
     * failure, else isEdited for the pair.
     */
    public BookmarkState applyEdit(HistoryItem origin, HistoryItem replace) {
        SharedItem originShared = findRootOf(origin);
        SharedItem replaceShared = findRootOf(replace);

        boolean saved;

        if(originShared == null && replaceShared == null) {
            saved = getProvider().replace(origin, replace);
        } else if(originShared == null) {
            // A new id is needed because the item is created anew in another storage rather than
            // replaced.
            replace = (HistoryItem) replace.copyWithNewId();
            saved = bookmarks.createResources(replaceShared, List.of(replace));

            if(saved) {
                getProvider().removeAll(List.of(origin));
            }
        } else if(replaceShared == null) {
            replace = (HistoryItem) replace.copyWithNewId();
            saved = getProvider().upsert(replace);

            if(saved) {
                bookmarks.deleteResources(originShared, List.of(origin.toShareableResource()));
            }
        } else {
            if(originShared.getId().equals(replaceShared.getId())) {
                ShareableResource item = origin.toShareableResource();
                item.setResource(replace);
                bookmarks.updateResources(replaceShared, List.of(item));
                // updateResources reports no result, so an in-share update counts as saved.
                saved = true;
            } else {
                replace = (HistoryItem) replace.copyWithNewId();
                saved = bookmarks.createResources(replaceShared, List.of(replace));

                if(saved) {
                    bookmarks.deleteResources(originShared, List.of(origin.toShareableResource()));
                }
            }
        }

        if (saved) notifyListeners();

        return saved ? BookmarkState.isEdited(origin, replace) : BookmarkState.BOOKMARK_NOT_SAVED;
    }

    /**
     * UUID.fromString throws IllegalArgumentException for text that is not a UUID.
     */
    public static ShareableResource findByString(String id) {
        return findResource(UUID.fromString(id));
    }

    /**
     * Cross-kind lookup: walks every registry in use and returns the first match.
     */
    public static HistoryItem findAnywhere(UUID id) {
        // Stops at the first registry that knows the id. The order is folder, secondary, fallback,
        // quaternary, tertiary. Each step may load content through the cache.
        HistoryItem result = primary.findById(id);
        if (result == null) result = secondary.findById(id);
        if (result == null) result = fallback.findById(id);
        if (result == null) result = quaternary.findById(id);
        if (result == null) result = tertiary.findById(id);
        return result;
    }

    /**
     * Same order as findAnywhere, but returns the raw resource without loading its content through
     * the cache.
     */
    public static ShareableResource findResource(UUID id) {
        ShareableResource result = primary.findInLocal(id);
        if (result == null) result = secondary.findInLocal(id);
        if (result == null) result = fallback.findInLocal(id);
        if (result == null) result = quaternary.findInLocal(id);
        if (result == null) result = tertiary.findInLocal(id);
        return result;
    }

    public static ResourceRegistry forKind(SpecificResourceType kind) {
        if (primary.kind.equals(kind)) return primary;
        if (quaternary.kind.equals(kind)) return quaternary;
        if (secondary.kind.equals(kind)) return secondary;
        return tertiary.kind.equals(kind) ? tertiary : fallback;
    }

    /**
     * Routes each resource to its kind's registry, where local items are removed from the store
     * and shared ones are queued by share. Each queued batch is then deleted from the folder
     * storage. Returns true if any single removal or deletion reported success; deleteAll is the
     * same call.
     */
    public static boolean saveAll(Collection<ShareableResource> resources) {
        Map<SharedItem, List<ShareableResource>> byRoot = new HashMap<>();
        Map<SpecificResourceType, List<ShareableResource>> groups = new HashMap<>();
        for (ShareableResource item : resources) {
            groups.computeIfAbsent(item.getMetadata().getSpecificType(), k -> new ArrayList<>()).add(item);
        }

        boolean saved = false;
        for (Map.Entry<SpecificResourceType, List<ShareableResource>> entry : groups.entrySet()) {
            ResourceRegistry registry = forKind(entry.getKey());
            saved |= registry.saveMapped(entry.getValue(), byRoot);
        }
        for (Map.Entry<SharedItem, List<ShareableResource>> entry : byRoot.entrySet()) {
            SharedItem folder = entry.getKey();
            List<ShareableResource> items = entry.getValue();
            saved |= bookmarks.deleteResources(folder, items);
        }
        return saved;
    }

    /**
     * Queues items under a share in the map passed in and removes the rest from this registry's
     * store. For the folder registry it first handles every subfolder and every item of the other
     * four kinds whose parent is one of the given folders or their subfolders, recursing into
     * primary for the subfolders. Only this registry's own removeAll decides the return value.
     * Results of the nested calls are not included.
     */
    private boolean saveMapped(Collection<ShareableResource> items, Map<SharedItem, List<ShareableResource>> byKind) {
        if (items == null || items.isEmpty()) return false;
        if (this.kind.equals(primary.kind)) {
            // For folders, the subfolders and the items of every kind below them are handled too.
            Set<ShareableResource> bookmarks = items.stream()
                    .map(i -> primary.listChildrenOf(UUID.fromString(i.getMetadata().getResourceId()), true))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            // The given folders' own ids are added so that items lying directly in them are
            // included, not only items in their subfolders.
            Set<String> ids = bookmarks.stream().map(i -> i.getMetadata().getResourceId()).collect(Collectors.toSet());
            ids.addAll(items.stream().map(i -> i.getMetadata().getResourceId()).toList());
            quaternary.saveMapped(quaternary.listAll().stream().filter(i -> ids.contains(i.getMetadata().getParentId())).toList(), byKind);
            secondary.saveMapped(secondary.listAll().stream().filter(i -> ids.contains(i.getMetadata().getParentId())).toList(), byKind);
            tertiary.saveMapped(tertiary.listAll().stream().filter(i -> ids.contains(i.getMetadata().getParentId())).toList(), byKind);
            fallback.saveMapped(fallback.listAll().stream().filter(i -> ids.contains(i.getMetadata().getParentId())).toList(), byKind);
            primary.saveMapped(bookmarks, byKind);
        }

        ArrayList<HistoryItem> resources = new ArrayList<>();

        items.forEach(item -> {
            SharedItem shared = findRootFor(item);
            if (shared == null) {
                resources.add((HistoryItem) item.getContent());
            } else {
                byKind.putIfAbsent(shared, new ArrayList<>());
                byKind.get(shared).add(item);
            }
        });

        // Called even when every item was queued for a share, in which case the list passed to
        // removeAll is empty.
        boolean saved = getProvider().removeAll(resources);
        if (saved) notifyListeners();
        return saved;
    }

    /**
     * The list is in the order quaternary, secondary, tertiary, fallback, folders. This differs
     * from the lookup order of findAnywhere.
     */
    public static List<ShareableResource> listEverything() {
        List<ShareableResource> all = new ArrayList<>();
        all.addAll(quaternary.listAll());
        all.addAll(secondary.listAll());
        all.addAll(tertiary.listAll());
        all.addAll(fallback.listAll());
        all.addAll(primary.listAll());
        return all;
    }

    /**
     * Siblings of every kind under one parent, ordered by the position cache. A null parentId
     * selects the items with no parent.
     */
    private static List<ShareableResource> listChildrenSorted(UUID parentId) {
        return listEverything().stream()
                .filter(i -> Objects.equals(i.getParentId(), parentId))
                .sorted(ResourcePositionCache.INSTANCE.getComparator())
                .collect(Collectors.toList());
    }

    public List<HistoryItem> listChildren(UUID parentId) {
        return toResources(listChildrenOf(parentId, false));
    }

    /** Keeps the non-folder items that do not lie below any of the given folders. */
    private static Set<HistoryItem> excludeDescendants(Set<? extends HistoryItem> parents, Set<HistoryItem> kept) {
        Set<HistoryItem> result = new HashSet<>();
        for (HistoryItem keep : kept) {
            if (!(keep instanceof FolderItem) && !hasAncestorIn(keep, parents)) {
                result.add(keep);
            }
        }
        return result;
    }

    /**
     * Builds a folder index from primary.listAll and climbs from the child's direct parent. It
     * compares each folder on the chain with the given folders and stops at the topmost folder,
     * the one whose parent is null, without comparing it. An item with no parent has no ancestors
     * and gives false.
     */
    private static boolean hasAncestorIn(HistoryItem child, Set<? extends HistoryItem> parents) {
        if (child.getParentId() == null) return false;
        List<String> parentIds = parents.stream()
                .map(HistoryItem::getId)
                .map(UUID::toString)
                .toList();
        Map<String, ShareableResource> index = new HashMap<>();
        primary.listAll().forEach(i -> index.put(i.getMetadata().getResourceId(), i));
        ShareableResource walk = index.get(child.getParentId().toString());
        while (walk != null && walk.getMetadata().getParentId() != null) {
            if (parentIds.contains(walk.getMetadata().getResourceId())) return true;
            walk = index.get(walk.getMetadata().getParentId());
        }
        return false;
    }

    /** Drops the folders that lie below other folders of the set. */
    private static void removeChildrenOf(Set<FolderItem> folders) {
        ArrayList<HistoryItem> toRemove = new ArrayList<>();
        folders.forEach(folder -> primary.listDescendants(folder.getId()).forEach(child -> {
            if (folders.contains(child)) toRemove.add(child);
        }));
        folders.removeAll(toRemove);
    }

    private List<HistoryItem> listDescendants(UUID parentId) {
        ArrayList<HistoryItem> all = new ArrayList<>();
        collectDescendants(parentId, all);
        return all;
    }

    /**
     * Adds this registry's direct children of parentId and then recurses through the folder
     * registry's child folders. The result is every item of this kind anywhere below parentId, and
     * recursion depth follows folder depth. A null parent yields nothing.
     */
    private void collectDescendants(UUID parentId, List<HistoryItem> out) {
        if (parentId == null) return;

        out.addAll(listChildren(parentId));

        for (HistoryItem item : primary.listChildren(parentId)) {
            collectDescendants(item.getId(), out);
        }
    }

    /**
     * Builds a fresh list on each call: the local root first (folder kind only), then the store
     * items of this kind, then, for each share, its folder (folder kind only) and its items of
     * this kind. Each share passes through findOrCreate, which registers it in entries and gives
     * its top-level items the folder's id as parent.
     */
    public List<ShareableResource> listAll() {
        List<ShareableResource> list = new ArrayList<>();
        if (FolderItem.folderType().equals(kind)) list.add(getLocalRoot().toShareableResource());
        getProvider().copyItems().stream()
                .map(HistoryItem::toShareableResource)
                .filter(r -> kind.equals(r.getMetadata().getSpecificType()))
                .forEach(list::add);
        bookmarks.getAllFolderResources().forEach((key, items) -> {
            List<ShareableResource> filtered = items.stream().filter(r -> kind.equals(r.getMetadata().getSpecificType())).toList();
            FolderItem folder = findOrCreate(key, filtered);
            if (FolderItem.folderType().equals(kind)) list.add(folder.toShareableResource());
            list.addAll(filtered);
        });
        return list;
    }

    private ShareableResource findInLocal(UUID id) {
        return findByIdString(id.toString());
    }

    private ShareableResource findByIdString(String id) {
        return listAll().stream()
                .filter(r -> r.getMetadata().getResourceId().equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Two absent parents are equal. Otherwise the UUID's string form is compared with the stored
     * text.
     */
    private static boolean sameId(UUID parentId, String resourceParentId) {
        if (parentId == null) return resourceParentId == null;
        return Objects.equals(parentId.toString(), resourceParentId);
    }

    /**
     * Direct children of this kind. With deep set, it also adds every descendant folder, each
     * followed by that folder's own deep children.
     */
    private List<ShareableResource> listChildrenOf(UUID parentId, boolean deep) {
        List<ShareableResource> items = listAll();
        ArrayList<ShareableResource> match = new ArrayList<>();
        items.stream()
                .filter(i -> sameId(parentId, i.getMetadata().getParentId()))
                .forEach(match::add);
        if (deep) primary.listAll().stream()
                .filter(i -> sameId(parentId, i.getMetadata().getParentId()))
                .forEach(i -> {
                    match.add(i);
                    match.addAll(listChildrenOf(UUID.fromString(i.getMetadata().getResourceId()), true));
                });
        return match;
    }

    /**
     * Copy mode (allForce) creates a folder with a new id under parentId, maps the original to it,
     * copies its non-folder children with new ids, and recurses into its subfolders. Subfolders
     * share one fresh name list per level. Move mode restores the original id, so the clone
     * replaces the original in place with the new parent and name. It saves at once, reports the
     * result, and returns an empty map so nothing is saved again later.
     */
    private static Map<HistoryItem, HistoryItem> copyRecursive(FolderItem originFolder,
                                                               UUID parentId, boolean allForce, List<String> names,
                                                               BiConsumer<Pair<HistoryItem, Boolean>, Pair<HistoryItem, Boolean>> result, AtomicBoolean init) {
        Map<HistoryItem, HistoryItem> map = new LinkedHashMap<>();
        FolderItem copyFolder = originFolder.cloneWithNewId();
        if(parentId != null) copyFolder.setParentId(parentId);
        // The name must differ from existing folder names under the target parent and from names
        // already picked in this batch. Adding it to names afterwards keeps later siblings of the
        // batch from reusing it.
        copyFolder.setName(nameFor(primary, copyFolder, parentId, false, names, null));
        names.add(copyFolder.getName());

        if (allForce) {
            List<HistoryItem> allItems = listAllStores(originFolder);
            List<HistoryItem> folderItems = primary.listChildren(originFolder.getId());

            map.put(originFolder, copyFolder);
            map.putAll(copyList(allItems, copyFolder.getId(), new HashMap<>(), true, init));

            ArrayList<String> childNames = new ArrayList<>();

            folderItems.forEach(item ->
                    map.putAll(copyRecursive((FolderItem) item, copyFolder.getId(), true, childNames, result, init)));
        } else {
            copyFolder.setId(originFolder.getId());
            BookmarkState state = primary.applyEdit(originFolder, copyFolder);
            // The flag can only go from true to false. It stays true only when it was already true
            // and this save succeeded.
            init.set(init.get() && state.isSaved());
            result.accept(new Pair<>(originFolder, false), new Pair<>(copyFolder, state.isSaved()));
        }

        return map;
    }

    public static List<HistoryItem> listAllStores(FolderItem parent) {
        List<HistoryItem> allItems = new ArrayList<>();
        allItems.addAll(secondary.listChildren(parent.getId()));
        allItems.addAll(quaternary.listChildren(parent.getId()));
        allItems.addAll(tertiary.listChildren(parent.getId()));
        allItems.addAll(fallback.listChildren(parent.getId()));
        return allItems;
    }

    /**
     * Copies everything with new ids, because init is true, into each item's current parent.
     * Results are discarded by the no-op callback. The AtomicBoolean starts false, and since it is
     * only ever ANDed with save results it stays false.
     */
    public static List<HistoryItem> copyAll(Collection<HistoryItem> all) {
        if(all.isEmpty()) return Collections.emptyList();
        // The root of any one item is taken as the origin root of all of them.
        SharedItem originRoot = findRootOf(all.stream().findAny().get());
        HashMap<HistoryItem, UUID> items = new HashMap<>();
        all.forEach(e -> items.put(e, e.getParentId()));
        return copyAllMapped(items, null, originRoot, (a, b) -> {}, new HashMap<>(), true, new AtomicBoolean());
    }

    /**
     * Two roots match only when both are absent or both present with equal ids.
     **/
    private static boolean differsInRoot(SharedItem a, SharedItem b) {
        // Used to decide between moving and copying: a changed root forces a copy.
        if (a == null && b == null) return false;
        if (a != null && b == null) return true;
        if (a == null) return true;
        return !a.getId().equals(b.getId());
    }

    /**
     * Copies a set of {@code resource -> originalParentId} pairs preserving hierarchy,
     * into {@code targetParentId} or, when that is null, into each item's own parent.
     * Items are routed to the registry owning their kind and names are made unique via
     * {@code nameFor}. An item is moved instead of copied when its root matches
     * {@code originRoot}, {@code init} is false and the item is movable.
     */
    public static List<HistoryItem> copyAllMapped(Map<HistoryItem, UUID> items, UUID targetParentId,
                                                  SharedItem originRoot, BiConsumer<Pair<HistoryItem, Boolean>, Pair<HistoryItem, Boolean>> result,
                                                  Map<UUID, UUID> topLevelNames, boolean init, AtomicBoolean initialize) {

        // Each folder's destination is targetParentId when given, otherwise the folder's current
        // parent.
        Map<FolderItem, UUID> onlyFolders = new HashMap<>();
        new HashMap<>(items).forEach((item, parent) -> {
            if (item.isFolder()) onlyFolders.put((FolderItem) item, targetParentId != null ? targetParentId : parent);
        });

        // The non-folder items that do not lie below a selected folder. Those that do are copied
        // together with their folder.
        Set<HistoryItem> foldersToNest = excludeDescendants(onlyFolders.keySet(), items.keySet());

        Map<HistoryItem, UUID> onlyItems = new HashMap<>();
        new HashMap<>(items).forEach((item, parent) -> {
            if (foldersToNest.contains(item)) onlyItems.put(item, targetParentId != null ? targetParentId : parent);
        });

        // Runs after onlyFolders has been used as the parents set above. From here on it holds
        // only the highest selected folders.
        removeChildrenOf(onlyFolders.keySet());

        Map<HistoryItem, HistoryItem> itemResult = new LinkedHashMap<>();
        ArrayList<String> names = new ArrayList<>();

        // A folder is copied when its root differs from originRoot, when init is set, or when it
        // is not movable. Otherwise it is moved in place by copyRecursive.
        onlyFolders.forEach((folder, parentId) -> {
            SharedItem folderRoot = findRootOf(folder);
            boolean changedRoot = differsInRoot(folderRoot, originRoot);
            itemResult.putAll(copyRecursive(folder, parentId, changedRoot || init || !folder.isMovable(),
                    names, result, initialize));
        });

        onlyItems.forEach((item, parentId) -> {
            SharedItem itemRoot = findRootOf(item);
            boolean changedRoot = differsInRoot(itemRoot, originRoot);
            itemResult.putAll(copyList(List.of(item), parentId, topLevelNames, changedRoot || init || !item.isMovable(),
                    initialize));
        });

        // The returned list is whatever partitionResources reports as saved. Moved items were
        // already saved inside copyRecursive or copyList and do not appear in itemResult.
        List<HistoryItem> notSaved = partitionResources(itemResult.values());
        // For each copy, the callback gets the original with a flag that is true only if the copy
        // was saved, init is false and the original is movable, and the copy with its saved flag.
        // Only the flags set here and in the move paths affect initialize.
        itemResult.forEach((k, v) -> {
            boolean saved = notSaved.contains(v);
            initialize.set(initialize.get() && saved);
            result.accept(new Pair<>(k, saved && !init && k.isMovable()), new Pair<>(v, saved));
        });

        return notSaved;
    }

    private static Map<HistoryItem, HistoryItem> copyList(List<HistoryItem> list, UUID parentId,
                                                         Map<UUID, UUID> names,
                                                         boolean allForce, AtomicBoolean initialize) {
        LinkedHashMap<HistoryItem, HistoryItem> map = new LinkedHashMap<>();
        // Tracks names chosen in this call per (resource type, parent) pair. Copies are not saved
        // yet, so listAll cannot see them, and without this two copies could receive the same
        // name.
        HashMap<Pair<SpecificResourceType, UUID>, List<String>> globalNames = new HashMap<>();

        list.forEach(item -> {
            // copy() keeps the id, so with allForce false the edit below replaces the original in
            // place. copyWithNewId makes an independent copy.
            HistoryItem copyItem = allForce ? (HistoryItem) item.copyWithNewId() : (HistoryItem) item.copy();
            if(parentId != null) copyItem.setParentId(parentId);
            var group = Pair.create(copyItem.getResourceType(), copyItem.getParentId());

            UUID targetParentId = null;

            // names maps an item id to a resource id that should not count as a name clash. That
            // resource is filtered out in nameFor.
            if(names.containsKey(item.getId())) {
                targetParentId = names.get(item.getId());
            }

            copyItem.setName(nameFor(copyItem.getResourceKind(), copyItem, parentId, allForce, globalNames.computeIfAbsent(group, e -> new ArrayList<>()), targetParentId));
            globalNames.get(group).add(copyItem.getName());

            // Copies are returned so the caller can save them together. Moves are saved
            // immediately through the item's own registry and are left out of the map.
            if (allForce) {
                map.put(item, copyItem);
                return;
            }

            BookmarkState state = item.getResourceKind().applyEdit(item, copyItem);
            initialize.set(initialize.get() && state.isSaved());
        });

        return map;
    }

    /**
     * The registry parameter shadows the static folder registry, so clashes are checked only among
     * resources of the given registry. When parentId is null, the item's current parent is used.
     * In move mode the item's own resource is excluded, so it does not clash with its current
     * name. Example: under a parent that already holds "Report", with "Report" also passed in
     * globalNames, uniqueName receives both and returns a name not in that list.
     */
    private static String nameFor(ResourceRegistry primary, HistoryItem item, UUID parentId, boolean allForce, List<String> globalNames, UUID targetParentId) {
        // Collects the names already used under the effective parent and makes the item's name unique among them.
        UUID resolvedParentId = parentId == null ? item.getParentId() : parentId;
        String targetParentKey = resolvedParentId == null ? null : resolvedParentId.toString();
        List<String> names = primary.listAll().stream()
                .filter(r -> Objects.equals(r.getMetadata().getParentId(), targetParentKey)
                        && (allForce || !Objects.equals(r.getMetadata().getResourceId(), item.getId().toString())))
                .filter(r -> targetParentId == null || !Objects.equals(r.getMetadata().getResourceId(), targetParentId.toString()))
                .map(ShareItem::getName)
                .collect(Collectors.toList());

        names.addAll(globalNames);
        return ListUtil.uniqueName(item.getName(), names);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run synchronously on the calling thread, in the order they were added.
     */
    private void notifyListeners() {
        listeners.forEach(Runnable::run);
    }

    /**
     * Name matching ignores case, and the first match in listChildren order wins. Children whose
     * content could not be loaded are never found.
     */
    public HistoryItem findChildByName(String name, UUID parentId) {
        return listChildren(parentId).stream()
                .filter(e -> e.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Same case-insensitive match as findChildByName, but on raw resources, so it does not depend
     * on loading content.
     */
    public ShareableResource findResourceByName(String name, UUID parentId) {
        return listChildrenOf(parentId, false).stream()
                .filter(e -> e.getName().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns the folder standing for the shared item, creating it with an id derived
     * from the share's ObjectId, and hangs the top-level resources below it.
     */
    private static FolderItem findOrCreate(SharedItem shared, List<ShareableResource> resources) {
        // The share is matched by its id rather than by equals. An existing folder is reused, and
        // only its name is refreshed.
        Optional<FolderItem> opt = entries.entrySet().stream()
                .filter(e -> e.getValue().getId().equals(shared.getId()))
                .map(Map.Entry::getKey)
                .findFirst();

        FolderItem item;

        if(opt.isEmpty()) {
            item = new FolderItem(shared.getName(), Instant.now());
            // The folder id is derived from the share's id bytes, so the same share gives the same
            // UUID again. If that UUID is already used by another share folder or by the local
            // root, the id assigned by the FolderItem constructor is kept.
            UUID id = UUID.nameUUIDFromBytes(shared.getId().toByteArray());
            if (entries.keySet().stream().noneMatch(e -> e.getId().equals(id)) && !getLocalRootId().equals(id)) {
                item.setId(id);
            }
        } else {
            item = opt.get();
        }

        entries.put(item, shared);
        item.setName(shared.getName());

        // Only top-level resources are re-parented. For unloaded resources the metadata is
        // changed, for loaded ones the content. Resources that already have a parent keep it.
        resources.forEach(res -> {
            if(res.getMetadata().getParentId() == null) {
                if(res.getContent() == null) {
                    res.getMetadata().setParentId(item.getId().toString());
                } else {
                    ((HistoryItem) res.getContent()).setParentId(item.getId());
                }
            }
        });

        return item;
    }

    /**
     * This lookup matches by equals on the share, not by id as findOrCreate does. A miss creates
     * or refreshes the folder with no resources to re-parent.
     */
    public static FolderItem findOrCreateFor(SharedItem item) {
        return entries.entrySet().stream()
                .filter(e -> e.getValue().equals(item)).map(Map.Entry::getKey)
                .findFirst()
                .orElseGet(() -> findOrCreate(item, new ArrayList<>()));
    }


    // Further names callers use for the lookups and saves above.

    /** Deletes the given resources; see saveAll. */
    public static boolean deleteAll(Collection<ShareableResource> resources) {
        // Removes local items from their stores and shared ones from the folder storage, through
        // the same path as saveAll.
        return saveAll(resources);
    }

    public HistoryItem find(UUID id) {
        return findById(id);
    }

    public HistoryItem findByName(String name, UUID parentId) {
        return findChildByName(name, parentId);
    }

    public HistoryItem findExisting(String name, UUID parentId) {
        return findChildByName(name, parentId);
    }

    /**
     * Null when the id is unknown or belongs to a non-folder item.
     */
    public FolderItem findFolder(UUID id) {
        HistoryItem item = findById(id);
        return item instanceof FolderItem ? (FolderItem) item : null;
    }

    /** The items of this kind, most recently changed first. */
    public List<ShareableResource> getRecentItems() {
        return listSorted();
    }

    /** Saves the item, read-only when asked to. */
    public static boolean saveItem(HistoryItem item, boolean readOnly) {
        // The read lock is set on the item before it is saved. The save runs with forced false, so
        // moveToTree never requests a sharing lock here.
        item.setReadLock(readOnly);
        return moveToTree(item, false);
    }

    /**
     * Same four-way storage choice and result as applyEdit.
     */
    public BookmarkState update(HistoryItem origin, HistoryItem replace) {
        return applyEdit(origin, replace);
    }
}
