package t3.eldanex.gui.reschema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.widgets.SwtUtils;

/**
 * Manages the state of checkboxes in a tree, allowing for hierarchical state propagation which can be inserted into
 * listeners.
 */
public class CheckStateManager {
    private final CheckboxTreeViewer viewer;
    private final Consumer<Map<Object, CheckState>> onChange;

    /**
     * Insertion ordered so refreshAll reapplies states in the order elements were first recorded.
     */
    private final Map<Object, CheckState> states = new LinkedHashMap<Object, CheckState>();

    /**
     * Constructs a CheckStateManager for the given CheckboxTreeViewer.
     *
     * @param viewer the CheckboxTreeViewer to manage the check states for.
     */
    public CheckStateManager(CheckboxTreeViewer viewer) {
        this(viewer, states -> {
        });
    }

    /**
     * Constructs a CheckStateManager for the given CheckboxTreeViewer with a custom onChange consumer.
     *
     * @param viewer the CheckboxTreeViewer to manage the check states for.
     * @param onChange a consumer that is called when the state of an element changes.
     */
    public CheckStateManager(CheckboxTreeViewer viewer, Consumer<Map<Object, CheckState>> onChange) {
        this.onChange = onChange;
        this.viewer = viewer;
    }

    /**
     * Sets the check state for the given element in the map. Does not perform any propagation.
     *
     * @param element the element to set the check state for.
     * @param state whether the element should be checked or not.
     * @return the CheckState that was set.
     */
    public CheckState putState(Object element, boolean state) {
        // putState never writes PARTIALLY_CHECKED; that state only comes from parent
        // recomputation.
        final CheckState checkState = state ? CheckState.CHECKED : CheckState.UNCHECKED;
        states.put(element, checkState);

        return checkState;
    }

    /** Notifies the onChange consumer that the state of the map has changed. */
    public void notifyChanged() {
        onChange.accept(states);
    }

    /**
     * Sets the check state for the given element and propagates the state to its children and parents.
     *
     * @param element the element to set the check state for.
     * @param state whether the element and its children should be checked or not.
     */
    public void setChecked(Object element, boolean state) {
        // the exposed function should always propagate the state
        propagateState(element, putState(element, state));
    }

    /**
     * Sets the given state for the element and propagates it to its children and parents.
     */
    public void set(Object element, CheckState state) {
        states.put(element, state);
        propagateState(element, state);
    }

    /**
     * Records an element that has become visible in the viewer, e.g. a child shown on expanding its
     * parent. An element not yet recorded takes the state of a checked parent, otherwise it is
     * unchecked; the viewer then shows its state.
     */
    public void add(Object element) {
        if (!states.containsKey(element)) {
            final TreeItem item = (TreeItem) viewer.testFindItem(element);
            final TreeItem parentItem = SwtUtils.isWidgetDisposedOrNull(item) ? null : item.getParentItem();
            final CheckState parentState = parentItem == null ? null : states.get(parentItem.getData());
            states.put(element, parentState == CheckState.CHECKED ? CheckState.CHECKED : CheckState.UNCHECKED);
        }
        applyState(element);
    }

    /**
     * Propagates the check state to an element, its children, and its parents.
     *
     * @param element the element to propagate the check state to.
     * @param state the CheckState to propagate.
     */
    public void propagateState(Object element, CheckState state) {
        // locate the tree item in full tree
        final TreeItem treeItem = (TreeItem) viewer.testFindItem(element);
        // Elements not present or already disposed in the viewer are ignored, and listeners are
        // not notified.
        if (SwtUtils.isWidgetDisposedOrNull(treeItem)) {
            return; // TreeItem has been disposed, or does not exist in the CheckboxTreeViewer
        }

        // set children state
        final boolean isChecked = state.equals(CheckState.CHECKED);
        viewer.setSubtreeChecked(element, isChecked);

        final Stack<TreeItem> searchStack = new Stack<>();

        // walk the subtree and record the new state for the item and all its descendants
        searchStack.add(treeItem);
        // Depth first walk over the subtree; replace only updates elements already in the map, so
        // unrecorded descendants stay absent.
        while (!searchStack.isEmpty()) {
            final TreeItem child = searchStack.pop();
            if (SwtUtils.isWidgetDisposedOrNull(child)) {
                continue;
            }

            final List<TreeItem> children = List.of(child.getItems());
            if (!children.isEmpty()) {
                searchStack.addAll(children);
            }

            states.replace(child.getData(), state);
        }

        // walk up the tree and recompute each parent's state from its children
        searchStack.push(treeItem.getParentItem());
        while (!searchStack.isEmpty()) {
            final TreeItem parent = searchStack.pop();
            if (SwtUtils.isWidgetDisposedOrNull(parent)) {
                continue;
            }

            // The second counter counts partially checked children, despite its name.
            int totalChecked = 0;
            int unchecked = 0; // partially checked

            for (final TreeItem child : parent.getItems()) {
                // Children missing from the map count as unchecked.
                CheckState childState = states.get(child.getData());
                if (childState == CheckState.CHECKED) {
                    totalChecked++;
                } else if (childState == CheckState.PARTIALLY_CHECKED) {
                    unchecked++;
                }
            }

            final Object data = parent.getData();
            // Example: 3 children, 3 checked gives CHECKED; 1 checked gives grayed
            // PARTIALLY_CHECKED; 0 checked and none partial gives UNCHECKED.
            if (totalChecked + unchecked == 0) {
                // no children are checked; or partially checked
                viewer.setChecked(data, false);
                viewer.setGrayed(data, false);

                states.replace(data, CheckState.UNCHECKED);
            } else if (totalChecked == parent.getItems().length && unchecked == 0) {
                // all children are checked
                viewer.setChecked(data, true);
                viewer.setGrayed(data, false);

                states.replace(data, CheckState.CHECKED);
            } else {
                // some children are checked, or partially checked
                viewer.setChecked(data, true);
                viewer.setGrayed(data, true);

                states.replace(data, CheckState.PARTIALLY_CHECKED);
            }

            // Each ancestor is pushed only after its child is recomputed, so the roll up runs
            // bottom to top.
            if (parent.getParentItem() != null) {
                searchStack.push(parent.getParentItem());
            }
        }

        // Redraw so the grayed changes show at once.
        viewer.getTree().redraw();

        // notify changes to listeners
        notifyChanged();
    }

    /**
     * Refreshes the check states of all elements. Will essentially apply the entire tree state selection based on the
     * manager's state map.
     */
    public void refreshAll() {
        // Applies only elements recorded in the map; others keep their viewer state.
        for (Object element : states.keySet()) {
            applyState(element);
        }
    }

    /**
     * Applies the check state of an element directly to the CheckboxTreeViewer.
     *
     * @param element the element to apply the check state to.
     */
    public void applyState(Object element) {
        // An element missing from the map makes state null and the switch throws
        // NullPointerException.
        final CheckState state = states.get(element);
        switch (state) {
            case CHECKED:
                viewer.setChecked(element, true);
                viewer.setGrayed(element, false);
                break;
            case PARTIALLY_CHECKED:
                viewer.setChecked(element, true);
                viewer.setGrayed(element, true);
                break;
            case UNCHECKED:
                viewer.setChecked(element, false);
                viewer.setGrayed(element, false);
                break;
            default:
                break;
        }
    }
}
