/*
 * Tree node for a bucket that adds itself to its parent when created and offers its alias and note
 * as its only detail text; hasDetails and loadChildren both treat an empty alias-and-note text as
 * having no details.
 */
package t3.utils.treeview;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;

public class BucketNode extends DatabaseObjectNode {
	
	public BucketNode(String name, t3.utils.explorer.node.TreeNode parent) {
		super(name, parent);
		parent.addChild(this);
	}
	
	@Override
	public boolean hasDetails() {
		return (! buildAliasAndNote().isEmpty());
	}
	
	@Override
	public void loadChildren(final Consumer textReceiver, boolean requestedByUser) {
		final StyledString tooltip = buildAliasAndNote();
		if (! tooltip.isEmpty()) {
			textReceiver.accept(tooltip);
		}		
	}
}
