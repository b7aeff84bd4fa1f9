/*
 * Tree node for the operations view that wraps a task, a step or another object, together with its
 * label, image, and expanded and visible flags. A node attaches itself to its parent in its
 * constructor, so the tree is built by passing the parent in. getTask resolves the task behind a
 * node whichever kind of data it holds.
 */
package t3.utils.ops;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class OperationNode {
	final List children = new ArrayList();
	final OperationNode parent;
	final Object data;
	/**
	 * Starts with an empty label, so getStyledLabel is non-null until a null is set.
	 */
	StyledString styledLabel = new StyledString("");
	Image image = null;
	boolean visible = true;
	boolean expanded = true;

	public OperationNode(Object data) {
		this(null, data);
	}

	public OperationNode(OperationNode parent, Object data) {
		this.parent = parent;
		this.data = data;

		// Because linking happens here, calling addChild on the parent as well would list the
		// child twice.
		if (parent != null) this.parent.addChild(this);
	}

	public void setPlainLabel(String label) {
		this.styledLabel = new StyledString(label);
	}

	public void setStyledLabel(StyledString label) {
		this.styledLabel = label;
	}

	public StyledString getStyledLabel() {
		return styledLabel;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void addChild(OperationNode child) {
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Object getData() {
		return data;
	}

	public OperationNode[] getChildren() {
		// Returns a fresh array, so changes to it do not touch the node's own list.
		return (OperationNode[]) children.toArray(new OperationNode[]{});
	}

	public OperationNode getParent() {
		return parent;
	}

	public ElapsedTimer getTask() {
		// A step node resolves to the task that owns the step, and any other data gives null.
		if (data instanceof ElapsedTimer) {
			return (ElapsedTimer) data;
		} else if (data instanceof OperationStep) {
			return ((OperationStep) data).getTask();
		}

		return null;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** True if the node has children and has not been hidden. */
	public boolean isShown() {
		return hasChildren() && visible;
	}
}
