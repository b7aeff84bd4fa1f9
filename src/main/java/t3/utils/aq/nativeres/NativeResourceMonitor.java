/*
 * Builds an always-on-top window that shows native resource allocations as a tree of stack frames,
 * kept in step with a NativeResourceTracker. Each refresh takes the tracker's traces and drops
 * those that touch this package. It turns the rest into a CallNode tree with buildTraceTree and
 * may skip a chain of single-child roots. It then merges the result into a persistent
 * StackTraceNode model, so only added, removed or recounted nodes reach the TreeViewer. Tool
 * items, key shortcuts and small listener classes call back into the on* handlers, which run under
 * a wait cursor. While auto update is on, a 750 ms display timer repeats the snapshot.
 */
package t3.utils.aq.nativeres;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.utils.Clipboard2;
import app.utils.actions.ShortcutListeners;
import app.utils.actions.ShortcutTable;
import app.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class NativeResourceMonitor {

    final Shell shell;
    final TreeViewer treeViewer;

    private boolean autoUpdate;
    private boolean hideSingleRoots;
    private boolean invertTraces;
    private boolean showHotSpotsOnly;
    boolean compactView;
    /**
     * Both are filled by saveWindowState and read by exitCompactMode; savedSize keeps its older
     * value when the shell was maximized at save time.
     */
    private Point savedSize;
    private boolean wasMaximized;

    /**
     * Packed size of the shell, used both as the shell's minimum size and as the size compact view
     * shrinks to.
     */
    private final Point minimumSize;

    /**
     * True only while enterCompactMode or exitCompactMode change the shell size themselves.
     */
    boolean resizing;

    private final ToolBar toolBar;
    private final ToolBar compactToolBar;
    private final ToolItem updateItem;
    private final ToolItem autoUpdateItem;
    private final ToolItem clearBaselineItem;
    private final ToolItem hideRootsItem;
    private final ToolItem invertTracesItem;
    private final ToolItem hotSpotsItem;
    final ToolItem compactItem;

    private final NativeResourceTracker monitor;

    /**
     * Prefix strings kept in natural order; a frame whose class name starts with any of them is
     * passed as true in the fourth StackTraceNode constructor argument.
     */
    private final List packagePrefixes;

    public NativeResourceMonitor(Shell parentShell, NativeResourceTracker monitor, Set set) {
        this.monitor = monitor;
        // Copies the given set, so later addPackagePrefix calls leave the caller's set unchanged.
        packagePrefixes = new ArrayList<>(set);
        packagePrefixes.sort(Comparator.naturalOrder());
        shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.ON_TOP);
        shell.setText("SWT Native Resource Monitor By Example Labs");
        shell.setImage(IconRegistry2.getIcon(GuiIcon.Search));
        shell.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
        shell.addShellListener(new CloseConfirmListener(this));

        Composite toolBarHolder = new Composite(shell, SWT.NONE);
        toolBarHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(5, 0).margins(2, 2, 3, 2).build());
        toolBarHolder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarHolder);
        toolBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
        compactToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(toolBarHolder);
        compactToolBar.setLayoutData(LayoutDataBuilder.createDefault().grab(false, false).build());
        // Every shell activation on the display re-checks for a modal shell; the filter is removed
        // on dispose so the display stops calling into a closed dialog.
        Listener listener = (e -> updateToolBarsEnabled());
        Display display = this.monitor.getDisplay();
        display.addFilter(SWT.Activate, listener);
        shell.addDisposeListener(e -> display.removeFilter(SWT.Activate, listener));

        Composite treeHolder = new Composite(shell, SWT.NONE);
        treeHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        treeHolder.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        // Replaces the grid layout set just above, because only the last setLayout counts; the
        // column weights below are resolved by this layout.
        TreeColumnLayout layout = new TreeColumnLayout();
        treeHolder.setLayout(layout);

        // The flags are set before the tool items are built, because the items read them for their
        // initial enabled and selection states.
        autoUpdate = true;
        hideSingleRoots = true;
        invertTraces = false;
        showHotSpotsOnly = false;
        compactView = false;
        resizing = false;

        treeViewer = new TreeViewer(treeHolder, SWT.BORDER | SWT.H_SCROLL | SWT.FULL_SELECTION);
        // Nothing expands on its own; expansion comes from expandPaths after each merge and from
        // double-clicks.
        treeViewer.setAutoExpandLevel(0);
        // Hash lookup lets remove, add and update find items by element, so each StackTraceNode's
        // equals and hashCode must stay stable while it is in the viewer.
        treeViewer.setUseHashlookup(true);

        treeViewer.getTree().setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());
        treeViewer.getTree().setLinesVisible(false);
        treeViewer.getTree().setHeaderVisible(true);

        Menu menu = new Menu(treeViewer.getTree());
        menu.addMenuListener(new MenuShownListener(this));

        treeViewer.getTree().setMenu(menu);
        treeViewer.getTree().addControlListener(new LayoutOnResizeListener(this, treeHolder));

        // suppress the native focus rectangle when items are erased
        treeViewer.getTree().addListener(SWT.EraseItem, event -> event.detail &= ~SWT.FOCUSED);

        // A double-click toggles the first selected node by exactly one level and leaves the
        // expansion state deeper down untouched.
        treeViewer.addDoubleClickListener(event -> {
            if (event.getSelection() instanceof StructuredSelection) {
                Object firstElement = ((StructuredSelection) event.getSelection()).getFirstElement();
                if (firstElement != null) {
                    if (treeViewer.getExpandedState(firstElement)) {
                        treeViewer.collapseToLevel(firstElement, 1);
                    } else {
                        treeViewer.expandToLevel(firstElement, 1);
                    }
                }
            }
        });

        ColumnViewerToolTipSupport.enableFor(treeViewer);
        treeViewer.setContentProvider(new StackTreeContentProvider(this));
        TreeViewerColumn column = new TreeViewerColumn(treeViewer, SWT.NONE);
        // The weights 10 and 1 split the width about ten to one: a 1100 pixel tree gives roughly
        // 1000 pixels to the element column and 100 to Count.
        layout.setColumnData(column.getColumn(), new ColumnWeightData(10));
        column.getColumn().setText("Allocation Stack Element");
        StyledLabelProvider labelProvider = new StyledLabelProvider(this);
        column.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
        column.getColumn().addSelectionListener(new SortByElementListener(this, column));

        TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.NONE);
        column1.getColumn().setAlignment(SWT.RIGHT);
        layout.setColumnData(column1.getColumn(), new ColumnWeightData(1));
        column1.getColumn().setText("Count");
        column1.setLabelProvider(new CountLabelProvider(this));
        column1.getColumn().addSelectionListener(new SortByCountListener(this, column1));

        // The view starts sorted by Count, descending, until sortBy changes the column or
        // direction.
        treeViewer.setComparator(new ColumnSorter(this, column, column1));
        treeViewer.getTree().setSortColumn(column1.getColumn());
        treeViewer.getTree().setSortDirection(SWT.DOWN);

        // Installs a blank root before the first snapshot, so that updateTree finds the
        // StackTraceNode[] input it merges into.
        resetInput();

        int updateKey = 'u';
        int autoUpdateKey = 'a';
        int setBaselineKey = 'b';
        int clearBaselineKey = 'c';
        int hideRootsKey = 'h';
        int invertKey = 'i';
        int hotSpotsKey = 'o';
        int compactKey = 'v';

        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.forKey(updateKey).bind(this::onUpdate);
        shortcuts.forKey(autoUpdateKey).bind(this::onToggleAutoUpdate);
        shortcuts.forKey(setBaselineKey).bind(this::onClearBaseline);
        shortcuts.forKey(clearBaselineKey).bind(this::onSetBaseline);
        shortcuts.forKey(hideRootsKey).bind(this::onToggleHideRoots);
        shortcuts.forKey(invertKey).bind(this::onToggleInvert);
        shortcuts.forKey(hotSpotsKey).bind(this::onToggleHotSpots);
        shortcuts.forKey(compactKey).bind(this::onToggleCompact);

        // MOD1 is the platform's primary modifier key, so pressing it with c copies the selected
        // frame's location.
        shortcuts.forKeyCombination(SWT.MOD1, clearBaselineKey).bind(this::onCopyLocation);

        KeyListener keyListener = ShortcutListeners.keyListener(shortcuts);
        // The same listener goes on the shell, both toolbars and the tree, so shortcuts work
        // wherever focus sits in the window.
        shell.addKeyListener(keyListener);
        toolBar.addKeyListener(keyListener);
        compactToolBar.addKeyListener(keyListener);
        treeViewer.getTree().addKeyListener(keyListener);
        // Appends the accelerator text for a key code in parentheses, so a tooltip reads as its
        // description followed by the key.
        BiFunction tooltipFormatter = ((BiFunction<String, Integer, String>) (s, integer) -> {
            String mnemonic = LegacyActionTools.convertAccelerator(integer);
            return s + " (" + mnemonic + ")";
        });

        updateItem = new ToolItem(toolBar, SWT.PUSH);
        updateItem.setText("&Update");
        updateItem.setToolTipText((String) tooltipFormatter.apply("Update snapshot", updateKey));
        updateItem.addSelectionListener(new ClearSelectionAdapter(this));
        // Manual update stays disabled while auto update is on; onToggleAutoUpdate keeps the two
        // in step.
        updateItem.setEnabled(!autoUpdate);

        autoUpdateItem = new ToolItem(toolBar, SWT.CHECK);
        autoUpdateItem.setText("&Auto Update");
        autoUpdateItem.setToolTipText((String) tooltipFormatter.apply("Enable automatic snapshot updates (about every 750ms)", autoUpdateKey));
        autoUpdateItem.addSelectionListener(new CopySelectionAdapter(this));
        autoUpdateItem.setSelection(autoUpdate);

        SwtUtils.createSpacerToolItem(toolBar, 5);

        ToolItem setBaselineItem = new ToolItem(toolBar, SWT.PUSH);
        setBaselineItem.setText("Set &Baseline");
        setBaselineItem.setToolTipText((String) tooltipFormatter.apply("Set current state as baseline", setBaselineKey));

        clearBaselineItem = new ToolItem(toolBar, SWT.PUSH);
        clearBaselineItem.setText("&Clear Baseline");
        clearBaselineItem.setToolTipText((String) tooltipFormatter.apply("Clear the current baseline", clearBaselineKey));

        setBaselineItem.addSelectionListener(new ExpandSelectionAdapter(this));
        clearBaselineItem.addSelectionListener(new CollapseSelectionAdapter(this));
        // Clear starts disabled unless the tracker already holds baseline objects.
        updateClearBaselineEnabled();

        SwtUtils.createSpacerToolItem(toolBar, 5);
        hideRootsItem = new ToolItem(toolBar, SWT.CHECK);
        hideRootsItem.setText("&Hide Single Roots");
        hideRootsItem.setToolTipText((String) tooltipFormatter.apply("Hide non-highlighted root nodes that have only one child", hideRootsKey));
        hideRootsItem.addSelectionListener(new ExportSelectionAdapter(this));
        hideRootsItem.setSelection(hideSingleRoots);

        invertTracesItem = new ToolItem(toolBar, SWT.CHECK);
        invertTracesItem.setText("&Invert Traces");
        invertTracesItem.setToolTipText((String) tooltipFormatter.apply("Invert stack traces to show their initial root call first", invertKey));
        invertTracesItem.addSelectionListener(new ToggleInvertTracesListener(this));
        invertTracesItem.setSelection(invertTraces);

        hotSpotsItem = new ToolItem(toolBar, SWT.CHECK);
        hotSpotsItem.setText("Show Hot Spots &Only");
        hotSpotsItem.setToolTipText((String) tooltipFormatter.apply("Only show stack traces with more than one allocation", hotSpotsKey));
        hotSpotsItem.addSelectionListener(new HotSpotsToggleListener(this));
        hotSpotsItem.setSelection(showHotSpotsOnly);

        compactItem = new ToolItem(compactToolBar, SWT.CHECK);
        compactItem.setText("Compact &View");
        compactItem.setToolTipText((String) tooltipFormatter.apply("Reduce the monitor's window size to a usable minimum", compactKey));
        compactItem.addSelectionListener(new ButtonSelectionAdapter(this));
        compactItem.setSelection(compactView);

        // Packing computes the preferred size of the toolbars and tree; it is stored as
        // minimumSize before the 1000x600 default is applied, so compact view returns to this
        // packed size.
        shell.pack();
        minimumSize = shell.getSize();

        // Takes the first snapshot at once and arms the 750 ms timer.
        startAutoUpdate();

        shell.addControlListener(new ResizeListener(this));

        shell.setSize(1000, 600);
        shell.setMinimumSize(minimumSize);
        treeViewer.getTree().setFocus();
    }

    /**
     * Both toolbars are disabled while an application-modal or system-modal shell is active, and
     * enabled again once none is.
     */
    public void updateToolBarsEnabled() {
        boolean modalActive = isModalShellActive();
        toolBar.setEnabled(!modalActive);
        compactToolBar.setEnabled(!modalActive);
    }

    public Shell getShell() {
        return shell;
    }

    /**
     * saveWindowState must run before the shrink, so exitCompactMode can restore the earlier size
     * or maximized state.
     */
    public void enterCompactMode() {
        saveWindowState();
        compactView = true;
        resizing = true;
        shell.setSize(minimumSize);
        resizing = false;
    }

    /**
     * Needs a prior enterCompactMode, because savedSize is set only there; it is read only when
     * the window was not maximized, and setSize is skipped when the size already matches.
     */
    public void exitCompactMode() {
        compactView = false;
        resizing = true;
        if (wasMaximized) {
            shell.setMaximized(true);
        } else {
            Point size = shell.getSize();
            if (!savedSize.equals(size)) {
                shell.setSize(savedSize);
            }
        }

        resizing = false;
    }

    final void saveWindowState() {
        wasMaximized = shell.getMaximized();
        if (!wasMaximized) {
            savedSize = shell.getSize();
        }
    }

    /**
     * Replaces the model with a single blank root, so the next refreshTree sees every node as new
     * and builds the tree from scratch.
     */
    public void resetInput() {
        treeViewer.setInput(new StackTraceNode[] {new StackTraceNode()});
    }

    /**
     * Re-sorts after each add; a duplicate prefix is kept and only repeats the same check.
     */
    public void addPackagePrefix(String s) {
        packagePrefixes.add(s);
        packagePrefixes.sort(Comparator.naturalOrder());
    }

    /**
     * Old items are disposed first, so repeated calls never stack duplicates; with no
     * StackTraceNode selected the menu is left empty.
     */
    final void populateContextMenu() {
        Menu menu = treeViewer.getTree().getMenu();

        Arrays.stream(menu.getItems()).forEach(Widget::dispose);

        Object firstElement = treeViewer.getStructuredSelection().getFirstElement();
        if (firstElement instanceof StackTraceNode) {

            StackTraceNode node = (StackTraceNode) firstElement;

            MenuItem item = new ActionMenuItem(menu, SWT.PUSH);
            item.setText("Copy Source Location");
            item.addSelectionListener(new CopyLocationListener(this, node));
            // Copying needs a frame, while expanding and collapsing need children.
            item.setEnabled(node.getFrame() != null);
            new MenuItem(menu, SWT.SEPARATOR);

            MenuItem item2 = new ActionMenuItem(menu, SWT.PUSH);
            item2.setText("Expand Node and Children");
            item2.addSelectionListener(new ExpandAllAdapter(this, node));
            item2.setEnabled(!node.getChildren().isEmpty());

            MenuItem item3 = new ActionMenuItem(menu, SWT.PUSH);
            item3.setText("Collapse Node and Children");
            item3.addSelectionListener(new CollapseSubtreeListener(this, node));
            item3.setEnabled(!node.getChildren().isEmpty());
        }
    }

    /**
     * A click on a different column sorts it ascending, and a click on the current column flips
     * its direction. For example, while sorted by Count descending, clicking Count gives
     * ascending, and clicking the element column sorts by element ascending.
     */
    public void sortBy(TreeColumn column) {

        Tree tree = treeViewer.getTree();

        if (tree.getSortColumn() != column) {
            tree.setSortColumn(column);
            tree.setSortDirection(SWT.UP);
        } else {
            if (tree.getSortDirection() == SWT.UP) {
                tree.setSortDirection(SWT.DOWN);
            } else {
                tree.setSortDirection(SWT.UP);
            }
        }

        // refresh makes the viewer reapply its ColumnSorter with the new column and direction.
        treeViewer.refresh();
    }

    /**
     * True only when the display's active shell exists, is not disposed and has the SYSTEM_MODAL
     * or APPLICATION_MODAL style bit.
     */
    private boolean isModalShellActive() {
        Shell activeShell = shell.getDisplay().getActiveShell();
        if (activeShell != null && !activeShell.isDisposed()) {
            int style = activeShell.getStyle();
            return (SWT.SYSTEM_MODAL & style) != 0 || (SWT.APPLICATION_MODAL & style) != 0;
        } else {
            return false;
        }
    }

    /**
     * Each run takes a snapshot and re-arms itself through timerExec, so the chain stops only when
     * a tick finds autoUpdate false or the display disposed.
     */
    private void scheduleAutoUpdate() {
        Display display = monitor.getDisplay();
        if (this.autoUpdate && !display.isDisposed()) {
            takeSnapshot();
            scheduleDelayed(this::scheduleAutoUpdate);
        }
    }

    private void startAutoUpdate() {
        scheduleAutoUpdate();
    }

    private void scheduleDelayed(Runnable runnable) {
        monitor.getDisplay().timerExec(750, runnable);
    }

    /**
     * The tracker is updated first; the refresh is skipped once the tree is disposed, since
     * touching a disposed widget throws.
     */
    private void takeSnapshot() {
        monitor.updateLeaks();
        if (treeViewer.getTree().isDisposed()) {
            return;
        }

        refreshTree();
    }

    /**
     * Unions the ancestor paths collected for each added node with the elements already expanded,
     * so a merge never collapses nodes the user opened.
     */
    private void expandPaths(List list) {
        HashSet set = new HashSet<>();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            StackTraceNode stacktracenode = (StackTraceNode) iterator.next();
            collectExpandPaths(stacktracenode, set);
        }

        Object[] elements = treeViewer.getExpandedElements();
        set.addAll(new HashSet(Arrays.asList(elements)));

        treeViewer.setExpandedElements(set.toArray());
    }

    /**
     * Walks down through non-primary single-child links to the first node that is primary or
     * branches. If that node is primary or has children, all of its ancestors are marked, which
     * makes it visible, and a branching non-primary node then recurses into each child. A
     * non-primary leaf, or a node without a parent, adds nothing. Example: A->B->{C leaf, D->E
     * primary} marks A, then from D reaches E and marks D, B and A.
     */
    private void collectExpandPaths(StackTraceNode newNode, Set s) {
        StackTraceNode stacktracenode;
        for (stacktracenode = newNode;
                stacktracenode.getChildren().size() == 1 && !stacktracenode.isPrimary(); stacktracenode = stacktracenode.getChildren().get(0) ) ;

        if (stacktracenode.isPrimary() || !stacktracenode.getChildren().isEmpty()) {
            StackTraceNode stacktracenode1 = stacktracenode.getParent();
            if (stacktracenode1 == null) {
                return;
            }

            do {
                s.add(stacktracenode1);
                stacktracenode1 = stacktracenode1.getParent();
            } while (stacktracenode1 != null);

            if (!stacktracenode.isPrimary()) {
                for (StackTraceNode stackTraceNode2 : stacktracenode.getChildren()) {
                    collectExpandPaths(stackTraceNode2, s);
                }

            }
        }
    }

    /**
     * Keeps only traces where no frame's class name starts with the package of
     * NativeResourceTracker, which is this package; the startsWith test also matches its
     * subpackages.
     */
    private static List filterOwnStack(List list) {
        String packageName = NativeResourceTracker.class.getPackage().getName();
        return (List) ((List<Throwable>) list).stream().filter(e -> Arrays.stream(e.getStackTrace())
                .noneMatch(stack -> stack.getClassName().startsWith(packageName))).collect(Collectors.toList());
    }

    private void refreshTree() {
        List traces = filterOwnStack(monitor.getTraces());
        if (showHotSpotsOnly) {
            Map traceGroups = NativeResourceTracker.groupByTrace(traces);
            traces = new LinkedList<>();

            Collection traceList;
            for (Iterator iterator = traceGroups.keySet().iterator(); iterator.hasNext(); traces.addAll(traceList)) {
                Object traceKey = iterator.next();
                traceList = (Collection) traceGroups.get(traceKey);
            }
        }

        CallNode root = NativeResourceTracker.buildTraceTree(traces, invertTraces);
        // Skips down a chain of single-child roots to the first branching node, but only if a
        // branch exists; a plain chain keeps the original root. Example: root->A->B->{C,D} shows C
        // and D at the top level, while root->A->B with B a leaf stays unchanged.
        if (hideSingleRoots) {
            CallNode calltree;
            for (calltree = root; calltree.getChildren().size() == 1; calltree
                     = (CallNode) calltree.getChildren().values().iterator().next()) {
                ;
            }

            if (!calltree.getChildren().isEmpty()) {
                root = calltree;
            }
        }

        updateTree(root);
    }

    /**
     * Merges newRoot into the model, then replays the changes on the viewer with redraw off:
     * removals, additions under their parents, label updates, then expansion of new paths. The top
     * visible item is captured beforehand and restored afterwards, so the scroll position survives
     * unless that item was removed.
     */
    private void updateTree(CallNode newRoot) {
        Object input = treeViewer.getInput();
        if (input instanceof StackTraceNode[]) {
            // Element 0 is the blank node from resetInput, and its children hold the merged tree.
            StackTraceNode root = ((StackTraceNode[]) input)[0];
            List updatedElements = new LinkedList<>();
            List removedElements = new LinkedList<>();
            List addedElements = new LinkedList<>();
            TreeItem topItem = treeViewer.getTree().getTopItem();
            applyTree(root, newRoot, updatedElements, removedElements, addedElements);
            treeViewer.getTree().setRedraw(false);

            try {
                // Only the top of each removed subtree is listed, and removing it from the viewer
                // drops its descendants too.
                treeViewer.remove(removedElements.toArray());
                addedElements.forEach((Consumer<StackTraceNode>) newNode -> {
                    treeViewer.add(newNode.getParent(), newNode);
                });
                treeViewer.update(root, null);
                treeViewer.update(updatedElements.toArray(), null);
                expandPaths(addedElements);
                if (topItem != null && !topItem.isDisposed()) {
                    treeViewer.getTree().setTopItem(topItem);
                }
            } finally {
                treeViewer.getTree().setRedraw(true);
            }

        }
    }

    private void applyTree(StackTraceNode root, CallNode newRoot, List updatedElements, List removedElements, List addedElements) {
        mergeChildren(root, newRoot, updatedElements, removedElements, addedElements, false);
    }

    /**
     * Diffs one level of children keyed by frame and then recurses into each child. Sibling frames
     * must be distinct, because toMap throws on duplicate keys. Children whose frame no longer
     * appears are unlinked from the model and queued for removal.
     */
    private void mergeChildren(StackTraceNode node, CallNode calltree, List elementsToUpdate, List elementsToRemove, List elementsToAdd, boolean newNode) {
        StackTraceNode existingNode;
        CallNode calltreeChild;
        StackTraceNode newChild;
        Map existingChildrenMap = (Map) node.getChildren().stream().collect(Collectors.toMap(StackTraceNode::getFrame, Function.identity()));
        Set newChildNames = Collections.unmodifiableSet(calltree.getChildren().keySet());
        Set existingChildNames = Collections.unmodifiableSet(existingChildrenMap.keySet());
        Set toRemove = new HashSet<>(existingChildNames);
        toRemove.removeAll(newChildNames);
        List existingChildrenToRemove = (List) toRemove.stream().map(existingChildrenMap::get).collect(Collectors.toList());
        elementsToRemove.addAll(existingChildrenToRemove);
        node.getChildren().removeAll(existingChildrenToRemove);

        StackTraceElement frame;
        int i = 0;
        for (Iterator iterator = calltree.getChildren().values().iterator(); iterator.hasNext(); ++i) {
            calltreeChild = (CallNode) iterator.next();
            frame = calltreeChild.getFrame();
            existingNode = (StackTraceNode) existingChildrenMap.get(frame);
            if (existingNode == null) {
                newChild = new StackTraceNode(node, frame, calltreeChild.getCount(), matchesPackagePrefix(frame));
                // The new node is inserted at the call node's index among its siblings. Example:
                // existing [A,C] with new A,B,C inserts B at index 1, giving [A,B,C].
                node.getChildren().add(i, newChild);
                // Only the topmost node of a new subtree is queued; its descendants recurse with
                // newNode true and are already linked under it in the model, so the viewer gets
                // one add per new subtree.
                if (!newNode) {
                    elementsToAdd.add(newChild);
                }

                mergeChildren(newChild, calltreeChild, elementsToUpdate, elementsToRemove, elementsToAdd, true);
            } else {
                int newCount = calltreeChild.getCount();
                if (existingNode.getCount() != newCount) {
                    elementsToUpdate.add(existingNode);
                    // The count changes on the existing model node in place, so the element keeps
                    // its viewer item and only its labels are refreshed.
                    existingNode.setCount(newCount);
                }

                mergeChildren(existingNode, calltreeChild, elementsToUpdate, elementsToRemove, elementsToAdd, false);
            }
        }

    }

    /**
     * The blank root and any other frameless node never match. Example: the prefix org.eclipse
     * matches the class org.eclipse.swt.widgets.Tree.
     */
    private boolean matchesPackagePrefix(StackTraceElement frame) {
        if (frame == null) {
            return false;
        }
        String className = frame.getClassName();
        Iterator iterator = packagePrefixes.iterator();
        while (iterator.hasNext()) {
            String prefix = (String) iterator.next();
            if (className.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    private void copyText(String text) {
        Clipboard2.copyText(text);
    }

    /**
     * Copies className:line, for example pkg.Foo:42, and copies nothing for a frameless node;
     * StackTraceElement reports a negative line when none is known.
     */
    void copyLocation(StackTraceNode node) {
        if (node != null && node.getFrame() != null) {
            StackTraceElement frame = node.getFrame();
            copyText(frame.getClassName() + ":" + frame.getLineNumber());
        }

    }

    final void onUpdate() {
        runWithWaitCursor(this::takeSnapshot);
    }

    /**
     * Turning auto update on restarts the timer chain at once; turning it off lets the pending
     * tick find the flag false and stop.
     */
    final void onToggleAutoUpdate() {
        runWithWaitCursor(() -> {
            autoUpdate = !autoUpdate;
            if (autoUpdate) {
                scheduleAutoUpdate();
            }

            updateItem.setEnabled(!autoUpdate);
            autoUpdateItem.setSelection(autoUpdate);
        });
    }

    final void onSetBaseline() {
        runWithWaitCursor(() -> {
            monitor.captureInitialState();
            refreshTree();
            updateClearBaselineEnabled();
        });
    }

    final void onClearBaseline() {
        runWithWaitCursor(() -> {
            monitor.snapshotBaseline();
            refreshTree();
            updateClearBaselineEnabled();
        });
    }

    /**
     * Resetting the input first makes the refresh build every node fresh instead of merging into a
     * tree shaped by the old setting.
     */
    final void onToggleHideRoots() {
        runWithWaitCursor(() -> {
            resetInput();
            hideSingleRoots = !hideSingleRoots;
            refreshTree();
            hideRootsItem.setSelection(hideSingleRoots);
        });
    }

    /**
     * Starts from a fresh root for the same reason as onToggleHideRoots, since inverting changes
     * the shape of the whole tree.
     */
    final void onToggleInvert() {
        runWithWaitCursor(() -> {
            resetInput();
            invertTraces = !invertTraces;
            refreshTree();
            invertTracesItem.setSelection(invertTraces);
        });
    }

    /**
     * Also starts from a fresh root before regrouping the traces.
     */
    public void onToggleHotSpots() {
        runWithWaitCursor(() -> {
            resetInput();
            showHotSpotsOnly = !showHotSpotsOnly;
            refreshTree();
            hotSpotsItem.setSelection(showHotSpotsOnly);
        });
    }

    /**
     * The flag is flipped here and set again to the same value inside enterCompactMode or
     * exitCompactMode.
     */
    final void onToggleCompact() {
        runWithWaitCursor(() -> {
            compactView = !compactView;
            if (compactView) {
                enterCompactMode();
            } else {
                exitCompactMode();
            }

            compactItem.setSelection(compactView);
        });
    }

    public void onCopyLocation() {
        runWithWaitCursor(() -> {
            ITreeSelection selection = treeViewer.getStructuredSelection();
            if (selection != null) {
                Object firstElement = selection.getFirstElement();
                if (firstElement instanceof StackTraceNode) {
                    copyLocation((StackTraceNode) firstElement);
                }
            }
        });
    }

    /**
     * Restores whatever cursor the shell had before, possibly null, even when the action throws.
     */
    private void runWithWaitCursor(Runnable runnable) {
        Display display = shell.getDisplay();
        Cursor cursor = shell.getCursor();
        shell.setCursor(display.getSystemCursor(SWT.CURSOR_WAIT));

        try {
            runnable.run();
        } finally {
            shell.setCursor(cursor);
        }

    }

    /**
     * Clear Baseline is enabled exactly when the tracker reports at least one baseline object.
     */
    private void updateClearBaselineEnabled() {
        List list = monitor.getBaselineObjects();
        clearBaselineItem.setEnabled(!list.isEmpty());
    }
}
