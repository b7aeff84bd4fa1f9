package app.sharing.roles;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import app.model.ResourceType;
import app.connections.tree.MongoDbHandler;
import app.connections.tree.TreeContentProviderBase;
import app.connections.tree.TreeNode;
import app.utils.FeatureFlags;
import app.utils.connman.Connection2;
import t3.utils.widgets.TreeViewComposite;

public abstract class AbstractCopyPolicyViewer extends TreeViewComposite {
    /**
     * Policy per node, kept in insertion order. The synchronized wrapper makes single get/put
     * calls atomic.
     */
    protected final Map<TreeNode, CopyCredentialsOption> copyStates = Collections.synchronizedMap(new LinkedHashMap<>());

    /**
     * Results are kept per element once computed. Later changes to the tree or connections are not
     * seen while an entry exists.
     */
    private final Map<Object, Boolean> copyableCache = new HashMap<>();
    private final Map<Object, Boolean> fullyCopyableCache = new HashMap<>();

    public AbstractCopyPolicyViewer(Composite parent, ResourceType type, TreeContentProviderBase contentProvider) {
        super(parent, contentProvider, type);
    }

    /**
     * Whether the element, or at least one of its child nodes, can be copied. Results are cached.
     */
    final boolean isCopyable(Object element) {
        if (copyableCache.containsKey(element)) {
            return copyableCache.get(element);
        }
        // Defaults to true, so non-node elements and selectable leaves count as copyable.
        boolean result = true;
        if (element instanceof TreeNode) {
            TreeNode node = ((TreeNode) element);
            if (node.isSelectable()) {
                if (!node.getChildNodes().isEmpty()) {
                    // A selectable node with children is copyable when any descendant is.
                    result = node.getChildNodes().stream().anyMatch(c -> isCopyable(c));
                }
            }
        }
        if (element instanceof MongoDbHandler) {
            MongoDbHandler context = ((MongoDbHandler) element);
            if (!context.isSelectable()) {
                // Blocks until the connection resolves. A null connection is not copyable.
                // Otherwise copy must be enabled, or password copy when the feature flag is on.
                Connection2 conn = context.loadContentAsync2().join();
                result = conn != null && (conn.isShareable() || (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && conn.hasPassword()));
            }
        }
        copyableCache.put(element, result);
        return result;
    }

    /**
     * Stricter than isCopyable. Every child of a selectable node must be fully copyable, and a
     * connection node needs copy itself enabled; the password flag is ignored here.
     */
    final boolean isFullyCopyable(Object element) {
        if (fullyCopyableCache.containsKey(element)) {
            return fullyCopyableCache.get(element);
        }
        boolean result = isCopyable(element);
        if (result) {
            if (element instanceof TreeNode) {
                TreeNode node = (TreeNode) element;
                if (node.isSelectable()) {
                    result = node.getChildNodes().stream().allMatch(c -> isFullyCopyable(c));
                } else if (node instanceof MongoDbHandler) {
                    result = ((MongoDbHandler) node).loadContentAsync2().join().isShareable();
                }
            }
        }
        fullyCopyableCache.put(element, result);
        return result;
    }

    /**
     * Resolve the policy that applies to this node, inherited from its parent nodes if none is set
     *
     * @param element the element to resolve for
     * @return the applicable inheritance policy
     */
    final CopyCredentialsOption resolvePolicy(TreeNode element) {
        if (element != null && copyStates != null) {
            TreeNode p = element.getParentNode();
            // Root nodes inherit DO_NOT_COPY. Recursion resolves and stores all ancestors first.
            CopyCredentialsOption parentPolicy = p == null ? CopyCredentialsOption.DO_NOT_COPY : resolvePolicy(p);

            // The first resolution stores the inherited value, so a later parent change reaches
            // this node only through applyPolicy.
            return copyStates.computeIfAbsent(element, n -> parentPolicy);
        }
        return CopyCredentialsOption.NONE;
    }


    /**
     * Applies (potentially inherited) policy to this node
     *
     * @param element        the node or connection to apply
     * @param policy         the policy to apply
     * @param allowInherited whether the policy is applied to the child nodes as well
     */
    final void applyPolicy(TreeNode element, CopyCredentialsOption policy, boolean allowInherited) {
        // Stores the policy unless the node is not selectable and the policy is
        // COPY_USERNAME_IF_APPLICABLE.
        if (element.isSelectable() || (policy != CopyCredentialsOption.COPY_USERNAME_IF_APPLICABLE) || element.isSelectable()) {
            copyStates.put(element, policy);
        }
        if (allowInherited) {
            ((java.util.Collection<TreeNode>) element.getChildNodes()).forEach(c -> {
                // COPY_USERNAME_IF_APPLICABLE passes unchanged to selectable children and becomes
                // COPY_USERNAME for the others. Other policies pass down unchanged.
                applyPolicy(c, (policy == CopyCredentialsOption.COPY_USERNAME_IF_APPLICABLE) ? c.isSelectable() ?
                        CopyCredentialsOption.COPY_USERNAME_IF_APPLICABLE : CopyCredentialsOption.COPY_USERNAME : policy, true);
            });
        }
    }

}
