package app.sharing.roles;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;

import app.connections.tree.TreeNode;
import app.model.ResourceType;
import app.utils.FeatureFlags;
import t3.utils.widgets.ViewerEditorBase;

/**
 * Combo editor of the second column: the credentials policy of a copied connection (or the
 * connection mapping of a task). A policy chosen on a folder passes down to its children.
 */
class CopyPolicyEditingSupport extends ViewerEditorBase {

	final AbstractCopyPolicyViewer owner;

	CopyPolicyEditingSupport(AbstractCopyPolicyViewer owner, TreeViewer viewer) {
		super(viewer);
		this.owner = owner;
	}

	@Override
	protected boolean canEdit(Object element) {
		// Only nodes the owner reports as copyable get a combo.
		return element instanceof TreeNode && owner.isCopyable(element);
	}

	@Override
	protected String labelOf(Object item) {
		return item instanceof CopyCredentialsOption ? ((CopyCredentialsOption) item).getDisplayString(owner.options) : "";
	}

	@Override
	protected Object currentValue(Object element) {
		// The shown value is the policy resolved by the owner, so a child can show a choice made
		// on a folder above it.
		return element instanceof TreeNode ? owner.resolvePolicy((TreeNode) element) : CopyCredentialsOption.NONE;
	}

	@Override
	protected void applyValue(Object element, Object value) {
		if (element instanceof TreeNode && value instanceof CopyCredentialsOption) {
			// The whole tree is refreshed, not just this row, because a folder's choice also
			// changes what its children show.
			owner.applyPolicy((TreeNode) element, (CopyCredentialsOption) value, true);
			getViewer().refresh();
		}
	}

	/**
	 * Tasks are either mapped or not. Connections may keep all credentials only where passwords
	 * may be shared; folders also offer "where applicable", which their children resolve.
	 */
	@Override
	protected Object[] getOptions(Object element) {
		List<CopyCredentialsOption> options = new ArrayList<>();
		if (owner.options == ResourceType.TASK) {
			options.add(CopyCredentialsOption.COPY_USERNAME_AND_PASSWORD);
			options.add(CopyCredentialsOption.DO_NOT_COPY);
			return options.toArray(new CopyCredentialsOption[0]);
		}
		// Keeping the password is offered only while this feature flag is on.
		if (FeatureFlags.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
			options.add(CopyCredentialsOption.COPY_USERNAME_AND_PASSWORD);
		}
		options.add(CopyCredentialsOption.COPY_USERNAME);
		// The "if applicable" option is added only for nodes whose isSelectable() is true.
		if (element instanceof TreeNode && ((TreeNode) element).isSelectable()) {
			options.add(CopyCredentialsOption.COPY_USERNAME_IF_APPLICABLE);
		}
		// The options run from most to least copied, and "do not copy" is always last.
		options.add(CopyCredentialsOption.DO_NOT_COPY);
		return options.toArray(new CopyCredentialsOption[0]);
	}
}
