/*
 * Gives the tree viewer labels for connection tree nodes. It delegates text and images to the
 * owning node's label provider. It colors a node only when the connection-coloring feature is on.
 */
package t3.utils.treeview;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.columns.LabelProviderBase;

class ConnectionLabelProvider extends LabelProviderBase {
	/**
	 * The owner's labelProvider field is read on every call, so later changes to it take effect at
	 * once.
	 */
	final BaseNode owner;

	ConnectionLabelProvider(BaseNode owner) {
		super();
		
		this.owner = owner;
	}
		
	@Override
	public String getText(Object element) {
		// Each element is cast to TreeNode, so the viewer must supply only tree nodes.
		return textOf((TreeNode)element);
	}

	@Override
	public Image getImage(Object element) {
		return imageOf((TreeNode)element);
	}

	@Override
	public Color getForeground(Object element) {
		return colorOf((TreeNode)element);
	}
	
	public String textOf(TreeNode node) {
		return owner.labelProvider.getText(node);
	}
	
	public Color colorOf(TreeNode node) {
		// When the feature is off, null is returned and the viewer's default foreground applies.
		if (AppInfo.hasFeature(AppFeature.CONNECTION_COLORING))
			return node.getColor();
		else
			return null;
	}
	
	public Image imageOf(TreeNode node) {
		return owner.labelProvider.getImage(node);
	}	
}
