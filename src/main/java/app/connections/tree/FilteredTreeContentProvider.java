package app.connections.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TreeViewer;

import app.model.ResourceType;
import app.eldanex.gui.AppWindow;
import app.utils.gui.FilterPanel;
import app.utils.gui.FilterTextBox;

public class FilteredTreeContentProvider extends ConnectionTreeProvider {
    /**
     * Maps each matching node to its ancestors, starting with the node itself.
     */
    private final HashMap matchesByNode = new HashMap();
    /**
     * Holds the matched nodes that have children, so their direct children stay visible.
     */
    private final Set matchedNodes = new HashSet();
    protected final Set visibleNodes = new HashSet();

    protected TextMatcher filter;

    public FilteredTreeContentProvider(final AppWindow appWindow,
                                       final TreeViewer treeViewer,
                                       final ResourceType connectionType) {
        super(appWindow, treeViewer, connectionType);
    }

    public void setTextFilter(final FilterPanel filterPanel) {
        filter = new DelegatingNodeAdapter(this, filterPanel);
    }

    public void setFilter(final FilterTextBox filterBox) {
        filter = new FilterTextMatcher(this, filterBox);
    }

    @Override
    public Object[] getElements(final Object input) {
        // The visible set is rebuilt on every refresh. The matches must be collected before the
        // roots are returned, because getChildren() reads them.
        visibleNodes.clear();
        matchedNodes.clear();
        if (filter != null && filter.hasText()) {
            collectMatches();
        }

        return super.getElements(input);
    }

    @Override
    public Object[] getChildren(final Object parentElement) {
        final Object[] children = super.getChildren(parentElement);
        // With no filter or empty filter text, children pass through unchanged.
        return filter != null && filter.hasText() ? filterChildren(children) : children;
    }

    /**
     * Filters out non-matching nodes, while keeping all paths leading to a matching node.
     *
     * @param children Children to be filtered.
     * @return Matching nodes and their ancestors.
     */
    private Object[] filterChildren(final Object[] children) {
        final List<TreeNode> nodes =
                Arrays.stream(children)
                .filter(TreeNode.class::isInstance)
                .map(TreeNode.class::cast)
                .toList();

        final List<TreeNode> matches = nodes
                .stream()
                .filter(node -> StringUtils.containsIgnoreCase(node.getName(), filter.getLowerText()))
                .toList();

        // Only matches with children are kept here; a matched leaf needs no children shown.
        matchedNodes.addAll(
                matches.stream()
                    .filter(match -> !match.getChildNodes().isEmpty())
                    .toList()
        );

        // A non-matching node stays when it is an ancestor of a matching leaf or the direct child
        // of a matched node. For example, filtering "prod" keeps the folder above "prod-db" and
        // everything under a folder named "prod".
        final List<TreeNode> parents = nodes
                .stream()
                .filter(node -> !StringUtils.containsIgnoreCase(node.getName(), filter.getLowerText()))
                .toList()
                .stream()
                .filter(node -> hasMatchingDescendant(node) || matchedNodes.stream().anyMatch(match -> Objects.equals(match, node.getParentNode())))
                .toList();

        // Matches come first, followed by the kept non-matching nodes; the original order is not
        // preserved.
        final Object[] newChildren = ArrayUtils.addAll(matches.toArray(), parents.toArray());
        visibleNodes.addAll(Arrays.asList(newChildren));

        return newChildren;
    }

    /**
     * Checks if a node lies on the path of any matching node.
     *
     * @param node Node to be checked.
     * @return True if the node is on the path of any matching node, otherwise false.
     */
    private boolean hasMatchingDescendant(final TreeNode node) {
        boolean matches = false;
        // The search stops at the first leaf whose ancestor list contains the node. This is linear
        // in the number of matching leaves.
        for (final Object match : matchesByNode.keySet()) {
            final List ancestors = (List)matchesByNode.get(match);
            matches = ancestors.stream().anyMatch(ancestor -> Objects.equals(node, ancestor));
            if (matches) {
                break;
            }
        }

        return matches;
    }

    /**
     * Collects matching nodes and their ancestors.
     */
    private void collectMatches() {
        // Initialize the stack of visible nodes
        final Stack<TreeNode> visible = new Stack<>();
        // The traversal is depth-first over the loaded child nodes; a node with no children counts
        // as a leaf even if it is a folder.
        visible.addAll(getRootNodes()); // Initialize with root nodes

        // Collect visible nodes, inner nodes included
        final Set<TreeNode> leaves = new HashSet<>();
        while (!visible.isEmpty()) {
            final TreeNode node = visible.pop();
            if (node.getChildNodes().isEmpty()) {
                leaves.add(node);
            } else {
                leaves.add(node);
                visible.addAll(node.getChildNodes());
            }
        }

        // Collect all the paths to all matching nodes
        matchesByNode.clear();
        for (final TreeNode node : leaves) {
            // Leaves and inner nodes are both tested here, so the ancestors of a matching folder stay visible.
            if (filter.hasText() && matches(node, filter.getLowerText())) {
                final List ancestors = ancestorsOf(node);
                matchesByNode.put(node, ancestors);
            }
        }
    }

    protected boolean matches(final TreeNode node, final String filterText) {
        return StringUtils.containsIgnoreCase(node.getName(), filterText);
    }

    /**
     * Returns all parent nodes starting with the specified one.
     *
     * @param searchTarget Node to be included as a result.
     * @return Parent nodes, including the search target.
     */
    public List ancestorsOf(final TreeNode searchTarget) {
        final List ancestors = new ArrayList<>();
        // The list runs from the node up to the root, e.g. [connection, group, root]. A null start
        // gives an empty list.
        TreeNode node = searchTarget;

        while (node != null) {
            ancestors.add(node);

            // Go to the parent node
            node = node.getParentNode();
        }

        return ancestors;
    }
}
