/*
 * Supplies the text, images and tooltips for nodes in the connection tree. Folder nodes take their
 * icon from the icon registry. Shared item nodes get a colored tile, chosen from the color
 * preference of their store, with a status icon laid over it. Other elements fall back to the
 * superclass. Tooltips for shared items whose resource is a ShareableResource come from the owning
 * panel's tooltip provider.
 */
package app.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.model.ShareableResource;
import app.sharing.invites.ShareItem;
import app.connections.tree.ContainerNode;
import app.connections.tree.FolderNode;
import app.connections.tree.MongoDbHandler;
import app.connections.tree.SharedItemNode;
import app.connections.tree.SqlHandler;
import app.connections.tree.TreeNode;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.gui.ImageCache;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;

class ConnectionTreeLabelProvider extends FunctionLabelProvider {

	final ConnectionTreePanel owner;

	public ConnectionTreeLabelProvider(ConnectionTreePanel owner) {
		// getText below does not use this name function; it reads the name from any TreeNode
		// itself.
		super(owner, (java.util.function.Function<ContainerNode, String>) ContainerNode::getName);
		this.owner = owner;
	}

	@Override
	public String getToolTipText(Object element) {
		if (element instanceof SharedItemNode) {
			SharedItemNode node = (SharedItemNode) element;
			ShareItem item = node.getResource();
			if (item instanceof ShareableResource) return owner.tooltipProvider.getTooltip((ShareableResource) item);
		}
		return super.getToolTipText(element);
	}

	@Override
	public Image getImage(Object element) {

		if (element instanceof FolderNode) {
			FolderNode node = (FolderNode) element;
			return IconRegistry2.getIcon(node.getIcon());
		} else if (element instanceof SharedItemNode) {
			return iconFor(((SharedItemNode) element));
		}
		return super.getImage(element);
	}

	private static Image iconFor(SharedItemNode node) {
		// The tile color is looked up by the node's store id; when no color is set, image stays
		// null and is passed as null to the overlay call.
		Color color = ColorPreferenceStore.forUser(node.getInfo().getStoreId()).getColor();
		Image image = null;
		if (color != null) {
			image = ImageCache.createColorTile(color, 20, 16);

		}

		// Selectable nodes get the group icon. Otherwise the lock icon takes precedence, and the
		// SQL connection icon is used only for SqlHandler nodes.
		if (node.isSelectable()) {
			return ImageCache.createOverlayIcon(image, IconRegistry2.getIconPath(GuiIcon.ConnectionManagerTreeGroup));
		} else {
			if (isReadOnlyLocked(node)) {
				return ImageCache.createOverlayIcon(image,
						IconRegistry2.getIconPath(GuiIcon.OpenConnectionsTreeConnectionLock));
			} else {
				return ImageCache.createOverlayIcon(image,
						node instanceof SqlHandler ? IconRegistry2.getIconPath(GuiIcon.OpenConnectionsTreeSQLConnection)
								: IconRegistry2.getIconPath(GuiIcon.OpenConnectionsTreeConnection));
			}
		}
	}

	private static boolean isReadOnlyLocked(SharedItemNode node) {
		// All three must hold: the feature is enabled, the node is a MongoDbHandler, and its info
		// has the read lock set.
		return AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && node instanceof MongoDbHandler
				&& node.getInfo().isReadLock();
	}

	@Override
	public String getText(Object element) {
		// Elements that are not TreeNodes get an empty label rather than null.
		return element instanceof TreeNode ? ((TreeNode) element).getName() : "";
	}

}
