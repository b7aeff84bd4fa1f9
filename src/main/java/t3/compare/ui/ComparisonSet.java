/*
 * Holds the TreeDiffRow comparisons between source and target collections, the source and target
 * connection-ID lists, and a color palette passed to each row it creates. The tree views ask it
 * whether a collection node is part of a comparison, and the table view gets it through
 * sortAndRefresh after a sort by ComparisonComparator. A saved set comes back through fromMap as
 * rows built from configs alone. restoreComparisons then expands the named databases, hands them
 * to a RestoreMonitor on its own thread, and its callback swaps in rows rebuilt with live
 * TreeItems. toMap and fromMap give a versioned map form, which copy uses for a deep copy.
 */
package t3.compare.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldSelection;
import app.compare.treeview.TreeDiffRow;
import app.utils.NamedThread;
import app.utils.TreeItemFinder;
import app.utils.gui.ColorUtil;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.widgets.SwtUtils;

/**
 * A set of comparison configurations between source and target collections.
 */
public class ComparisonSet {

    /**
     * toMap writes this under the "version" key. fromMap reads 2 as the current layout and any
     * other value, including a missing key, as the legacy one.
     */
    private static final int FORMAT_VERSION = 2;

    public ComparisonSet () {
        // Each set builds its palette at once, so rows added later can be given colors from it.
        initColorPalette();
    }

    /**
     * Each row is copied through TreeDiffRow.copy into a new row. The two connection-ID lists are
     * assigned by reference, so both sets share them.
     */
    public ComparisonSet (ComparisonSet pComparisonSet) {
        this();
        for (TreeDiffRow ce : (List<TreeDiffRow>) pComparisonSet.comparisons) {
            comparisons.add(new TreeDiffRow(ce.copy()));
        }
        // Copy connection IDs from source
        this.sourceConnectionIds = pComparisonSet.sourceConnectionIds;
        this.targetConnectionIds = pComparisonSet.targetConnectionIds;
    }

    // Connection IDs for this comparison set (can be multiple)
    private List<UUID> sourceConnectionIds;
    /**
     * Both lists are null in a set made with the no-argument constructor. toMap writes null as an
     * empty list, and both fromMap readers always set non-null lists.
     */
    private List<UUID> targetConnectionIds;

    public List<UUID> getSourceConnectionIds() { return sourceConnectionIds; }
    public List<UUID> getTargetConnectionIds() { return targetConnectionIds; }
    /**
     * The setters store the caller's list object itself, so later changes to it show up here.
     */
    public void setSourceConnectionIds(List<UUID> ids) { this.sourceConnectionIds = ids; }
    public void setTargetConnectionIds(List<UUID> ids) { this.targetConnectionIds = ids; }

    /**
     * Filled by initColorPalette. The same list object is passed to every TreeDiffRow created
     * here, and initColorPalette refills it in place rather than replacing it.
     */
    private final List colorPalette = new ArrayList();                // List of Color objects
    /**
     * Raw list of TreeDiffRow entries. Methods here cast each element to TreeDiffRow, and toMap
     * casts to ComparisonConfig, so anything else stored through setComparisons fails at those
     * casts.
     */
    private List comparisons = new ArrayList();
    /**
     * Monitor that cancelRestore kills and then sets to null. transient leaves it out of Java
     * serialization.
     */
    private transient RestoreMonitor restoreTask = null;

    /**
     * Refills the palette with 24 colors. Each channel adds 0, 25 or 50 to its base (188, 182,
     * 170), then subtracts the theme offset and is clamped at 0.
     */
    public void initColorPalette() {
        colorPalette.clear();
        // The theme offset lowers every channel by the same amount, and Math.max keeps each result
        // at 0 or above.
        int offset = ThemeSettings.instance.getIconOffset();
        int width = 25;
        int r1Base = 188, g1Base = 182, b1Base = 170;
        int r1Width = 2*width, g1Width = 2*width, b1Width = 2*width;
        int r1Cnt = 2, g1Cnt = 2, b1Cnt = 2;
        for (int x1 = 0 ; x1 <= 1 ; x1++) {
            for (int x2 = 0 ; x2 <= 1 ; x2++) {
                for (int x3 = 0 ; x3 <= 1 ; x3++) {
                    for (int y1 = r1Cnt-1 ; y1 >= 0 ; y1--) {
                        for (int y2 = g1Cnt-1 ; y2 >= 0 ; y2--) {
                            for (int y3 = b1Cnt-1 ; y3 >= 0 ; y3--) {
                                // A channel may take the 50 step (y = 1) or the 25 step (x = 1)
                                // but not both. That leaves three choices per channel and 27
                                // combinations.
                                if ((y1 == 1 && x1 == 1) ||
                                        (y2 == 1 && x2 == 1) ||
                                        (y3 == 1 && x3 == 1)) { continue; }
                                // Drops the three combinations where all channels take the same
                                // step, leaving 24. For example, x all 0 and y = 1, 1, 0 with
                                // offset 0 gives rgb(238, 232, 170), the first color added.
                                if (y1 == y2 && y2 == y3 && x1 == x2 && x2 == x3) {
                                    continue;
                                }
                                colorPalette.add(ColorUtil.rgb(
                                        Math.max(0, r1Base+r1Width*y1+width*x1-offset),
                                        Math.max(0, g1Base+g1Width*y2+width*x2-offset),
                                        Math.max(0, b1Base+b1Width*y3+width*x3-offset)));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when every collection of the database is the left item's data of some row, invalid rows
     * included. It stops at the first collection without a match, and a database with no
     * collections gives true.
     */
    public boolean containsAllSourceConfigs (DatabaseNode pDb)
    {
        boolean containsAll = true;
        Iterator i = pDb.getCollections().iterator();
        while (i.hasNext()) {
            CollectionNode3 node = (CollectionNode3)i.next();
            boolean contains = false;
            Iterator j = comparisons.iterator();
            while (j.hasNext()) {
                TreeDiffRow entry = (TreeDiffRow)j.next();
                if (node.equals(entry.getLeftItem().getData())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                containsAll = false;
                break;
            }
        }
        return containsAll;
    }

    /**
     * Checks one node against valid rows only: true as soon as a valid row's left item holds this
     * node as data.
     */
    public boolean hasSourceItem(CollectionNode3 pNode) {
        Iterator i = getActiveComparisons().iterator();
        while (i.hasNext()) {
            TreeDiffRow entry = (TreeDiffRow)i.next();
            if (pNode.equals(entry.getLeftItem().getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by path, not by identity, against both sides of each valid row. A node whose path
     * equals either a source or a target collection's path counts.
     */
    public boolean containsNamedSource(CollectionNode3 pNode) {
        String examinedPath = pNode.getPath();
        Iterator i = getActiveComparisons().iterator();
        while (i.hasNext()) {
            TreeDiffRow entry = (TreeDiffRow)i.next();
            TreeItem sourceItem = entry.getLeftItem();
            // A disposed or null left item ends the whole search with false, even if a later row
            // would match.
            if (SwtUtils.isWidgetDisposedOrNull(sourceItem)) {
                return false;
            }
            CollectionNode3 sourceDNode = (CollectionNode3)sourceItem.getData();
            String sourcePath = sourceDNode.getPath();
            if (examinedPath.equals(sourcePath)) {
                return true;
            }
            TreeItem targetItem = entry.getRightItem();
            // The right item is checked only after the left path failed to match, and a dead right
            // item also ends the search with false.
            if (SwtUtils.isWidgetDisposedOrNull(targetItem)) {
                return false;
            }
            CollectionNode3 targetDNode = (CollectionNode3)targetItem.getData();
            String targetPath = targetDNode.getPath();
            if (examinedPath.equals(targetPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers the target collections whose names equal a source collection name, then requires
     * each to be the right item of a valid row. For example, source {a, b} and target {b, c} gives
     * [b], so the result is true only if a valid row targets b. An empty common set gives true.
     */
    public boolean hasMatchingNames (DatabaseNode pSource, DatabaseNode pTarget) {
        List commonSourceNodes = new ArrayList();
        Iterator j = pSource.getCollections().iterator();
        while (j.hasNext()) {
            CollectionNode3 sourceNode = (CollectionNode3)j.next();
            Iterator k = pTarget.getCollections().iterator();
            while (k.hasNext()) {
                CollectionNode3 targetNode = (CollectionNode3)k.next();
                // Objects.equals lets two null names match. A target is added once for each source
                // sharing its name.
                if (Objects.equals(sourceNode.getName(), targetNode.getName())) {
                    commonSourceNodes.add(targetNode);
                }
            }
        }

        boolean containsAll = true;
        Iterator i = commonSourceNodes.iterator();
        while (i.hasNext()) {
            CollectionNode3 node = (CollectionNode3)i.next();
            boolean contains = false;
            Iterator l = getActiveComparisons().iterator();
            while (l.hasNext()) {
                TreeDiffRow entry = (TreeDiffRow)l.next();
                TreeItem targetItem = entry.getRightItem();
                // Rows whose right item is gone are skipped rather than failing the check.
                if (SwtUtils.isWidgetDisposedOrNull(targetItem)) {
                    continue;
                }
                if (node.equals(targetItem.getData())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                containsAll = false;
                break;
            }
        }
        return containsAll;
    }

    /**
     * Unlike hasSourceItem, this scans all rows, invalid ones included, and compares the node with
     * the right item's data.
     */
    public boolean hasTargetItem(CollectionNode3 pNode) {
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            TreeDiffRow entry = (TreeDiffRow)i.next();
            if (pNode.equals(entry.getRightItem().getData())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add a new comparison entry to the list.
     */
    public void addComparison(TreeItem pSourceItem, TreeItem pTargetItem) {
        // No duplicates
        Iterator j = getActiveComparisons().iterator();
        // The duplicate check covers valid rows only and compares both TreeItems with equals. An
        // invalid row with the same pair does not block a new one.
        while (j.hasNext()) {
            TreeDiffRow entry = (TreeDiffRow)j.next();
            if (entry.getLeftItem().equals(pSourceItem) &&
                    entry.getRightItem().equals(pTargetItem)) {
                return;
            }
        }
        // The row is appended unsorted and is given the shared palette. The caller needs
        // sortAndRefresh to order it and show it in the table.
        comparisons.add(new TreeDiffRow(pSourceItem, "{}", "{}", //$NON-NLS-1$ //$NON-NLS-2$
                pTargetItem, "{}", "{}", //$NON-NLS-1$ //$NON-NLS-2$
                true, null, FieldSelection.ALL_FIELDS,
                null, null, colorPalette));
    }

    /**
     * Sorts the comparisons and refreshes the comparison table.
     */
    public void sortAndRefresh(TableViewer pComparisonTable) {
        // Sorts the list in place, which changes the indexes the row painter reads. setInput then
        // gives the viewer this same list object.
        Collections.sort(comparisons, new ComparisonComparator(this));
        pComparisonTable.setInput(comparisons);
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this set.
     */
    public List getComparisons() {
        return comparisons;
    }

    /**
     * Takes the given list as is. Later changes to it by the caller affect this set.
     */
    public void setComparisons (List pComparisons) {
        comparisons = pComparisons;
    }

    /**
     * @return a new list of the valid comparisons
     */
    public List getActiveComparisons () {
        // Builds a new list on each call, so callers can change the set while iterating the
        // result. Rows whose isValid is false are left out.
        return (List) comparisons.stream().filter(c -> ((TreeDiffRow) c).isValid()).collect(Collectors.toList());
    }

    /**
     * Returns the first valid row whose left item passes isWidgetAlive and holds this node.
     * Returns null for a null node or when nothing matches.
     */
    public TreeDiffRow findSourceComparison (CollectionNode3 pNode) {
        if (pNode == null) return null;
        for (TreeDiffRow cfg : (List<TreeDiffRow>) getActiveComparisons()) {
            TreeItem item = cfg.getLeftItem();
            if (SwtUtils.isWidgetAlive(item) && pNode.equals(item.getData())) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Same search as findSourceComparison, done on each valid row's right item.
     */
    public TreeDiffRow findTargetComparison (CollectionNode3 pNode) {
        if (pNode == null) return null;
        for (TreeDiffRow cfg : (List<TreeDiffRow>) getActiveComparisons()) {
            TreeItem item = cfg.getRightItem();
            if (SwtUtils.isWidgetAlive(item) && pNode.equals(item.getData())) {
                return cfg;
            }
        }
        return null;
    }

    /**
     * Scans all rows, valid or not, for the first whose left item holds the node, skipping rows
     * that lack either item. It resets both items' backgrounds to the list background color and
     * removes that one row.
     */
    public void removeSourceComparison (CollectionNode3 pNode) {
        if (pNode == null) return;
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            TreeDiffRow ce = (TreeDiffRow)i.next();
            if (ce.getLeftItem()!=null && ce.getRightItem()!=null &&
                pNode.equals(ce.getLeftItem().getData())) {
                ce.getLeftItem().setBackground(
                        ce.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                ce.getRightItem().setBackground(
                        ce.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                // Removing through the iterator avoids a ConcurrentModificationException. The
                // break stops after one match even if more rows share the node.
                i.remove();
                break;
            }
        }
    }

    /**
     * Same as removeSourceComparison, but the match is made on the right item's data.
     */
    public void removeTargetComparison (CollectionNode3 pNode) {
        if (pNode == null) return;
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            TreeDiffRow ce = (TreeDiffRow)i.next();
            if (ce.getLeftItem()!=null && ce.getRightItem()!=null &&
                    pNode.equals(ce.getRightItem().getData())) {
                ce.getLeftItem().setBackground(
                        ce.getLeftItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                ce.getRightItem().setBackground(
                        ce.getRightItem().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                i.remove();
                break;
            }
        }
    }

    /**
     * Unlike the node-based removals, this leaves the tree item colors unchanged and removes the
     * first row equal to the argument.
     */
    public void removeComparison(TreeDiffRow ce) {
        comparisons.remove(ce);
    }

    /**
     * Does nothing when no monitor is held. Otherwise it kills the monitor and clears the field,
     * so a second call does nothing.
     */
    public void cancelRestore() {
        if (restoreTask != null) {
            restoreTask.kill();
            restoreTask = null;
        }
    }

    /**
     * Cancels any restore, then removes each row through removeComparison while iterating a
     * snapshot copy. It rebuilds the palette and sets the now empty list as the table input.
     */
    public void clear(TableViewer pComparisonTable) {
        cancelRestore();
        List tmpComparisons = new ArrayList(comparisons);
        Iterator i = tmpComparisons.iterator();
        while (i.hasNext()) {
            TreeDiffRow ce = (TreeDiffRow)i.next();
            removeComparison(ce);
        }
        initColorPalette();
        sortAndRefresh(pComparisonTable);
    }

    /**
     * Restores the comparisons in the comparison table. The databases they refer to are expanded
     * and loaded in the background; once they are loaded, the comparisons are rebuilt with
     * fresh tree items.
     */
    public void restoreComparisons (final TreeViewer sourceViewer, final TreeViewer targetViewer,
                                    final TableViewer comparisonTable, final Composite pContainer) {
        RestoreMonitor task = new RestoreMonitor(sourceViewer.getTree().getDisplay());
        final List sourceDatabases = new ArrayList();
        final List targetDatabases = new ArrayList();
        // For each row, finds the source and target database items by connection ID and database
        // name, expands each database and its view store, and queues it for the monitor. A
        // database used by several rows is queued once per row, since plain lists keep repeats.
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            TreeDiffRow ce = (TreeDiffRow)i.next();
            CollectionConfig sourceConfig = ce.getSourceConfig();
            TreeItem item = TreeItemFinder.findItem(sourceViewer.getTree().getItems(),
                    sourceConfig.getConnectionId(), sourceConfig.getDatabaseName());
            // instanceof also rejects null data, so only database nodes are expanded and queued.
            if (item!= null && item.getData() instanceof DatabaseNode) {
                DatabaseNode sourceDb = (DatabaseNode)item.getData();
                sourceViewer.setExpandedState(sourceDb, true);
                sourceViewer.setExpandedState(sourceDb.getViewStore(), true);
                sourceDatabases.add(sourceDb);
            }
            CollectionConfig targetConfig = ce.getTargetConfig();
            TreeItem item2 = TreeItemFinder.findItem(targetViewer.getTree().getItems(),
                    targetConfig.getConnectionId(), targetConfig.getDatabaseName());
            if (item2 != null && item2.getData() instanceof DatabaseNode) {
                DatabaseNode targetDatabase = (DatabaseNode)item2.getData();
                targetViewer.setExpandedState(targetDatabase, true);
                targetViewer.setExpandedState(targetDatabase.getViewStore(), true);
                targetDatabases.add(targetDatabase);
            }
        }
        // Refreshes both trees once, after all expansion flags have been set.
        sourceViewer.refresh();
        targetViewer.refresh();

        task.setSourceJobs(sourceDatabases);
        task.setTargetJobs(targetDatabases);

        // When the monitor calls back: it stops if the source tree is disposed, rebuilds rows from
        // the current list and re-sorts the table. It then redraws both trees.
        task.setCallback(() -> {
            if (sourceViewer.getTree().isDisposed()) {
                return;
            }

            // rebuildComparisons casts each current row to ComparisonConfig and reads its
            // settings, so every row must be one.
            List result = rebuildComparisons(sourceViewer, targetViewer, comparisons);

            // rebuildComparisons returns one row per input, so the result is empty only when the
            // list was empty. The list object is kept and only its contents are swapped, so
            // holders of getComparisons see the new rows.
            if (!result.isEmpty()) {
                comparisons.clear();
                comparisons.addAll(result);
            }
            sortAndRefresh(comparisonTable);
            sourceViewer.getTree().redraw();
            targetViewer.getTree().redraw();
        });

        // Starts the monitor on its own named thread. This method returns without waiting for it.
        Thread t = new NamedThread(task, "ComparisonSet::restoreComparisons"); //$NON-NLS-1$
        t.start();
    }

    /**
     * Rebuilds TreeDiffRow objects with fresh TreeItem references from ComparisonConfig objects.
     * This is used to restore database/collection selections from saved ComparisonConfig data.
     *
     * @param sourceViewer the source database tree viewer
     * @param targetViewer the target database tree viewer
     * @param configs the list of ComparisonConfig objects to restore
     * @return a list of TreeDiffRow objects with the found TreeItem references
     */
    public List rebuildComparisons(TreeViewer sourceViewer, TreeViewer targetViewer, List configs) {
        List result = new ArrayList();
        // Each element must be a ComparisonConfig, or the cast throws ClassCastException.
        for (Object obj : configs) {
            ComparisonConfig cfg = (ComparisonConfig) obj;
            CollectionConfig sourceConfig = cfg.getSourceConfig();
            CollectionConfig targetConfig = cfg.getTargetConfig();

            // Restore source TreeItem reference using connectionId
            TreeItem sourceItem = TreeItemFinder.findItem(sourceViewer.getTree().getItems(),
                cfg.getSourceConfig().getConnectionId(), sourceConfig.getDatabaseName(), sourceConfig.getCollectionName());

            // Restore target TreeItem reference using connectionId
            TreeItem targetItem = TreeItemFinder.findItem(targetViewer.getTree().getItems(),
                cfg.getTargetConfig().getConnectionId(), targetConfig.getDatabaseName(), targetConfig.getCollectionName());

            // A row is built even when an item lookup finds nothing, so the result holds one row
            // per config in input order, each with this set's palette.
            TreeDiffRow entry = new TreeDiffRow(
                sourceItem,
                sourceConfig,
                targetItem,
                targetConfig,
                cfg.isMatchOnId(),
                cfg.getMatchFields(),
                cfg.getCompareMode(),
                cfg.getComparisonFields(),
                cfg.getIgnoredFields(),
                cfg.getBatchSize(),
                cfg.isNumbersEqual(),
                cfg.isCompareFloatsWithTolerance(),
                cfg.getFloatComparisonTolerance(),
                colorPalette,
                cfg.isTreatNullAsMissing()
            );
            result.add(entry);
        }
        return result;
    }

    /**
     * Generate a display string for comparisons
     * @return formatted string with arrows between source and target
     */
    public String toDisplayString() {
        // Writes a header, then one line per row in list order. For example, one row gives
        // "Comparisons:\nA.db.c->B.db.c", and an empty list gives just "Comparisons:".
        StringBuilder result = new StringBuilder();
        result.append("Comparisons:");
        for (Object obj : comparisons) {
            TreeDiffRow ce = (TreeDiffRow) obj;
            CollectionConfig sourceConfig = ce.getSourceConfig();
            CollectionConfig targetConfig = ce.getTargetConfig();
            result.append("\n");
            result.append(sourceConfig.getConnectionName());
            result.append(".");
            result.append(sourceConfig.getDatabaseName());
            result.append(".");
            result.append(sourceConfig.getCollectionName());
            result.append("->");
            result.append(targetConfig.getConnectionName());
            result.append(".");
            result.append(targetConfig.getDatabaseName());
            result.append(".");
            result.append(targetConfig.getCollectionName());
        }
        return result.toString();
    }

    // ========== Serialization Methods ==========

    /**
     * Create a deep copy of this ComparisonSet.
     */
    public ComparisonSet copy() {
        // Deep copy via serialization roundtrip
        Map serialized = toMap();
        // toMap always writes version 2, so fromMapV2 rebuilds the rows through the
        // TreeDiffRow(config) constructor. This set's TreeItems are not carried over.
        return fromMap(serialized);
    }
    
    /**
     * Serialize this ComparisonSet to a Map.
     * @return Map representation with version and ComparisonConfig data
     */
    public Map toMap() {
        Map map = new HashMap();
        map.put("version", FORMAT_VERSION); //$NON-NLS-1$

        // Serialize connection IDs to strings
        List sourceIds = new ArrayList();
        // A null ID list is written as an empty list, so fromMapV2 can always iterate it.
        if (sourceConnectionIds != null) {
            Iterator i = sourceConnectionIds.iterator();
            while (i.hasNext()) {
                UUID id = (UUID) i.next();
                sourceIds.add(id.toString());
            }
        }
        map.put("sourceConnectionIds", sourceIds);

        List targetIds = new ArrayList();
        if (targetConnectionIds != null) {
            Iterator i = targetConnectionIds.iterator();
            while (i.hasNext()) {
                UUID id = (UUID) i.next();
                targetIds.add(id.toString());
            }
        }
        map.put("targetConnectionIds", targetIds);

        List configMaps = new ArrayList();
        // Rows are written in the current list order, each through ComparisonConfig.toMap.
        Iterator i = comparisons.iterator();
        while (i.hasNext()) {
            // Each entry is cast to ComparisonConfig, so TreeDiffRow must be a subtype of it.
            ComparisonConfig ce = (ComparisonConfig) i.next();
            configMaps.add(ce.toMap());
        }
        map.put("comparisonConfigs", configMaps); //$NON-NLS-1$

        return map;
    }

    /**
     * Reconstruct a ComparisonSet from a Map.
     * Supports the current format (version 2) and the legacy format with single connection IDs.
     * @param map Map representation
     * @return ComparisonSet instance with populated comparisons
     */
    public static ComparisonSet fromMap(Map map) {
        // A missing key means the legacy layout. The cast needs an Integer, so a version stored as
        // a Long throws ClassCastException.
        int version = (Integer) map.getOrDefault("version", 1); //$NON-NLS-1$

        // Only exactly 2 selects the current reader. Values 1, 3 or anything else go to fromMapV1.
        if (version == 2) {
            return fromMapV2(map);
        }

        return fromMapV1(map);
    }

    /**
     * Reconstruct from version 2 format (current).
     */
    private static ComparisonSet fromMapV2(Map map) {
        // All three list keys must be present. A missing key gives null, and the iterator call
        // then throws NullPointerException.
        ComparisonSet set = new ComparisonSet();

        // Deserialize connection IDs from map
        List sourceIds = new ArrayList();
        List sourceIdStrings = (List) map.get("sourceConnectionIds");
        Iterator i = sourceIdStrings.iterator();
        while (i.hasNext()) {
            String idString = (String) i.next();
            // UUID.fromString throws IllegalArgumentException for a malformed ID, which aborts the
            // whole load.
            sourceIds.add(UUID.fromString(idString));
        }
        set.setSourceConnectionIds(sourceIds);

        List targetIds = new ArrayList();
        List targetIdStrings = (List) map.get("targetConnectionIds");
        i = targetIdStrings.iterator();
        while (i.hasNext()) {
            String idString = (String) i.next();
            targetIds.add(UUID.fromString(idString));
        }
        set.setTargetConnectionIds(targetIds);

        List comparisons = new ArrayList();
        List configMaps = (List) map.get("comparisonConfigs"); //$NON-NLS-1$
        Iterator j = configMaps.iterator();
        while (j.hasNext()) {
            Map configMap = (Map) j.next();
            // The strict reader is used here, while the legacy reader calls fromMap with the
            // set-wide IDs.
            ComparisonConfig config = ComparisonConfig.fromMapStrict(configMap);
            // Create TreeDiffRow without SWT TreeItem (will be restored later)
            comparisons.add(new TreeDiffRow(config));
        }
        set.setComparisons(comparisons);

        return set;
    }

    /**
     * Reconstruct from the legacy format with a single source and target connection ID.
     */
    private static ComparisonSet fromMapV1(Map map) {
        // Legacy maps hold at most one ID per side. Each becomes a one-element list, or an empty
        // list when the key is absent.
        ComparisonSet set = new ComparisonSet();

        List sourceIds = new ArrayList();
        UUID sourceId = null;
        if (map.containsKey("sourceConnectionId")) {
            sourceId = UUID.fromString((String) map.get("sourceConnectionId"));
            sourceIds.add(sourceId);
        }
        set.setSourceConnectionIds(sourceIds);

        List targetIds = new ArrayList();
        UUID targetId = null;
        if (map.containsKey("targetConnectionId")) {
            targetId = UUID.fromString((String) map.get("targetConnectionId"));
            targetIds.add(targetId);
        }
        set.setTargetConnectionIds(targetIds);

        List comparisons = new ArrayList();
        // comparisonConfigs must be present here too, or iterator() throws NullPointerException.
        List configMaps = (List) map.get("comparisonConfigs"); //$NON-NLS-1$
        Iterator j = configMaps.iterator();
        while (j.hasNext()) {
            Map configMap = (Map) j.next();
            // The single IDs, null when absent, are passed to ComparisonConfig.fromMap for every
            // config.
            ComparisonConfig config = ComparisonConfig.fromMap(configMap, sourceId, targetId);
            comparisons.add(new TreeDiffRow(config));
        }
        set.setComparisons(comparisons);

        return set;
    }

}
