package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base node of the masking tree; subclasses define check state, copying and child handling.
 */
public abstract class MaskingTreeNode
{
	abstract boolean isChecked();

	abstract boolean isGrayed();

	/** A copy of the node. */
	abstract MaskingTreeNode copy();

	/** Parent node. */
	protected MaskingTreeNode parent;
	MaskingTreeNode getParent() {return parent;}

	/** List of child records. */
	protected final List<MaskingTreeNode> children = new ArrayList<>();

	/**
	 * Raw list. The recursive setters cast each entry to MaskingTreeNode.
	 */
	abstract List getChildren();

	boolean hasChildren() {
		// Reads the children field, not getChildren(), so a subclass whose getChildren returns
		// another list can disagree with this result.
		return !children.isEmpty();
	}

	/** The nearest real (non-virtual) ancestor; null for a root. */
	abstract MaskingTreeNode getLogicalParent();

	/** Sets the parent node and returns this node. */
	abstract MaskingTreeNode setParent(MaskingTreeNode newParent);

	/** Updates the target of the current node from some other node.
	 * @param that another node */
	abstract void applyRule(MaskingNode that);

	abstract Map toMap();

	abstract boolean isSelectable();

	private ConfigNode config;
	public ConfigNode getConfig() {return config;}

	protected void setConfig(ConfigNode config)
	{
		this.config = config;
	}
	/**
	 * The base version only recurses into children; subclasses add the node's own state.
	 */
	void setCheckedRecursive(boolean isChecked)
	{
		// Children are cast to this type, so every child must be a MaskingTreeNode.
		getChildren().forEach(tik -> ((MaskingTreeNode)tik).setCheckedRecursive(isChecked));
	}

	void setExpandedRecursive(boolean expanded)
	{
		// Like setCheckedRecursive, this only recurses; subclasses add the node's own state, and
		// every child must be a MaskingTreeNode.
		getChildren().forEach(tik -> ((MaskingTreeNode)tik).setExpandedRecursive(expanded));
	}
}
