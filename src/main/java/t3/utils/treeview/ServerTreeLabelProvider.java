/*
 * Supplies text, icons, colors and fonts for the server tree. Text comes from getStyledText, which
 * builds each node's label from its name and alias, and view labels also show what the view is
 * defined on; getText flattens that same label. getImage picks an icon by testing the element's
 * type in a fixed order, and within most node types a hidden node gets no icon. The foreground
 * follows the node's own color only when connection coloring is enabled, and connection nodes are
 * drawn in a title font.
 */
package t3.utils.treeview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.role.RoleType;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.SwtUtils;

public class ServerTreeLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

	/**
	 * Each icon is fetched once per provider instance and reused for every element.
	 */
	private final Image connectionImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeConnection);
	private final Image lockedConnectionImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeConnectionLock);

	private final Image databaseImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeDatabase);
	private final Image collectionImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollection);
	private final Image timeSeriesImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollectionTimeSeries);
	private final Image clusteredImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeCollectionClustered);
	private final Image viewImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeView);
	private final Image codeImage = IconRegistry2.getIcon(GuiIcon.Code);
	private final Image gridFsImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeGridFsBucket);
	private final Image usersImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeUsers);
	private final Image rolesImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeRoles);
	private final Image userRoleImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeUserRole);
	private final Image indexImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeIndex);
	private final Image sessionImage = IconRegistry2.getIcon(GuiIcon.Session);

	private final Image replicaSetImage = IconRegistry2.getIcon(GuiIcon.ReplicaSet);
	private final Image primaryImage = IconRegistry2.getIcon(GuiIcon.ServerPrimary);
	private final Image secondaryImage = IconRegistry2.getIcon(GuiIcon.ServerSecondary);

	private final Image folderMacImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeFolder);
	private final Image folderImage = IconRegistry2.getIcon(GuiIcon.OpenConnectionsTreeFolder);
	private final Image favoriteImage = IconRegistry2.getIcon(GuiIcon.FavoriteSelected);

	/**
	 * Registry keys for the three stylers below. The static block registers their colors before
	 * any styler can be used.
	 */
	private static final String NORMAL_COLOR_KEY = "__stack__viewer_normal_color";
	private static final String PALE_COLOR_KEY = "__stack__viewer_pale_color";
	private static final String ACCENT_COLOR_KEY = "__stack__viewer_accent_color";

	static {
		final org.eclipse.jface.resource.ColorRegistry colorRegistry = org.eclipse.jface.resource.JFaceResources
				.getColorRegistry();
		// Black, mid gray and navy, as RGB values.
		colorRegistry.put(NORMAL_COLOR_KEY, new org.eclipse.swt.graphics.RGB(0, 0, 0));
		colorRegistry.put(PALE_COLOR_KEY, new org.eclipse.swt.graphics.RGB(112, 112, 112));
		colorRegistry.put(ACCENT_COLOR_KEY, new org.eclipse.swt.graphics.RGB(0, 0, 128));
	}

	private static final StyledString.Styler normalStyler = StyledString.createColorRegistryStyler(NORMAL_COLOR_KEY, null);
	private static final StyledString.Styler paleStyler = StyledString.createColorRegistryStyler(PALE_COLOR_KEY, null);
	private static final StyledString.Styler accentStyler = StyledString.createColorRegistryStyler(ACCENT_COLOR_KEY, null);

	@Override
	public String getText(Object element) {
		if (element instanceof TreeNode) {
			// Plain text for a node is the styled label with its styling dropped, so both paths
			// show the same words.
			return getStyledText(element).toString();
		} else {
			return TextUtils2.toStringOrEmpty(element);
		}
	}

	@Override
	public StyledString getStyledText(Object element) {
		StyledString messageOrTreeNodeLabel;
		// Views are tested before the general node case so they get the suffix. A view named "v1"
		// on "orders" yields "v1 (on: orders)" before the alias is added.
		if (element instanceof ViewNode) {
			final ViewNode collectionNode2 = (ViewNode) element;
			final String baseName = collectionNode2.getName();
			final String viewOn = TextUtils2.toStringOrEmpty(collectionNode2.connection.viewOn);
			final StyledString collectionLabel = TextUtils2.styledLabel(baseName + " (on: " + viewOn + ")", collectionNode2.getAlias());
			messageOrTreeNodeLabel = collectionLabel;
		} else if (element instanceof TreeNode) {
			final TreeNode treeNode = (TreeNode) element;
			final StyledString collectionLabel = TextUtils2.styledLabel(treeNode.getName(), treeNode.getAlias());
			messageOrTreeNodeLabel = collectionLabel;
		} else {
			// Anything that is not a node is shown by its toString.
			messageOrTreeNodeLabel = new StyledString(element.toString());
		}
		return messageOrTreeNodeLabel;
	}

	@Override
	public Image getImage(Object element) {
		final Image image;
		// The first type that matches decides the icon, so a subclass must be tested before its
		// superclass.
		if (element instanceof StarredNode) {
			image = favoriteImage;
		} else if (element instanceof StarredItemNode) {
			final StarredItemNode starredItemNode = (StarredItemNode) element;
			// A starred item borrows its connection's icon by running this method again on that
			// connection node, so a read-only connection shows its lock here too.
			image = getImage(starredItemNode.findConnectionNode());
		} else if (element instanceof ConnectionNode) {
			final ConnectionNode connection = (ConnectionNode) element;
			// The lock icon needs both the feature and a read-only connection. Otherwise the plain
			// connection icon is used.
			if (AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.getConnection().getInfo().isReadOnly()) {
				image = lockedConnectionImage;
			} else {
				image = connectionImage;
			}

		} else if (element instanceof DatabaseNode) {
			image = databaseImage;
		} else if (element instanceof ReplicaSetNode) {
			image = replicaSetImage;
		} else if (element instanceof HostNode) {
			// Primary hosts get their own icon, and every other status is shown as secondary.
			if (((HostNode) element).getHost().getStatus().isPrimary()) {
				image = primaryImage;
			} else {
				image = secondaryImage;
			}
		} else if (element instanceof ViewNode) {
			final ViewNode collection2Node = (ViewNode) element;
			if (collection2Node.isHidden()) {
				image = null;
			} else {
				image = viewImage;
			}
		} else if (element instanceof t3.utils.explorer.node.TreeNode) {
			// Any other folder node from the explorer package gets the folder icon, chosen by
			// platform.
			if (Platform2.isMac()) {
				image = folderMacImage;
			} else {
				image = folderImage;
			}
		} else if (element instanceof BucketNode) {
			image = gridFsImage;
		} else if (element instanceof CollectionHistoryNode) {
			image = IconRegistry2.getIcon(GuiIcon.CollectionHistory);
		} else if (element instanceof IndexGroupNode) {
			image = indexImage;
		} else if (element instanceof CollectionNode) {
			// CollectionNode extends CollectionNode3, so this branch must come first. Otherwise
			// system collections would never get their special icons.
			final CollectionNode collectionNode = (CollectionNode) element;
			if (collectionNode.isHidden()) {
				// A hidden collection returns null at once, before any system name check.
				return null;
			} else if (collectionNode.isSystemJs()) {
				image = codeImage;
			} else if (collectionNode.isSystemUsers()) {
				image = usersImage;
			} else if (collectionNode.isSystemRoles()) {
				image = rolesImage;
			} else if (collectionNode.isSystemIndexes()) {
				image = indexImage;
			} else if (collectionNode.isSystemSessions()) {
				image = sessionImage;
			} else if (Boolean.TRUE.equals(collectionNode.isTimeSeries())) {
				image = timeSeriesImage;
			} else {
				image = collectionImage;
			}
		} else if (element instanceof CollectionNode3) {
			final CollectionNode3 collectionNode3 = (CollectionNode3) element;
			if (collectionNode3.isHidden()) {
				image = null;
			} else if (Boolean.TRUE.equals(collectionNode3.isTimeSeries())) {
				// Time series is checked before clustered, so it wins when both are set.
				image = timeSeriesImage;
			} else if (Boolean.TRUE.equals(collectionNode3.isClustered())) {
				image = clusteredImage;
			} else {
				image = collectionImage;
			}
		} else if (element instanceof IndexNode) {
			if (((IndexNode) element).isHidden()) {
				image = null;
			} else {
				image = indexImage;
			}
		} else if (element instanceof FunctionItem) {
			if (((FunctionItem) element).isHidden()) {
				image = null;
			} else {
				image = codeImage;
			}
		} else if (element instanceof ObjectNode) {
			if (((ObjectNode) element).isHidden()) {
				image = null;
			} else {
				image = usersImage;
			}
		} else if (element instanceof RoleNode) {
			RoleNode collectionNode = (RoleNode) element;
			if (collectionNode.isHidden()) {
				image = null;
			} else if (collectionNode.getRoleInfo().getRoleType() == RoleType.USER) {
				image = userRoleImage;
			} else {
				image = rolesImage;
			}

		} else {
			// Unknown types fall back to the default provider image.
			image = super.getImage(element);
		}
		return image;
	}

	@Override
	public Color getForeground(Object element) {
		final Color coloredOrSuperColor;
		// Coloring applies only to nodes and only when the feature is on. Otherwise the viewer's
		// default foreground is kept.
		if ((element instanceof TreeNode) && AppInfo.hasFeature(AppFeature.CONNECTION_COLORING)) {
			final TreeNode treeNode = (TreeNode) element;
			coloredOrSuperColor = treeNode.getColor();
		} else {
			coloredOrSuperColor = super.getForeground(element);
		}
		return coloredOrSuperColor;
	}

	@Override
	public Font getFont(final Object element) {
		final Font font;
		if (element instanceof ConnectionNode) {
			// Connection rows use the main dialog title font on the current display, and all other
			// rows keep the default font.
			font = FontManager.getFontForDisplay(FontKeys.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay());
		} else {
			font = super.getFont(element);
		}
		return font;
	}
}
